/*
 * Builds a widget tree from page markup as the AdXmlParser listener: onLoad opens an element under
 * the current one, onMessage adds its words and onLink closes it back to its parent. load then
 * lays the tree out with a cursor and a line list that the child widgets' layout methods share,
 * records focusable widgets in layout order and starts one thread per image. The focus moves
 * through that order and the view scrolls by lines, with a scroll bar painted at the right. fetch
 * reads pages and images from the network or the jar.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import unnamed.AdXmlParser;
import unnamed.PageListener;

/**
 * The root widget of a page: builds the widget tree from the page markup, lays it out, keeps the
 * focus and the scroll position, and fetches pages and images.
 */
public final class Document extends Widget implements PageListener
{
	/**
	 * Layout cursor; each widget's layout places itself at it and advances it, as Player3.layout
	 * does with cursorX.
	 */
	public int cursorX, cursorY;
	public Vector lineItems = new Vector();
	public Widget focused;
	public int padding = 5;
	/**
	 * cursorY after the last line; it bounds scrolling and sizes the scroll bar.
	 */
	public int contentHeight;
	/**
	 * False until load runs; setting it false makes Browser.paint lay the page out again.
	 */
	public boolean laidOut;

	private int lineHeight = Font.getDefaultFont().getHeight();
	/**
	 * Pixels scrolled down, moved in steps of lineHeight.
	 */
	private int scrollOffset = 0;
	private int viewWidth, viewHeight;
	/**
	 * Focusable widgets in the order layout first reached them; the first one added receives the
	 * focus.
	 */
	private Vector indexed = new Vector();
	private String baseUrl;
	/**
	 * The element new widgets go under; the html tag sets it to this document, and each closing
	 * tag moves it to its parent.
	 */
	private Widget current;

	public Document()
	{
		super(null, 0);
	}

	public static boolean matchesName(String a, String b)
	{
		return a.toLowerCase().equals(b.toLowerCase());
	}

	/** A page holding only the given text. */
	public static Document fromText(String text)
	{
		Document doc = new Document();
		// A page built this way has no baseUrl, so resolveUrl returns its paths unchanged.
		ColorBox body = new ColorBox(doc);
		WordLabel.splitWords(text, body);
		doc.addChild(body);
		return doc;
	}

	public static Document parse(String url, InputStream in) throws IOException
	{
		Document doc = new Document();
		// Set before parsing so onLoad resolves href and src against this page's URL.
		doc.baseUrl = url;
		AdXmlParser.parse(doc, new InputStreamReader(in));
		return doc;
	}

	public static byte[] fetchBytes(String url) throws IOException
	{
		return fetch(null, url, null);
	}

