/*
 * Runs on its own thread: it shows a Loading form with an indefinite gauge, fetches the URL with
 * optional post data and parses the result. The parsed page goes to the canvas through
 * loadSession, and any error becomes a text page instead. The canvas is made current again at the
 * end of every path.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class PageLoader implements Runnable
{
	private GameCanvas2 listener;
	private String url;
	private String postData;

	public PageLoader (GameCanvas2 listener, String url, String postData)
	{
		this.listener = listener;
		this.url = url;
		this.postData = postData;
	}

	public final void run ()
	{
		Form form = new Form("Loading Page");
		Gauge gauge = new Gauge("", false, -1, 2);
		gauge.setLayout(3);
		form.append(gauge);
		Display.getDisplay(Launcher.getMidlet(listener.launcher)).setCurrent(form);
		// Gives the display a chance to show the Loading form before the fetch blocks.
		Thread.yield();

		String message = null;
		try {
			byte[] data = HtmlPage.fetch(url, postData);
			// Waits for any running ad cache download thread to finish before the page is parsed.
			Thread t = AdCacheManager.downloadThread;
			if (t != null) {
				t.join();
			}
			try {
				listener.loadSession(HtmlPage.parseStream(url, new ByteArrayInputStream(data)));
			}
			catch (Exception e) {
				listener.loadSession(HtmlPage.fromText(e.getMessage()));
				// The wrap lets the catch below tell this case apart from fetch errors.
				throw new WrappedException(e);
			}
		}
		catch (WrappedException shown) {
			// The parse error's own message is already on the page loaded above.
		}
		catch (SecurityException se) {
			message = "This application requires network access.  Please restart and allow access.";
		}
		catch (Exception e) {
			message = "Browser error: " + e.getClass().getName() + " - " + e.getMessage();
		}

		if (message != null) {
			// load error message
			HtmlPage error = HtmlPage.fromText(message);
			listener.loadSession(error);
		}
		Display.getDisplay(Launcher.getMidlet(listener.launcher)).setCurrent(listener);
	}
}
