/*
 * A Canvas that paints a Document and drives it from keys: UP and DOWN move the focus or scroll,
 * and FIRE activates the focused widget. Pages load on threads built around PageLoader from a URL
 * and an optional POST body. Links open in this browser or in the phone's browser. Text fields and
 * selects are edited on a TextBox or List screen whose OK or Back returns to this canvas through
 * commandAction. Submit buttons send their form's fields. Goto Game and Exit are passed to the
 * owner BrowserApp.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The portal screen before and after the game: shows pages, moves the focus, follows links,
 * edits fields, sends forms, and offers Goto Game at the first start and Exit after the game.
 */
public final class Browser extends Canvas implements CommandListener
{
	/** The portal host, the one the game names for the account page. */
	private static final String PORTAL_URL = "http://hovr.com/Phone/portal.asp?page=html&appid=";

	private final Command gotoGameCommand = new Command("Goto Game", Command.SCREEN, 1);
	private final Command exitCommand = new Command("Exit", Command.EXIT, 1);
	/**
	 * OK and Back are added to each editor screen; commandAction tells them from the canvas
	 * commands by identity, not by label.
	 */
	private final Command okCommand = new Command("OK", Command.OK, 1);
	private final Command backCommand = new Command("Back", Command.BACK, 2);

	private final MIDlet midlet;
	private String appId;
	private BrowserApp owner;
	private Document document;
	/**
	 * The widget whose editor is on screen; commandAction writes the editor's result into it on OK
	 * and clears it after OK or Back.
	 */
	private Widget editing;

	public Browser(MIDlet midlet)
	{
		this.midlet = midlet;
		setCommandListener(this);
	}

	public final void setAppId(String appId)
	{
		this.appId = appId;
	}

	public final void setOwner(BrowserApp owner)
	{
		this.owner = owner;
	}

	public final MIDlet getMidlet()
	{
		return midlet;
	}

	/** The portal at the first start, with the command into the game. */
	public final Thread createRunner()
	{
		// The returned thread is not started; the caller must start it.
		addCommand(gotoGameCommand);
		return open(PORTAL_URL + appId, null);
	}

	/** The portal after the game, with the command that ends the MIDlet. */
	public final Thread createThread()
	{
		addCommand(exitCommand);
		return open(PORTAL_URL + appId, null);
	}

	private Thread open(String url, String post)
	{
		// Only builds the thread; activate and send call start themselves.
		return new Thread(new PageLoader(this, url, post));
	}

	public final void load(String url, InputStream in) throws Exception
	{
		show(Document.parse(url, in));
	}

	public final void show(Document doc)
	{
		// A new Document has laidOut false, so the next paint lays it out for this canvas's size.
		document = doc;
		refresh();
	}

	public final void refresh()
	{
		repaint();
		// serviceRepaints makes the paint happen before this returns, even when called from a
		// loader thread.
		serviceRepaints();
	}

