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
		while (page.focused != input)
			tap(Canvas.DOWN);
		action(Canvas.FIRE);
		waitFor("the text box", () -> current() instanceof TextBox);
		((TextBox) current()).setString("neo one");
		command("OK");
		waitFor("back on the page", () -> current() == canvas);
		assertEquals("neo one", input.text);

		tap(Canvas.DOWN);
		assertSame(select, page.focused);
		action(Canvas.FIRE);
		waitFor("the list", () -> current() instanceof List);
		((List) current()).setSelectedIndex(1, true);
		command("OK");
		waitFor("back on the page", () -> current() == canvas);
		assertEquals("blue", select.getLabel());

		tap(Canvas.DOWN);
		action(Canvas.FIRE);
		waitFor("the form's answer", () -> current() == canvas && Portal.text(Portal.page()).contains("Form received."));
	}
}
