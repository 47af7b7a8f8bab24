/*
 * Checks that the splash leads to a main menu whose first entry is the intro level. The menu
 * cursor's yellow must appear when the canvas is painted.
 */
package app.game;

import static emu.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {

	@Test
	public void splashLeadsToTheMainMenuWithTheIntroFirstOnTheFirstRun() throws Exception {
		MainCanvas game = Game.toMenu();
		assertArrayEquals(new String[] { "Intro level", "Start game", "Goto Mobile Space", "Help/About", "Options", "Exit" },
				((Menu) get(game, "mainMenu")).items);
		assertTrue("the menu cursor is drawn from stuff.anims", contains(pixels(game, game::paint), 0xE6C828));
	}
}
