package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Streaming parser of the markup that pages and the ad server send. Each opening tag goes to
 * onLoad with its attributes (quoted values, names as written), text to onMessage and each
 * closing tag to onLink. img, br, input and hovr are empty elements and close at once, with or
 * without a closing slash, so markup written back by AdCacheManager parses to the same tree.
 */
public final class AdXmlParser
{
	private static final String[] EMPTY_TAGS = { "img", "br", "input", "hovr" };

	private final Reader in;
	private int next;

	private AdXmlParser(Reader in) throws IOException
	{
		this.in = in;
		next = in.read();
	}

	public static void parse(PageListener listener, Reader in) throws IOException
	{
		AdXmlParser parser = new AdXmlParser(in);
		listener.onBegin();
		StringBuffer text = new StringBuffer();
		while (parser.next != -1) {
			if (parser.next != '<') {
				text.append((char)parser.next);
				parser.read();
				continue;
			}
			if (text.toString().trim().length() > 0) {
				listener.onMessage(text.toString());
			}
			text.setLength(0);
			parser.read();
			parser.readTag(listener);
		}
		if (text.toString().trim().length() > 0) {
			listener.onMessage(text.toString());
		}
		listener.onFinish();
	}

	private int read() throws IOException
	{
		int c = next;
		next = in.read();
		return c;
	}

	private void skipSpace() throws IOException
	{
		while (next != -1 && next <= ' ') {
			read();
		}
	}

	private String readName() throws IOException
	{
		StringBuffer name = new StringBuffer();
		while (next != -1 && next > ' ' && next != '>' && next != '/' && next != '=') {
			name.append((char)read());
		}
		return name.toString();
	}

	private void skipPast(char end) throws IOException
	{
		while (next != -1 && read() != end) {
		}
	}

	private void readTag(PageListener listener) throws IOException
	{
		if (next == '!' || next == '?') {
			skipPast('>');
			return;
		}
		if (next == '/') {
			read();
			String name = readName();
			skipPast('>');
			if (!isEmptyTag(name)) {
				listener.onLink(name);
			}
			return;
		}
		String name = readName();
		Hashtable attributes = new Hashtable();
		boolean closed = isEmptyTag(name);
		while (true) {
			skipSpace();
			if (next == -1) {
				break;
			}
			if (next == '>') {
				read();
				break;
			}
			if (next == '/') {
				read();
				closed = true;
				continue;
			}
			String key = readName();
			String value = "";
			skipSpace();
			if (next == '=') {
				read();
				skipSpace();
				value = readValue();
			}
			if (key.length() > 0) {
				attributes.put(key, value);
			}
			else {
				read();
			}
		}
		listener.onLoad(name, attributes);
		if (closed) {
			listener.onLink(name);
		}
	}

	private String readValue() throws IOException
	{
		StringBuffer value = new StringBuffer();
		if (next == '"' || next == '\'') {
			int quote = read();
			while (next != -1 && next != quote) {
				value.append((char)read());
			}
			read();
		}
		else {
			while (next != -1 && next > ' ' && next != '>') {
				value.append((char)read());
			}
		}
		return value.toString();
	}

	private static boolean isEmptyTag(String name)
	{
		for (int i = 0; i < EMPTY_TAGS.length; i++) {
			if (HtmlPage.equalsIgnoreCase(name, EMPTY_TAGS[i])) {
				return true;
			}
		}
		return false;
	}
}
