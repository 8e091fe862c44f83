package run;

import android.view.View;

import com.syrador.cardgame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.StubServer;

/** Starts the game (com.syrador.cardgame.MainActivity), prints its screen and saves target/game.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchGame {
	@Test
	public void launch() throws Exception {
		StubServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println(activity.getClass().getName() + " shows:\n" + Ui.describe(root));
		System.out.println("screenshot: " + Ui.save(root, "game"));
	}
}
