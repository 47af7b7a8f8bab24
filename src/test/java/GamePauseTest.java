/*
 * Star pauses and any key such as 5 resumes play. Star then 0 leads to the submit screen, where
 * DOWN and FIRE return to the main menu.
 */
import static emu.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GamePauseTest {

	@Test
	public void starPausesAKeyResumesAndZeroQuits() throws Exception {
		GamePlayTest.firstLevel();
		GameScreen game = (GameScreen) current();
		key('*');
		waitFor("paused", () -> game.getState() == GameScreen.PAUSEMENU);
		key('5');
		waitFor("playing again", () -> game.getState() == 2);
		key('*');
		key('0');
		waitFor("the submit screen", () -> game.getState() == GameScreen.CONFIRM);
		action(Canvas.DOWN);
		action(Canvas.FIRE);
		waitFor("the main menu", () -> game.getState() == GameScreen.MAINMENU);
	}
}
