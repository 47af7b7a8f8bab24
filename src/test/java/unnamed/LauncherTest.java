/*
 * Starts the launcher and waits for the three link commands from the portal banner, then checks
 * their labels. It pauses the MIDlet before any game exists, and star-three must still start the
 * game.
 */
package unnamed;

import static emu.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class LauncherTest {

	@Test
	public void portalMenuOffersLinksThenGotoGameWhichStartsTheGame() throws Exception {
		startStub();
		start("unnamed.WRAPPER");
		waitFor("the portal banner is in", () -> current() instanceof BrowserCanvas
				&& commandsOf((BrowserCanvas) current()).size() == 3);
		java.util.Vector menu = commandsOf((BrowserCanvas) current());
		assertEquals("Portal page", ((LinkCommand) menu.elementAt(0)).getLabel());
		assertEquals("Help", ((LinkCommand) menu.elementAt(1)).getLabel());
		assertEquals(UiStrings.gotoGameText, ((LinkCommand) menu.elementAt(2)).getLabel());
		// Pausing while no game exists must not stop the game from starting afterwards.
		org.microemu.MIDletBridge.getMIDletAccess(midlet()).pauseApp(); // a call comes in before any game exists
		key('*');
		key('3');
		waitFor("the game shows", () -> current() instanceof app.game.MainCanvas);
	}

	/**
	 * Reads the canvas's private commands vector by reflection. Portal.open also uses it to tell
	 * when the menu is ready.
	 */
	static java.util.Vector commandsOf(BrowserCanvas canvas) {
		return get(canvas, "commands");
	}
}
