/*
 * With no server reachable, the launcher must show an error Form titled UiStrings.errorText. Its
 * second item must carry the goto-game hint, and the goto-game command must still start the game.
 */
package unnamed;

import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class OfflineTest {

	@Test
	public void withTheServerDownTheErrorShowsAndGotoGameStillStartsTheGame() throws Exception {
		serverDown();
		start("unnamed.WRAPPER");
		waitFor("the error screen", () -> current() instanceof Form);
		Form form = (Form) current();
		assertEquals(UiStrings.errorText, form.getTitle());
		assertTrue(((StringItem) form.get(1)).getText().contains(UiStrings.gotoGameHint));
		command(UiStrings.gotoGameText);
		waitFor("the game", () -> current() instanceof app.game.MainCanvas);
	}
}
