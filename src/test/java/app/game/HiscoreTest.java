/*
 * Stores a portal login and plays with a score set to 4321. It quits with star then zero and
 * answers YES on the submit screen. The score must then come back among the main menu's scrolling
 * help lines.
 */
package app.game;

import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HiscoreTest {

	@Test
	public void submittedScoreComesBackInTheMenusScrollingLine() throws Exception {
		MainCanvas game = Game.toMenu();
		storeLogin("tester", "secret");

		LevelScene level = Game.play(game, 1);
		((GoodGuy) level.player).score = 4321;
		key('*');
		key('0');
		waitFor("the submit screen", () -> game.getState() == 8);
		action(Canvas.FIRE); // YES
		waitFor("the main menu", () -> game.getState() == 0);

		java.util.Vector lines = get(game, "helpLines");
		// Jumps the scroll index to the last line, so the test need not wait for the menu to
		// scroll through every line before the hiscore lines are expected.
		Game.set(game, "scrollIndex", lines.size() - 1);
		waitFor("the hiscores are in the scrolling line",
				() -> emu.Phone.<java.util.Vector>get(game, "helpLines").contains("#1) Name: tester"));
		assertTrue(emu.Phone.<java.util.Vector>get(game, "helpLines").contains("#1) Score: 4321"));
		// Only one score was submitted, yet a tenth entry with an empty score must be there.
		assertTrue("a list shorter than ten is read to its end",
				emu.Phone.<java.util.Vector>get(game, "helpLines").contains("#10) Score: "));
	}
}
