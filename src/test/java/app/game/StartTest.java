/*
 * Starts the game's own MIDlet directly, without the launcher, and waits for its canvas to reach
 * the splash, state 7.
 */
package app.game;

import static emu.Phone.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void theGamesOwnMidletShowsTheGameAtItsFirstStart() throws Exception {
		start("app.game.LirMain");
		waitFor("the splash", () -> current() instanceof MainCanvas && ((MainCanvas) current()).getState() == 7);
	}
}
