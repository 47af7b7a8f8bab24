/*
 * The portal page must contain the welcome text and exactly one image, input, select and submit
 * widget, with a link focused. FIRE on that link then loads page two.
 */
import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BrowserTest {

	@Test
	public void portalPageShowsAndALinkIsFollowed() throws Exception {
		Browser browser = D.browser();
		Document page = D.document(browser);
		assertTrue(D.text(page).contains("Welcome to the portal."));
		assertEquals(1, page.findChildren(ImageWidget.class).size());
		assertEquals(1, page.findChildren(InputField.class).size());
		assertEquals(1, page.findChildren(Player3.class).size());
		assertEquals(1, page.findChildren(SubmitButton.class).size());
		assertTrue(page.focused instanceof Link);
		// A pause arrives while no game exists yet; the link must still be followed afterwards.
		org.microemu.MIDletBridge.getMIDletAccess(midlet()).pauseApp(); // a call comes in before any game exists
		action(Canvas.FIRE);
		waitFor("the linked page", () -> current() == browser && D.text(D.document(browser)).contains("Page two."));
	}
}
