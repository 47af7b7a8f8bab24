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
		waitFor("the image is loaded", () -> image.width == 64); // banner.png is 60 wide, plus 4
		assertTrue("the banner is drawn", contains(pixels(canvas, canvas::paint), 0xC85050));
		assertTrue(page.focused instanceof LinkItem);
		assertNotNull(find(canvas, "Select"));
		tap(Canvas.DOWN);
		assertEquals("tel:5550100", ((LinkItem) page.focused).href);
		assertNotNull("a tel: link offers the call command", find(canvas, "Call"));
		tap(Canvas.UP);
		action(Canvas.FIRE);
		waitFor("the linked page", () -> current() == canvas && Portal.text(Portal.page()).contains("Page two."));
	}
}
