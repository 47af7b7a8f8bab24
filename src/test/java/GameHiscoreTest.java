/*
 * Submits a score of 4321 as the stored user "tester", then checks that the hiscore lines reach
 * the main menu's scrolling messages.
 */
import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameHiscoreTest {

	@Test
	public void submittedScoreComesBackInTheMenusScrollingLine() throws Exception {
		GameScreen game = D.toMenu();
		storeLogin("tester", "secret");
		LevelScreen level = GamePlayTest.firstLevel(game);
		((Player2) level.player).score = 4321;
		// Star pauses and 0 quits to the submit screen.
		key('*');
		key('0');
		waitFor("the submit screen", () -> game.getState() == GameScreen.CONFIRM);
		action(Canvas.FIRE); // YES
		waitFor("the main menu", () -> game.getState() == GameScreen.MAINMENU);
		java.util.Vector lines = get(game, "messages");
		// The index is set by reflection because messageIndex cannot be reached directly. Putting
		// it on the last line makes the scroll reach the end of the messages.
		java.lang.reflect.Field index = GameScreen.class.getDeclaredField("messageIndex");
		index.setAccessible(true);
		index.set(game, lines.size() - 1);
		waitFor("the hiscores are in the scrolling line",
				() -> emu.Phone.<java.util.Vector>get(game, "messages").contains("#1) Name: tester"));
		assertTrue(emu.Phone.<java.util.Vector>get(game, "messages").contains("#1) Score: 4321"));
	}
}