	protected final void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		Document doc = document;
		if (doc == null)
			return;
		// Layout needs the canvas size, so it is done on paint, whenever the document's laidOut
		// flag is false.
		if (!doc.laidOut)
			doc.load(this, getWidth(), getHeight());
		doc.paint(g);
		// Puts the default font back after the widgets have painted.
		g.setFont(Font.getDefaultFont());
	}

	protected final void keyPressed(int keyCode)
	{
		Document doc = document;
		if (doc == null)
			return;
		// Other game actions change nothing but still lead to the refresh below.
		switch (getGameAction(keyCode)) {
			case UP:
				doc.focusPrevious();
				break;
			case DOWN:
				doc.focusNext();
				break;
			case FIRE:
				activate(doc, doc.focused);
				break;
		}
		refresh();
	}

	private void activate(Document doc, Widget focused)
	{
		if (focused instanceof Link) {
			Link link = (Link)focused;
			// Type 2 links and links with target _blank go to the phone's browser; type 0 links
			// load here; any other type does nothing.
			if (link.getType() == 2 || "_blank".equals(link.getTarget()))
				request(link.getUrl());
			else if (link.getType() == 0)
				open(link.getUrl(), null).start();
		}
		else if (focused instanceof InputField) {
			InputField field = (InputField)focused;
			String text = field.getValue();
			// The box holds at least 50 characters, or the current value's length if longer: an
			// 80-character value gives 80, and a null value gives 50.
			TextBox box = new TextBox(field.getName(), text, text == null ? 50 : Math.max(50, text.length()), TextField.ANY);
			edit(field, box);
		}
		else if (focused instanceof Player3) {
			Player3 select = (Player3)focused;
			List list = new List(select.getName(), List.IMPLICIT);
			Vector options = select.getOptions();
			for (int i = 0; i < options.size(); i++) {
				StringBuffer text = new StringBuffer();
				((Widget)options.elementAt(i)).appendText(text);
				// An option with no text is listed as a single space, so each option keeps a row
				// and List indices match selectedIndex.
				list.append(text.length() > 0 ? text.toString() : " ", null);
			}
			// Only an index inside the option list is preselected.
			if (select.selectedIndex < options.size())
				list.setSelectedIndex(select.selectedIndex, true);
			edit(select, list);
		}
		else if (focused instanceof SubmitButton) {
			// The form is the nearest ancestor of kind Document.FORM; Document.onLoad builds form
			// tags as Settings of that kind.
			send((Settings)focused.findAncestorOfKind(Document.FORM));
		}
	}

	private void edit(Widget widget, Displayable editor)
	{
		editing = widget;
		editor.addCommand(okCommand);
		editor.addCommand(backCommand);
		editor.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(editor);
	}

	private void request(String url)
	{
		try {
			// If the platform refuses the URL, the current page is replaced by a text page naming
			// it.
			midlet.platformRequest(url);
		}
		catch (Exception e) {
			show(Document.fromText("The page failed to open in your phone browser. " + url));
		}
	}

	/** Sends a form's fields, url-encoded, by GET or POST as its method says. */
	private void send(Settings form)
	{
		// Without a form or an action attribute nothing is sent.
		if (form == null || form.get("action") == null)
			return;
		StringBuffer data = new StringBuffer();
		Vector fields = form.findChildren(AbstractWidget.class);
		for (int i = 0; i < fields.size(); i++) {
			AbstractWidget field = (AbstractWidget)fields.elementAt(i);
			// Fields lacking a name or value are skipped; each pair ends in '&', so fields q = "a
			// b" and n = "1" give "q=a%20b&n=1&".
			if (field.getName() != null && field.getValue() != null)
				data.append(encode(field.getName())).append('=').append(encode(field.getValue())).append('&');
		}
		String url = document.resolveUrl(form.get("action"));
		String method = form.get("method");
		// The method is trimmed and compared ignoring case; a missing or other method sends by
		// GET, with the data after a '?'.
		if (method != null && Document.matchesName(method.trim(), "POST"))
			open(url, data.toString()).start();
		else
			open(url + "?" + data, null).start();
	}

	/**
	 * Percent-encodes the UTF-8 bytes of s: letters, digits and -._~ stay, every other byte
	 * becomes % and two lowercase hex digits, so "é" (bytes C3 A9) gives "%c3%a9".
	 */
	private static String encode(String s)
	{
		StringBuffer out = new StringBuffer();
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e) {
			// Falls back to the platform's default encoding.
			bytes = s.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			// Masking turns the signed byte into 0 to 255.
			char c = (char)(bytes[i] & 0xFF);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~".indexOf(c) >= 0)
				out.append(c);
			else
				out.append('%').append(Integer.toHexString(0x100 | (c & 0xFF)).substring(1));
		}
		return out.toString();
	}

	public final void commandAction(Command c, Displayable d)
	{
		// These two commands return at once and leave the display to the owner.
		if (c == gotoGameCommand) {
			owner.startBrowserApp();
			return;
		}
		if (c == exitCommand) {
			owner.destroyBrowserApp();
			return;
		}
		// The casts rely on edit pairing an InputField with a TextBox and a Player3 with a List;
		// Back skips both branches and discards the edit.
		if (c == okCommand && editing instanceof InputField)
			((InputField)editing).setText(((TextBox)d).getString());
		else if (c == okCommand && editing instanceof Player3)
			((Player3)editing).selectedIndex = ((List)d).getSelectedIndex();
		editing = null;
		Display.getDisplay(midlet).setCurrent(this);
		refresh();
	}
}
