/*
 * Edits the portal form as a user would: the text field through a TextBox, the select through a
 * List, then submits it. Along the way it checks the page background and the focus outline in
 * painted pixels. It ends when a new document containing "Form received." is shown.
 */
import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class BrowserFormTest {

	@Test
	public void fieldAndSelectAreEditedAndTheFormIsSent() throws Exception {
		Browser browser = D.browser();
		Document page = D.document(browser);
		InputField field = (InputField) page.findChildren(InputField.class).elementAt(0);
		Player3 select = (Player3) page.findChildren(Player3.class).elementAt(0);
		// Moves focus down until the text field has it, wherever it starts on the page.
		while (page.focused != field)
			action(Canvas.DOWN);
		action(Canvas.FIRE);
		waitFor("the text box", () -> current() instanceof TextBox);
		((TextBox) current()).setString("neo one");
		command("OK");
		waitFor("back on the page", () -> current() == browser);
		assertEquals("neo one", field.getValue());

		action(Canvas.DOWN);
		assertSame(select, page.focused);
		// Pixel 0 is the top-left corner of the painted canvas.
		int[] px = pixels(browser, browser::paint);
		assertEquals("the page's corner keeps its background", 0xFFFFFF, px[0] & 0xFFFFFF);
		assertTrue("the focused select draws its blue outline", contains(px, 0x0000FF));
		action(Canvas.FIRE);
		waitFor("the list", () -> current() instanceof List);
		((List) current()).setSelectedIndex(1, true);
		command("OK");
		waitFor("back on the page", () -> current() == browser);
		assertEquals("blue", select.getValue());

		action(Canvas.DOWN);
		// One more DOWN moves focus past the select, and FIRE there sends the form.
		action(Canvas.FIRE);
		waitFor("the form's answer", () -> current() == browser && D.document(browser) != page
				&& D.text(D.document(browser)).contains("Form received."));
	}
}
