/*
 * Uses the same Robolectric setup as LaunchDemo but with the game's own MainActivity; the name
 * "game" picks both the printed label's screenshot file and target/game.png.
 */
package run;

import cn.mividor.mobile.TestGame;

import com.syrador.cardgame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the game (com.syrador.cardgame.MainActivity), prints its screen and saves target/game.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchGame {
	@Test
	public void launch() throws Exception {
		Ui.show(TestGame.open(MainActivity.class), "game");
	}
}