	/**
	 * Reads a page or image: http urls from the network (POST when post is given), others from
	 * the jar. The gauge, when given, shows the progress.
	 */
	public static byte[] fetch(Gauge gauge, String url, String post) throws IOException
	{
		if (url == null)
			throw new IOException("null url");
		InputStream in = null;
		OutputStream out = null;
		HttpConnection http = null;
		try {
			if (!url.startsWith("http://")) {
				in = Document.class.getResourceAsStream(url);
				if (in == null)
					throw new IOException("Cannot download from web or jar file: " + url);
				return readFully(gauge, in, -1);
			}
			// READ_WRITE is needed only to write a POST body; the final true asks for timeout
			// exceptions.
			http = (HttpConnection)Connector.open(url, post == null ? Connector.READ : Connector.READ_WRITE, true);
			if (post != null) {
				http.setRequestMethod(HttpConnection.POST);
				http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				out = http.openOutputStream();
				// The body goes out in the platform's default encoding; Browser.encode produces
				// only ASCII.
				out.write(post.getBytes());
			}
			int code = http.getResponseCode();
			// A 301 or 302 fetches the Location URL again with the same body; this connection
			// stays open until that nested fetch returns and the finally runs.
			if (code == HttpConnection.HTTP_MOVED_PERM || code == HttpConnection.HTTP_MOVED_TEMP)
				return fetch(gauge, http.getHeaderField("Location"), post);
			if (code != HttpConnection.HTTP_OK)
				throw new IOException(url + ": " + code + ": " + http.getResponseMessage());
			in = http.openInputStream();
			// getLength gives -1 when the server sends no length.
			return readFully(gauge, in, (int)http.getLength());
		}
		finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			if (http != null)
				http.close();
		}
	}

	private static byte[] readFully(Gauge gauge, InputStream in, int length) throws IOException
	{
		// The gauge is used only when the length is known and positive.
		if (gauge != null && length > 0) {
			gauge.setLabel("Downloading");
			gauge.setMaxValue(length);
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] data = new byte[512];
		for (int read; (read = in.read(data)) != -1; ) {
			buffer.write(data, 0, read);
			if (gauge != null && length > 0)
				gauge.setValue(Math.min(buffer.size(), length));
		}
		return buffer.toByteArray();
	}

	public final String resolveUrl(String path)
	{
		// Null paths, absolute http URLs, anything with a ':' and every path on a page without a
		// base URL come back unchanged.
		if (path == null || path.startsWith("http://") || path.indexOf(':') >= 0 || baseUrl == null)
			return path;
		String url = baseUrl;
		if (path.startsWith("/")) {
			if (!url.startsWith("http://"))
				return path;
			int i = url.indexOf('/', 7);
			return (i == -1 ? url : url.substring(0, i)) + path;
		}
		int q = url.indexOf('?');
		if (q != -1)
			url = url.substring(0, q);
		int i = url.lastIndexOf('/');
		// A base with no '/' leaves the path on its own.
		return i == -1 ? path : url.substring(0, i + 1) + path;
	}

	public final int getLeftMargin()
	{
		return getX() + padding;
	}

	/** The right edge of the text, left of the scroll bar. */
	public final int getMaxWidth()
	{
		// The 10 pixels leave room for the scroll bar that paint draws at viewWidth - 10.
		return getX() + viewWidth - padding - 10;
	}

	public final void addIndexed(Widget w)
	{
		// Duplicates are ignored, so a relayout keeps each widget's first place in the focus
		// order.
		if (w == null || indexed.contains(w))
			return;
		indexed.addElement(w);
		if (indexed.size() == 1)
			setFocus(w);
	}

	public final void setLoading(boolean loading)
	{
		// Only false has an effect: it forces the next paint to lay the page out again.
		if (!loading)
			laidOut = false;
	}

	/** Lays the page out for a view of the given size and starts loading its images. */
	public final void load(Browser browser, int width, int height)
	{
		viewWidth = width;
		viewHeight = height;
		// Re-read because it is also the scroll step.
		lineHeight = Font.getDefaultFont().getHeight();
		cursorX = getLeftMargin();
		cursorY = getY() + padding;
		lineItems.removeAllElements();
		layoutChildren(this);
		// Closes the last line so cursorY lies below it.
		newLine(this);
		contentHeight = cursorY;
		// Relayouts end here; image threads are started only on the first layout.
		if (laidOut)
			return;
		laidOut = true;
		Thread previous = null;
		Vector images = findChildren(ImageWidget.class);
		for (int i = 0; i < images.size(); i++) {
			ImageWidget image = (ImageWidget)images.elementAt(i);
			// An image that already has a document was started before and is skipped.
			if (image.document != null)
				continue;
			image.document = this;
			image.display = browser;
			// Each image gets the thread of the image started just before it, null for the first.
			image.loader = previous;
			previous = new Thread(image);
			previous.start();
		}
	}

	public final void paint(Graphics g)
	{
		// Children paint in page coordinates shifted up by the scroll; the shift is undone so the
		// bar stays fixed.
		g.translate(0, -scrollOffset);
		super.paint(g);
		paintChildren(g);
		g.translate(0, scrollOffset);
		int barX = getX() + viewWidth - 10;
		g.setColor(0xA0A0A0);
		g.drawRect(barX, getY(), 9, viewHeight - 1);
		if (contentHeight > viewHeight) {
			// The bar is proportional: a 200-pixel view of an 800-pixel page gives 50, and
			// scrollOffset 400 puts its top at 400 * 150 / 600 = 100; the min clamps it when the
			// offset passes the page end.
			int barHeight = viewHeight * viewHeight / contentHeight;
			int top = scrollOffset * (viewHeight - barHeight) / Math.max(1, contentHeight - viewHeight);
			g.fillRect(barX + 2, getY() + Math.min(top, viewHeight - barHeight), 6, barHeight);
		}
	}

	/** Moves the focus to the next indexed widget in view, or scrolls down a line. */
	public final Widget focusNext()
	{
		// With no focus indexOf gives -1, so the first indexed widget is tried.
		int i = indexed.indexOf(focused);
		if (i < indexed.size() - 1) {
			Widget w = (Widget)indexed.elementAt(i + 1);
			// The next widget takes the focus only when wholly in view; otherwise the page scrolls
			// a line, and further presses bring it in.
			if (w.getY() - scrollOffset >= getY() && w.getY() + w.getHeight() - scrollOffset <= getY() + viewHeight) {
				setFocus(w);
				return w;
			}
		}
		// The test is made before the step, so the offset can pass contentHeight - viewHeight by
		// up to one line.
		if (scrollOffset <= contentHeight - viewHeight)
			scrollOffset += lineHeight;
		return null;
	}

	/** Moves the focus to the previous indexed widget in view, or scrolls up a line. */
	public final Widget focusPrevious()
	{
		int i = indexed.indexOf(focused);
		if (i > 0) {
			Widget w = (Widget)indexed.elementAt(i - 1);
			// Unlike focusNext, only the widget's top has to be in view.
			if (w.getY() - scrollOffset >= getY() && w.getY() - scrollOffset <= getY() + viewHeight) {
				setFocus(w);
				return w;
			}
		}
		if (scrollOffset > 0)
			scrollOffset -= lineHeight;
		return null;
	}

	private void setFocus(Widget w)
	{
		// The old widget's fill is cleared before the new one is filled, so one widget shows focus
		// at a time.
		if (focused != null)
			focused.setFilled(false);
		focused = w;
		if (focused != null)
			focused.setFilled(true);
	}

	public final void onBegin()
	{
	}

	public final void onFinish()
	{
	}

	/**
	 * Each opening tag except html makes one widget, adds it to current and makes it current.
	 * input is matched only on type exactly "text" or "submit"; other inputs and all unknown tags
	 * become Settings holding every attribute.
	 */
	public final void onLoad(String name, Hashtable attributes)
	{
		Widget item = null;
		if (matchesName(name, "html")) {
			current = this;
			return;
		}
		if (matchesName(name, "body")) {
			ColorBox body = new ColorBox(current);
			body.setFillColor((String)attributes.get("bgcolor"));
			body.setTextColor((String)attributes.get("text"));
			item = body;
		}
		else if (matchesName(name, "br"))
			item = new Spacer(current);
		else if (matchesName(name, "p"))
			item = new FontStyledWidget(current, 21);
		else if (matchesName(name, "b") || matchesName(name, "strong") || matchesName(name, "em"))
			item = new FontStyledWidget(current, 13);
		else if (matchesName(name, "i"))
			item = new FontStyledWidget(current, 55);
		else if (matchesName(name, "u"))
			item = new FontStyledWidget(current, 54);
		else if (matchesName(name, "font")) {
			FontStyledWidget font = new FontStyledWidget(current, 53);
			font.setTextColor((String)attributes.get("color"));
			font.setFontFace((String)attributes.get("face"));
			font.setFontSize((String)attributes.get("size"));
			item = font;
		}
		else if (matchesName(name, "a")) {
			Link link = new Link(current);
			link.setUrl(resolveUrl((String)attributes.get("href")));
			link.setTarget((String)attributes.get("target"));
			item = link;
		}
		else if (matchesName(name, "img"))
			item = new ImageWidget(current, resolveUrl((String)attributes.get("src")));
		else if (matchesName(name, "input") && "text".equals(attributes.get("type"))) {
			InputField input = new InputField(current);
			input.setName((String)attributes.get("name"));
			input.setText((String)attributes.get("value"));
			input.setMaxChars((String)attributes.get("size"));
			item = input;
		}
		else if (matchesName(name, "input") && "submit".equals(attributes.get("type"))) {
			SubmitButton button = new SubmitButton(current);
			button.setName((String)attributes.get("name"));
			button.setLabel((String)attributes.get("value"));
			item = button;
		}
		else if (matchesName(name, "select"))
			item = new Player3(current, (String)attributes.get("name"));
		else if (matchesName(name, "option")) {
			TextWidget option = new TextWidget(current);
			option.setText((String)attributes.get("value"));
			item = option;
		}
		else {
			// Form tags get kind FORM, which Browser.send looks up through the ancestors of a
			// submit button.
			Settings settings = new Settings(current, matchesName(name, "form") ? FORM : -2);
			for (java.util.Enumeration e = attributes.keys(); e.hasMoreElements(); ) {
				String key = (String)e.nextElement();
				settings.put(key, (String)attributes.get(key));
			}
			if (matchesName(name, "hovr"))
				storeRecord(settings.get("action"), settings.get("recordstore"), settings.get("value"));
			item = settings;
		}
		// The parser closes img, br, input and the record tag at once, so for them current returns
		// to the parent straight away.
		current.addChild(item);
		current = item;
	}

	/** The kind of the Settings widget that holds a form's action and method. */
	public static final int FORM = 40;

	/** The record-store tag: creates or replaces, or deletes a record store. */
	private void storeRecord(String action, String store, String value)
	{
		// Actions are matched ignoring case; any exception is swallowed, so a failing record store
		// never stops the page from parsing.
		if (action == null)
			return;
		try {
			if (matchesName(action, "creaters") && store != null && value != null) {
				RecordStore rs = RecordStore.openRecordStore(store, true);
				byte[] data = value.getBytes();
				// A next record ID of 1 means no record was ever added, so one is added; otherwise
				// record 1 is overwritten.
				if (rs.getNextRecordID() == 1)
					rs.addRecord(data, 0, data.length);
				else
					rs.setRecord(1, data, 0, data.length);
				rs.closeRecordStore();
			}
			else if (matchesName(action, "deleters") && store != null)
				RecordStore.deleteRecordStore(store);
		}
		catch (Exception ignored) {
		}
	}

	public final void onLink(String name)
	{
		// Closing tags before the html tag are ignored.
		if (current == null)
			return;
		// Closing body adds a Spacer before moving up to the parent.
		if (matchesName(name, "body"))
			current.addChild(new Spacer(current));
		current = current.getParent();
	}

	public final void onMessage(String text)
	{
		// Text is split into word widgets under the open element.
		WordLabel.splitWords(text, current);
	}
}
