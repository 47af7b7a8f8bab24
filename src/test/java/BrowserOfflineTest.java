/*
 * With the server down, the browser still shows a page starting "Browser error:", and Goto Game on
 * it still starts the game.
 */
import static emu.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class BrowserOfflineTest {

	@Test
	public void withTheServerDownTheErrorShowsAndTheGameStillStarts() throws Exception {
		serverDown();
		start("WRAPPER");
		waitFor("the error page", () -> current() instanceof Browser && D.document((Browser) current()) != null);
		assertTrue(D.text(D.document((Browser) current())).startsWith("Browser error:"));
		command("Goto Game");
		waitFor("the game", () -> current() instanceof GameScreen);
	}
}
