/*
 * Main menu entry 5 returns to the browser, which must offer Exit. Choosing Exit ends the MIDlet,
 * shown by the running MIDlet no longer being a WRAPPER.
 */
import static emu.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class BrowserGameTest {

	@Test
	public void gotoGameStartsTheGameAndExitReturnsToTheBrowserWhoseExitEnds() throws Exception {
		GameScreen game = D.toMenu();
		D.choose(game, 5);
		waitFor("the browser again", () -> current() instanceof Browser && D.document((Browser) current()) != null);
		assertNotNull(find(current(), "Exit"));
		command("Exit");
		waitFor("the MIDlet has ended", () -> !(midlet() instanceof WRAPPER));
	}
}
