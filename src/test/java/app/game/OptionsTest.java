/*
 * Turns the sound off in the options screen, state 4, and returns to the menu. It then restarts
 * the launcher. The new game canvas must still have sound off and show the label "Sound: off".
 */
package app.game;

import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OptionsTest {

	@Test
	public void soundSettingIsBackAfterARestart() throws Exception {
		MainCanvas game = Game.toMenu();
		Game.choose(game, 4);
		waitFor("the options", () -> game.getState() == 4);
		// FIRE on the first options entry switches the sound, which must be off afterwards.
		action(Canvas.FIRE);
		assertFalse(game.soundOn);
		// The second entry leads back to the main menu.
		action(Canvas.DOWN);
		action(Canvas.FIRE);
		waitFor("the main menu", () -> game.getState() == 0);

		((unnamed.WRAPPER) midlet()).restart();
		waitFor("a new game's splash", () -> current() instanceof MainCanvas && current() != game
				&& ((MainCanvas) current()).getState() == 7);
		MainCanvas again = (MainCanvas) current();
		assertFalse(again.soundOn);
		assertEquals("Sound: off", ((Menu) get(again, "optionsMenu")).items[0]);
	}
}
