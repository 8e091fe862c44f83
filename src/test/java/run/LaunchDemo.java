package run;

import android.view.View;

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
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println(activity.getClass().getName() + " shows:\n" + Ui.describe(root));
		System.out.println("screenshot: " + Ui.save(root, "demo"));
	}
}
