/*
 * Each time the player stands, hurts it for 200 until the submit screen appears. Exactly three
 * deaths must be needed; the limit of 10 only stops the loop if the game never ends.
 */
import static emu.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class GameLostTest {

	@Test
	public void losingAllLivesLeadsToTheSubmitScreen() throws Exception {
		LevelScreen level = GamePlayTest.firstLevel();
		GameScreen game = (GameScreen) current();
		Player2 player = (Player2) level.player;
		int deaths = 0;
		while (deaths < 10) {
			waitFor("the player stands", () -> player.curAnim == 1 || game.getState() == GameScreen.CONFIRM);
			if (game.getState() == GameScreen.CONFIRM)
				break;
			int lives = player.lives;
			player.hurt(200);
			deaths++;
			waitFor("a life is lost", () -> player.lives < lives || game.getState() == GameScreen.CONFIRM);
		}
		assertEquals(3, deaths);
		waitFor("the submit screen", () -> game.getState() == GameScreen.CONFIRM);
	}
}
