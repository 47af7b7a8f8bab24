/*
 * Opens the portal page and checks its text and its banner, both loaded and drawn. It checks the
 * commands offered for each focused link, relative URL resolution and following a link. Last, it
 * checks that a quick second key press does not start a second key-repeat thread.
 */
package unnamed;

import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PageTest {

	@Test
	public void portalPageShowsItsWordsAndImageAndTheFocusFollowsALink() throws Exception {
		GameCanvas2 canvas = Portal.open();
		HtmlPage page = Portal.page();
		assertTrue(Portal.text(page).contains("Welcome to the portal."));
		ImageItem image = (ImageItem) page.findChildren(ImageItem.ownClass).elementAt(0);
		// The image's width changes only once its data has loaded, so the test waits for it.
		waitFor("the image is loaded", () -> image.width == 64); // banner.png is 60 wide, plus 4
		assertTrue("the banner is drawn", contains(pixels(canvas, canvas::paint), 0xC85050));
		assertTrue(page.focused instanceof LinkItem);
		assertNotNull(find(canvas, "Select"));
		tap(Canvas.DOWN);
		assertEquals("tel:5550100", ((LinkItem) page.focused).href);
		assertNotNull("a tel: link offers the call command", find(canvas, "Call"));
		tap(Canvas.UP);
		// The base has no trailing slash, yet the relative path must get one between host and
		// file.
		assertEquals("http://x.example/p.png", HtmlPage.parseStream("http://x.example", new java.io.ByteArrayInputStream(new byte[0])).resolveUrl("p.png"));
		action(Canvas.FIRE);
		waitFor("the linked page", () -> current() == canvas && Portal.text(Portal.page()).contains("Page two."));

		// Calls the key handlers directly, so the second press lands before the first repeat
		// wakes.
		int down = canvas.getKeyCode(Canvas.DOWN);
		canvas.keyPressed(down);
		canvas.keyReleased(down);
		canvas.keyPressed(down); // pressed again before the first repeat wakes
		sleep(250);
		// Counts the threads whose stack is inside GameCanvas2.run. Exactly one must be found
		// after the second press.
		long repeating = Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().equals(GameCanvas2.class.getName()) && f.getMethodName().equals("run"))).count();
		canvas.keyReleased(down);
		assertEquals("one repeat thread at a time", 1, repeating);
	}
}
