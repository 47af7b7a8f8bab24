/*
 * Opens the portal and points every request at a closed port. Following the focused link must then
 * show a page that starts with "Browser error:".
 */
package unnamed;

import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ErrorPageTest {

	@Test
	public void aNetworkErrorShowsTheErrorPage() throws Exception {
		GameCanvas2 canvas = Portal.open();
		serverDown();
		action(Canvas.FIRE);
		waitFor("the error page", () -> current() == canvas && Portal.text(Portal.page()).startsWith("Browser error:"));
	}
}
