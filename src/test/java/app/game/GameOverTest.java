/*
 * Hurts the player with 200 in a started level until the submit screen, state 8, appears. Exactly
 * three deaths must lead there.
 */
package app.game;

import static emu.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest {

	@Test
	public void losingAllLivesLeadsToTheSubmitScreen() throws Exception {
		MainCanvas game = Game.toMenu();
		LevelScene level = Game.play(game, 1);
		GoodGuy player = (GoodGuy) level.player;
		int deaths = 0;
		// The cap of ten stops the loop if state 8 never comes, and the assert then reports how
		// many deaths there were.
		while (game.getState() != 8 && deaths < 10) {
			// Waiting for frame 1 lets each hurt land on a player who has respawned and is
			// standing.
			waitFor("the player stands", () -> player.frameIndex == 1 || game.getState() == 8);
			if (game.getState() == 8)
				break;
			int lives = player.lives;
			player.hurt(200);
			deaths++;
			waitFor("a life is lost", () -> player.lives < lives || game.getState() == 8);
		}
		assertEquals(3, deaths);
		waitFor("the submit screen", () -> game.getState() == 8);
	}
}
