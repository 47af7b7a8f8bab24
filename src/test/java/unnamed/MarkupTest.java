/*
 * Tests AdXmlParser through a listener that writes each event as text. A start event writes the
 * element's name with its attributes, an end event writes a slash and the name, and text is
 * written in square brackets. Begin and finish wrap the whole document.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Hashtable;

import org.junit.Test;

public class MarkupTest {

	/** Records the parser's callbacks as one line of text. */
	static String parse(String markup) throws Exception {
		StringBuffer out = new StringBuffer();
		AdXmlParser.parse(new PageListener() {
			public void onBegin() { out.append("begin "); }
			public void onFinish() { out.append("finish"); }
			// Copying the attributes into a TreeMap sorts them by name, so the output does not
			// depend on Hashtable order.
			public void onLoad(String name, Hashtable a) { out.append('<').append(name).append(new java.util.TreeMap(a)).append("> "); }
			public void onLink(String name) { out.append("</").append(name).append("> "); }
			public void onMessage(String text) { out.append('[').append(text).append("] "); }
		}, new StringReader(markup));
		return out.toString();
	}

	@Test
	public void emptyElementsCloseAtOnceWithOrWithoutSlashSoStoredAdsParseTheSame() throws Exception {
		// br, img, input and hovr are empty elements. Each start event is followed at once by its
		// end event, with or without a trailing slash, so a stored ad and a written one give the
		// same events.
		String written = parse("<p>a<br><img src=\"x.png\"><input type=\"text\" name=\"n\"><hovr action=\"deleters\"></p>");
		String slashed = parse("<p>a<br/><img src=\"x.png\"/><input type=\"text\" name=\"n\" /><hovr action=\"deleters\"/></p>");
		assertEquals("begin <p{}> [a] <br{}> </br> <img{src=x.png}> </img> <input{name=n, type=text}> </input> "
				+ "<hovr{action=deleters}> </hovr> </p> finish", written);
		assertEquals(written, slashed);
		// Explicit closing tags of these elements must add no second end event.
		assertEquals("closing tags of empty elements are dropped", written,
				parse("<p>a<br></br><img src=\"x.png\"></img><input type=\"text\" name=\"n\"><hovr action=\"deleters\"></p>"));
	}

	@Test
	public void quotesCommentsAndDeclarationsAndBlankText() throws Exception {
		// The declaration and the comment give no events. Single-quoted and unquoted attribute
		// values both parse. The whitespace-only text around the tags gives no text event.
		assertEquals("begin <a{href=p q.html, target=_blank}> [go on] </a> finish",
				parse("<?xml version=\"1.0\"?>\n<!-- a comment -->\n<a href='p q.html' target=_blank>go on</a>\n  "));
	}
}
