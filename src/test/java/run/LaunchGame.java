package run;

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
		Ui.show(Robolectric.buildActivity(MainActivity.class).setup().get(), "game");
	}
}
