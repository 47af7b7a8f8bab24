/*
 * Star pauses a playing level into state 1, and key 5 resumes play in state 2. Star then zero
 * quits to the submit screen. From there the second answer, reached with DOWN, returns to the main
 * menu without submitting.
 */
package app.game;

import static emu.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {

	@Test
	public void starPausesAKeyResumesAndZeroQuitsToTheMenu() throws Exception {
		MainCanvas game = Game.toMenu();
		Game.play(game, 1);
		key('*');
		waitFor("paused", () -> game.getState() == 1);
		key('5');
		waitFor("playing again", () -> game.getState() == 2);
		key('*');
		waitFor("paused", () -> game.getState() == 1);
		key('0');
		waitFor("the submit screen", () -> game.getState() == 8);
		action(Canvas.DOWN);
		action(Canvas.FIRE);
		waitFor("the main menu", () -> game.getState() == 0);
	}
}
