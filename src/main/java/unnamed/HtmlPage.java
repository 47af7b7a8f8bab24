/*
 * Builds a component tree from markup and displays it. fetch downloads bytes over HTTP or from the
 * jar, and parseStream feeds them to AdXmlParser. The parser calls back onLoad, onMessage and
 * onLink, which nest new components under currentItem. load must run after parsing: it lays out
 * the children, which fills contentHeight and the focus list, then starts one thread per image.
 * paint draws the scrolled content and a scrollbar, while focusNext and focusPrevious move focus
 * among focusables or scroll by one lineHeight.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HtmlPage extends Component implements PageListener
{
	/**
	 * Used to look up jar resources in fetch; the static block turns a failed lookup into an Error
	 * when the class loads.
	 */
	private static Class selfClass;

	/**
	 * The highlighted item, kept in step with setHighlighted by setFocus; null until the first
	 * focusable item is added.
	 */
	public Component focused;
	public boolean loggedIn = false;
	public String transId;

	/**
	 * Components placed during layout; SelectItem.layout appends itself here.
	 */
	public Vector items = new Vector();
	/**
	 * Horizontal layout cursor: load resets it to x + padding, and each placed item advances it by
	 * its width.
	 */
	public int cursorX;
	/**
	 * Bottom of the laid-out content: load starts it at y + padding. paint and focusNext compare
	 * it with height to size the scrollbar and to stop scrolling.
	 */
	public int contentHeight;
	public int padding;

	private int lineHeight = Font.getDefaultFont().getHeight();
	/**
	 * Vertical scroll in pixels, changed in steps of lineHeight; paint shifts the content up by
	 * this amount.
	 */
	private int scrollOffset = 0;
	/**
	 * Focusable items in layout order with no duplicates; focusNext and focusPrevious walk this
	 * order.
	 */
	private Vector focusables = new Vector();
	/**
	 * URL the page was parsed from; resolveUrl resolves relative href, src and action values
	 * against it.
	 */
	private String baseUrl;
	public boolean laidOut;
	/**
	 * The open element during parsing: onLoad adds each new element as its child and descends into
	 * it, and onLink climbs back to the parent.
	 */
	private Component currentItem;

	static {
		try {
			selfClass = Class.forName("unnamed.HtmlPage");
		}
		catch (Exception e) {
			throw new Error(e.getMessage());
		}
	}

	/**
	 * Compares the lowercased forms; a null in either argument throws NullPointerException.
	 */
	public static boolean equalsIgnoreCase (String string1, String string2)
	{
		return string1.toLowerCase().equals(string2.toLowerCase());
	}

	public static HtmlPage fromText (String message)
	{
		HtmlPage self = new HtmlPage();
		BodyItem b = new BodyItem(self);
		WordItem.splitWords(message, b);
		self.addChild(b);
		return self;
	}

	/**
	 * Reads until end of stream. limit only sets the initial buffer and chunk size, so a body
	 * larger than limit still comes back whole.
	 */
	private static byte[] readFully (InputStream in, int limit) throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(limit);
		byte[] data = new byte[limit];
		for (int read; (read = in.read(data)) != -1; ) {
			buffer.write(data, 0, read);
		}
		return buffer.toByteArray();
	}

	public static byte[] fetchBytes (String url) throws IOException
	{
		return fetch(url, null);
	}

	public static byte[] fetch (String url, String post)
	{
		Connection conn = null;
		InputStream in = null;
		OutputStream out = null;

		try {
			if (url == null) {
				throw new IOException("null url");
			}
			if (url.startsWith("http://")) {
				try {
					HttpConnection http;
					if (post == null) {
						// The true flag asks Connector to raise timeout exceptions.
						conn = http = (HttpConnection)Connector.open(url, Connector.READ, true);
					}
					else {
						conn = http = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
						http.setRequestMethod("POST");
						http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						out = ((OutputConnection)http).openDataOutputStream();
						out.write(post.getBytes());
					}
					// Asking for the status code sends the request, including any POST body
					// already written.
					int responseCode = http.getResponseCode();
					switch (responseCode) {
						case HttpConnection.HTTP_OK:
							// Buffer is the reported length plus 100, at least 256: an unknown
							// length of -1 gives 99, raised to 256, and 1000 gives 1100.
							int length = (int)((ContentConnection)http).getLength() + 100;
							if (length < 256) {
								length = 256;
							}
							in = ((InputConnection)http).openInputStream();
							return readFully(in, length);
						case HttpConnection.HTTP_MOVED_PERM:
						case HttpConnection.HTTP_MOVED_TEMP:
							String location = http.getHeaderField("Location");
							if (location == null) {
								throw new IOException("Location field missing in redirect");
							}
							// Follows the redirect by recursion with the same post body; this
							// connection is still closed by the finally block.
							return fetch(location, post);
						default:
							throw new IOException(url + ": " + responseCode + ": " +
								http.getResponseMessage());
					}
				}
				catch (ClassCastException e) {
					// A URL that opens a connection other than an HttpConnection is reported as an
					// IOException.
					throw new IOException("Invalid http url: " + url);
				}
			}
			else {
				in = selfClass.getResourceAsStream(url);
				if (in == null) {
					throw new IOException("Cannot download from web or jar file: " + url);
				}
				return readFully(in, 512);
			}
		}
		catch (IOException e) {
			throw rethrow(e);
		}
		finally {
			if (conn != null) {
				try { conn.close(); } catch (IOException ignore) { }
			}
			if (in != null) {
				try { in.close(); } catch (IOException ignore) { }
			}
			if (out != null) {
				try { out.close(); } catch (IOException ignore) { }
			}
		}
	}

	/**
	 * Parses a markup stream into a new page whose baseUrl is url. An IOException passes through
	 * unchecked, and any other parser exception is wrapped in WrappedException.
	 */
	public static HtmlPage parseStream (String url, InputStream in)
	{
		HtmlPage self = new HtmlPage();
		self.baseUrl = url;
		try {
			AdXmlParser.parse(self, new InputStreamReader(in));
		}
		catch (IOException e) {
			throw rethrow(e);
		}
		catch (Exception e) {
			throw new WrappedException(e);
		}
		return self;
	}

	public HtmlPage ()
	{
		super(null, 0);
	}

	/**
	 * Registers a focusable item once; null or an item already in the list is ignored, and the
	 * first item registered takes focus.
	 */
	public final void addItem (Component c)
	{
		if (c == null) {
			return;
		}
		if (focusables.contains(c)) {
			return;
		}
		focusables.addElement(c);
		if (focusables.size() == 1) {
			setFocus(c);
		}
	}

	/**
	 * The start column for content lines: x plus padding, where load places cursorX.
	 */
	public final int getContentRight ()
	{
		return x + padding;
	}

	/**
	 * Left edge of the scrollbar: 9 pixels of track and a 1-pixel gap inside the right padding.
	 * For x 0, width 240 and padding 4 it is 226, and items reaching past it wrap to a new line.
	 */
	public final int getScrollbarX ()
	{
		return (x + width - padding) - 9 - 1;
	}

	public final void load (GameCanvas2 canvas)
	{
		cursorX = getContentRight();
		contentHeight = y + padding;
		// Lays out the children from the top-left; newLine then closes the last line so that
		// contentHeight includes it.
		super.layoutChildren(this);
		newLine(this);
		laidOut = true;

		Thread loader = null;
		Vector images = findChildren(ImageItem.ownClass);
		for (int i = 0; i < images.size(); i ++) {
			ImageItem img = (ImageItem)images.elementAt(i);
			img.canvas = canvas;
			img.document = this;
			// Each image gets the thread started just before it, and null for the first one.
			img.loader = loader;

			Thread t = new Thread(img);
			t.start();
			loader = t;
		}
	}

	public final void paint (Graphics g)
	{
		// Content is drawn shifted up by the scroll; the translation is undone before the fixed
		// scrollbar is drawn.
		g.translate(0, -scrollOffset);
		paintAll(g);

		g.setColor(0xFFFFFF);
		g.setColor(0x000000);
		super.paint(g);

		g.translate(0, +scrollOffset);

		int x2 = x;
		int y2 = y;
		// w is the width left for content once the 9-pixel track and its 1-pixel gap are taken.
		int w = width - 9 - 1;
		int h = height - 1;

		g.setColor(0xA0A0A0);
		g.drawRect(x2 + w, y2, 9, h);

		if (contentHeight > height) {
			// Thumb height is height times the visible share: height 300 and contentHeight 600
			// give (300*100/600)*300/100 = 150.
			int percentHeight = (height*100 / contentHeight)*height / 100;

			int delta;
			// Lines below the visible area. delta is the distance the thumb moves per scrolled
			// line: with y 0, padding 0, height 300, contentHeight 600 and lineHeight 15 there are
			// 20 lines, and delta is (300-150)/20 = 7.
			int lines = ((contentHeight - (y + this.height - padding)) / lineHeight);

			if (lines > 0) {
				delta = (height - percentHeight) / lines;
			}
			else {
				delta = (height - percentHeight);
			}
			int left = x2 + w + 2;
			int top;
			// When scrolled, the thumb steps delta+1 per line and is clamped to stay inside the
			// track; at offset 0 it sits 2 pixels below the top.
			if (scrollOffset > 0) {
				top = y2 + (scrollOffset/lineHeight) * (delta+1);
				if (top > y + height - percentHeight) {
					top = y + height - percentHeight - 1;
				}
			}
			else {
				top = y2 + (scrollOffset/lineHeight) * delta + 2;
			}
			g.fillRect(left, top, 6, percentHeight);
		}
	}

	public final String resolveUrl (String path)
	{
		if (path == null) {
			return null;
		}
		if (path.startsWith("http://")) {
			return path;
		}
		if (path.indexOf(':') >= 0) {
			return path;
		}
		String url = baseUrl;
		if (url == null) {
			return path;
		}
		if (path.indexOf('/') == 0) {
			if (url.startsWith("http://")) {
				String site = url.substring(7);
				int i = site.indexOf('/');
				if (i != -1) {
					site = site.substring(0, i);
				}
				return "http://" + site + path;
			}
		}
		else {
			int i = url.lastIndexOf('?');
			if (i != -1) {
				url = url.substring(0, i);
			}
			if (url.startsWith("http://")) {
				i = url.lastIndexOf('/');
				// A base with no path, as "http://host", keeps its host whole.
				if (i < "http://".length()) i = url.length();
				if (i != -1) {
					String host = url.substring(0, i);
					return host + "/" + path;
				}
			}
		}
		return path;
	}

	/**
	 * Moves focus to the next item only when that item lies wholly inside the visible window.
	 * Otherwise it scrolls down one line and returns null, leaving focus where it was. With
	 * nothing focused, indexOf gives -1, so the first item is tried.
	 */
	public final Component focusNext ()
	{
		int i = focusables.indexOf(focused);
		if (i < focusables.size()-1) {
			Component c = (Component)focusables.elementAt(i+1);
			if (c.y - scrollOffset >= y) {
				if (c.y + c.height - scrollOffset <= y + height) {
					setFocus(c);
					return c;
				}
			}
		}
		// Scrolling stops once scrollOffset passes contentHeight - height.
		if (scrollOffset <= contentHeight - height) {
			scrollOffset += lineHeight;
		}
		return null;
	}

	/**
	 * Unlike focusNext, this checks only that the previous item's top is on screen. It also
	 * scrolls up one line whenever scrollOffset is positive, even when focus moved.
	 */
	public final Component focusPrevious ()
	{
		Component focus = null;
		int i = focusables.indexOf(focused);
		if (i > 0) {
			Component c = (Component)focusables.elementAt(i-1);
			if (c.y - scrollOffset >= y) {
				if (c.y - scrollOffset <= y + height) {
					setFocus(c);
					focus = c;
				}
			}
		}
		if (scrollOffset > 0) {
			scrollOffset -= lineHeight;
		}
		return focus;
	}

	/**
	 * Zero is raised to 1 because paint divides by lineHeight.
	 */
	public final void setLineHeight (int lineHeight)
	{
		this.lineHeight = lineHeight;
		if (this.lineHeight == 0) {
			this.lineHeight = 1;
		}
	}

	private void setFocus (Component c)
	{
		if (focused != null) {
			focused.setHighlighted(false);
		}
		focused = c;
		if (focused != null) {
			focused.setHighlighted(true);
		}
	}

	public final void onBegin ()
	{
	}

	public final void onFinish ()
	{
	}

	/**
	 * Parser callback for an opening tag: builds the component for it, adds it under currentItem,
	 * then descends into it. The html tag only records trans_id and makes the page the root,
	 * adding no child. Unknown tags, and input types other than text, submit and hidden, get an
	 * AttributeItem(-2) placeholder, so every opening tag pushes one level and the matching onLink
	 * pops it.
	 */
	public final void onLoad (String name, Hashtable attribs)
	{
		Component item = null;
		if (equalsIgnoreCase(name, "html")) {
			currentItem = this;
			transId = (String)attribs.get("trans_id");
			return;
		}
		if (equalsIgnoreCase(name, "body")) {
			String bgcolor = (String)attribs.get("bgcolor");
			String text = (String)attribs.get("text");
			BodyItem b = new BodyItem(currentItem);
			b.bgColor = bgcolor;
			b.textColor = text;
			item = b;
		}
		else if (equalsIgnoreCase(name, "br")) {
			item = new WideItem(currentItem);
		}
		else if (equalsIgnoreCase(name, "p")) {
			item = new FontStyle(currentItem, 21);
		}
		else if (equalsIgnoreCase(name, "strong") || equalsIgnoreCase(name, "b") || equalsIgnoreCase(name, "em")) {
			item = new FontStyle(currentItem, 13);
		}
		else if (equalsIgnoreCase(name, "i")) {
			item = new FontStyle(currentItem, 55);
		}
		else if (equalsIgnoreCase(name, "u")) {
			item = new FontStyle(currentItem, 54);
		}
		else if (equalsIgnoreCase(name, "font")) {
			FontStyle fs = new FontStyle(currentItem, 53);
			String color = (String)attribs.get("color");
			String size = (String)attribs.get("size");
			String face = (String)attribs.get("face");
			fs.colorName = color;
			fs.fontFace = face;
			fs.fontSize = size;
			item = fs;
		}
		else if (equalsIgnoreCase(name, "a")) {
			String href = resolveUrl((String)attribs.get("href"));
			String target = (String)attribs.get("target");
			LinkItem link = new LinkItem(currentItem);
			link.setHref(href);
			link.target = target;
			link.target = target;
			item = link;
		}
		else if (equalsIgnoreCase(name, "img")) {
			String src = resolveUrl((String)attribs.get("src"));
			ImageItem img = new ImageItem(currentItem, src);
			item = img;
		}
		else if (equalsIgnoreCase(name, "form")) {
			String formAction = (String)attribs.get("action");
			formAction = resolveUrl(formAction);
			String formMethod = (String)attribs.get("method");
			item = new LinkItem2(currentItem, formAction, formMethod);
		}
		else if (equalsIgnoreCase(name, "input")) {
			String type = (String)attribs.get("type");
			String inputName = (String)attribs.get("name");
			String value = (String)attribs.get("value");
			String maxLength = (String)attribs.get("size");

			if (type == null || type.equals("text")) {
				TextInput input = new TextInput(currentItem);
				input.name = inputName;
				input.text = value;
				input.maxChars = maxLength;
				item = input;
			}
			else if (type.equals("submit")) {
				Button button = new Button(currentItem);
				button.name = inputName;
				button.label = value;
				item = button;
				Font font = Font.getDefaultFont();
				// Button width is the pixel width of its label plus 10, measured on "Submit" when
				// there is no value attribute.
				item.width = font.stringWidth((value == null) ? "Submit" : value) + 10;
			}
			else if (type.equals("hidden")) {
				HiddenInput input = new HiddenInput(currentItem);
				input.name = inputName;
				input.value = value;
				item = input;
			}
		}
		else if (equalsIgnoreCase(name, "select")) {
			String selectName = (String)attribs.get("name");
			item = new SelectItem(currentItem, selectName);
		}
		else if (equalsIgnoreCase(name, "option")) {
			String value = (String)attribs.get("value");
			// Each option becomes a TextBlock whose text is its value attribute; SelectItem reads
			// these children back by index.
			TextBlock option = new TextBlock(currentItem);
			option.text = value;
			item = option;
		}
		else if (equalsIgnoreCase(name, "hovr")) {
			// The hovr tag acts on device storage. creaters stores value as record 1 of the named
			// store, deleters deletes the store, and loginsuccess sets loggedIn. Store errors are
			// swallowed so parsing goes on, and the tag is kept as an AttributeItem holding its
			// three attributes.
			String action = (String)attribs.get("action");
			String recordName = (String)attribs.get("recordstore");
			String value = (String)attribs.get("value");

			if (action != null) {
				if (equalsIgnoreCase(action, "creaters")) {
					if (value != null && recordName != null) {
						RecordStore rs = null;
						try {
							rs = RecordStore.openRecordStore(recordName, true);
							byte[] data = value.getBytes();
							// A next record ID of 1 means the store has never had a record added,
							// so the first value is added as record 1; later values overwrite
							// record 1.
							int count = rs.getNextRecordID();
							if (count == 1) {
								rs.addRecord(data, 0, data.length);
							}
							else {
								rs.setRecord(1, data, 0, data.length);
							}
						}
						catch (RecordStoreException e) {
						}
						catch (Exception e) {
						}
						finally {
							if (rs != null) {
								try { rs.closeRecordStore(); } catch (Exception e) { }
							}
						}
					}
				}
				else if (equalsIgnoreCase(action, "deleters")) {
					if (recordName != null) {
						try {
							RecordStore.deleteRecordStore(recordName);
						}
						catch (RecordStoreException ignore) {
						}
					}
				}
				else if (equalsIgnoreCase(action, "loginsuccess")) {
					loggedIn = true;
				}
			}

			AttributeItem attribItem = new AttributeItem(currentItem, 56);
			attribItem.setAttribute("action", action);
			attribItem.setAttribute("recordstore", recordName);
			attribItem.setAttribute("value", value);
			item = attribItem;
		}

		if (item == null) {
			item = new AttributeItem(currentItem, -2);
		}
		currentItem.addChild(item);
		currentItem = item;
	}

	/**
	 * Closing-tag callback that climbs one level. Closing body first appends the same WideItem
	 * that br produces.
	 */
	public final void onLink (String name)
	{
		if (currentItem != null) {
			if (equalsIgnoreCase(name, "body")) {
				currentItem.addChild(new WideItem(currentItem));
			}
			currentItem = currentItem.parent;
		}
	}

	public final void onMessage (String message)
	{
		// Text between tags is split into word items under the open element.
		WordItem.splitWords(message, currentItem);
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T
	{
		// The cast to T is erased, so the original exception is thrown unchanged. The
		// RuntimeException return type lets callers write throw rethrow(e) to end a path.
		throw (T)thrown;
	}
}
