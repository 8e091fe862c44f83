/*
 * Runs under Robolectric with native graphics so the screenshot holds real pixels, and hands the
 * Activity that TestGame.open returns to Ui.show under the name "demo".
 */
package run;

import cn.mividor.mobile.TestGame;

import com.example.gyyx.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the SDK sample (com.example.gyyx.MainActivity), prints its screen and saves target/demo.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchDemo {
	@Test
	public void launch() throws Exception {
		Ui.show(TestGame.open(MainActivity.class), "demo");
	}
}
