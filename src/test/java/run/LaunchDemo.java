package run;

import com.example.gyyx.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.StubServer;

/** Starts the SDK sample (com.example.gyyx.MainActivity), prints its screen and saves target/demo.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchDemo {
	@Test
	public void launch() throws Exception {
		StubServer.start();
		Ui.show(Robolectric.buildActivity(MainActivity.class).setup().get(), "demo");
	}
}
