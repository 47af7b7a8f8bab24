/*
 * Fills in a form on the portal page, entering the text input through a TextBox and the select
 * through a List. It then sends the form and checks the answer page and the UTF-8 query. Last, it
 * checks that an input without a type is parsed as a text field.
 */
package unnamed;

import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class FormTest {

	@Test
	public void inputAndSelectAreEditedAndTheFormIsSent() throws Exception {
		GameCanvas2 canvas = Portal.open();
		HtmlPage page = Portal.page();
		TextInput input = (TextInput) page.findChildren(TextInput.class).elementAt(0);
		SelectItem select = (SelectItem) page.findChildren(SelectItem.class).elementAt(0);
		// Focus moves one item per DOWN tap, and the loop stops on the input wherever it sits on
		// the page.
		while (page.focused != input)
			tap(Canvas.DOWN);
		action(Canvas.FIRE);
		waitFor("the text box", () -> current() instanceof TextBox);
		((TextBox) current()).setString("neo öne");
		command("OK");
		waitFor("back on the page", () -> current() == canvas);
		assertEquals("neo öne", input.text);

		tap(Canvas.DOWN);
		assertSame(select, page.focused);
		action(Canvas.FIRE);
		waitFor("the list", () -> current() instanceof List);
		((List) current()).setSelectedIndex(1, true);
		command("OK");
		waitFor("back on the page", () -> current() == canvas);
		assertEquals("blue", select.getValue());

		// One more DOWN moves focus past the select to the item that sends the form.
		tap(Canvas.DOWN);
		action(Canvas.FIRE);
		waitFor("the form's answer", () -> current() == canvas && Portal.text(Portal.page()).contains("Form received."));
		// ö must be sent as its two UTF-8 bytes, c3 and b6, and the space as %20.
		assertTrue("sent as UTF-8", emu.Phone.<String>get(Portal.page(), "baseUrl").contains("nick=neo%20%c3%b6ne&"));

		// Parses a separate page from a string, so this check needs no server.
		HtmlPage typeless = HtmlPage.parseStream("http://x/", new java.io.ByteArrayInputStream("<html><body><form><input name=\"q\"></form></body></html>".getBytes()));
		assertEquals("an input without a type is a text field", 1, typeless.findChildren(TextInput.class).size());
	}
}
