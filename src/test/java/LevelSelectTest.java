/*
 * Shows that the level menu cannot move past maxLevel, and that UP then FIRE from there plays
 * "1-2a.level".
 */
import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelSelectTest {

	@Test
	public void startGameOpensTheLevelMenuUpToMaxLevel() throws Exception {
		GameScreen game = D.toMenu();
		D.choose(game, 1); // "Start game" on the first run
		waitFor("the level menu", () -> game.getState() == GameScreen.LEVELMENU);
		// Five DOWN presses go at least to the end, so the selection must stop at maxLevel.
		for (int i = 0; i < 5; i++)
			action(Canvas.DOWN);
		assertEquals(game.maxLevel, ((GameScreen.Menu) get(game, "levelMenu")).selected);
		action(Canvas.UP);
		action(Canvas.FIRE);
		waitFor("the second level plays", () -> game.getState() == 2 && "1-2a.level".equals(game.world.levelName));
	}
}
