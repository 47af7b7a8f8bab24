/*
 * Shows the portal or a cached ad around the game, and relays link, Goto Game and Exit choices.
 * open and launch record in nextCommand the step that follows (Goto Game or Exit); showError
 * offers that command as the only way on from an error. load runs a ResourceTask on a new thread.
 * fetchResource stores the response headers, length and url in this launcher, and handleResponse
 * reads those fields, so they must be set before the response is handed on. begin must supply the
 * wrapper before Goto Game or Exit is chosen.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The portal/ad screen before and after the game. It fetches the portal content into the
 * BrowserCanvas (image content) or the GameCanvas2 (pages and ads), turns the fetched link
 * commands into its menu and adds Goto Game at the first start and Exit after the game.
 */
public final class Launcher implements CommandListener
{
	/** The portal host, the one the game names for the account page. */
	static final String PORTAL_URL = "http://scores.example/Phone/portal.asp";

	final Command callCommand = new Command("Call", Command.ITEM, 1);
	final Command okCommand = new Command("OK", Command.OK, 1);
	final Command backCommand = new Command("Back", Command.BACK, 2);
	final Command selectCommand = new Command("Select", Command.ITEM, 1);
	final Command startCommand = new Command(UiStrings.startText, Command.SCREEN, 3);
	final Command adCommand = new Command(UiStrings.infoText, Command.SCREEN, 4);
	/**
	 * Priorities 100 and 101 place these after ordinary commands. commandAction matches them by
	 * identity before its LinkCommand branch, so their null uri is never loaded.
	 */
	private final Command gotoGameCommand = new LinkCommand(null, UiStrings.gotoGameText, Command.SCREEN, 100);
	private final Command exitCommand = new LinkCommand(null, UiStrings.exitText, Command.EXIT, 101);

	private final MIDlet midlet;
	private WRAPPER wrapper;
	String appId;
	private final BrowserCanvas browser;
	private final GameCanvas2 pages;
	/**
	 * The follow-up that an error form offers. open and launch set it before anything can fail.
	 */
	private Command nextCommand;
	/**
	 * Written by fetchResource for each response and read by handleResponse when it shows image
	 * content.
	 */
	private Hashtable headers = new Hashtable();
	private long length;
	private String url;

	public Launcher(MIDlet midlet)
	{
		this.midlet = midlet;
		browser = new BrowserCanvas(this);
		browser.setCommandListener(this);
		pages = new GameCanvas2(this);
		pages.setCommandListener(this);
		pages.addCommand(startCommand);
	}

	public final void setAppId(String appId)
	{
		this.appId = appId;
	}

	public final void begin(WRAPPER wrapper)
	{
		this.wrapper = wrapper;
	}

	/** First start: the portal, then Goto Game. */
	public final void initialize()
	{
		open(gotoGameCommand);
	}

	/** After the game: the newest cached ad, else the portal, then Exit. */
	public final void launch()
	{
		HtmlPage ad = AdCacheManager.loadAd(pages, false);
		// With no cached ad, the portal is opened instead, with Exit as its follow-up.
		if (ad == null) {
			open(exitCommand);
			return;
		}
		nextCommand = exitCommand;
		pages.loadSession(ad);
		// Exit is added only to the page canvas here; open reaches both canvases through
		// addCommand.
		pages.addCommand(exitCommand);
		show(pages);
	}

	private void open(Command next)
	{
		nextCommand = next;
		show(browser);
		setTitle(UiStrings.connectingText);
		// For example, appId "g1" requests PORTAL_URL + "?appid=g1".
		load(PORTAL_URL + "?appid=" + appId, new AddCommandTask(this, next));
	}

	private void load(String url, LoadListener next)
	{
		ResourceTask task = new ResourceTask(this, url, null);
		task.setListener(new ChainedTaskListener(this, next));
		// Each load gets its own thread, so the fetch never runs on the thread that called it,
		// such as the command callback.
		new Thread(task).start();
	}

	private void show(Displayable d)
	{
		Display.getDisplay(midlet).setCurrent(d);
	}

	public final void commandAction(Command c, Displayable d)
	{
		if (c == gotoGameCommand) {
			wrapper.restart();
		}
		else if (c == exitCommand) {
			wrapper.exit();
		}
		else if (c instanceof LinkCommand) {
			LinkCommand link = (LinkCommand)c;
			// A "_blank" target is handed to the platform to open; any other link is loaded here
			// with no follow-up listener.
			if ("_blank".equals(link.getTarget())) {
				try {
					midlet.platformRequest(link.getUri());
				}
				catch (Exception e) {
					showError(e);
				}
			}
			else {
				load(link.getUri(), null);
			}
		}
	}

	public final void addCommand(Command c)
	{
		browser.addCommand(c);
		// Added to both canvases so the command stays available whichever one is shown.
		pages.addCommand(c);
		browser.repaint();
	}

	public final void showError(Exception e)
	{
		Form form = new Form(UiStrings.errorText);
		// A SecurityException means network access was refused, so the hint is shown instead of
		// the message. String.valueOf turns a null message into "null".
		form.append(e instanceof SecurityException ? UiStrings.networkHint : String.valueOf(e.getMessage()));
		form.append("\n" + UiStrings.gotoGameHint);
		form.addCommand(nextCommand);
		form.setCommandListener(this);
		show(form);
	}

	public final void handleError(Exception e)
	{
		showError(e);
	}

	public final void loadingStarted()
	{
		setTitle(UiStrings.loadingText);
	}

	public final void loadingFinished()
	{
		browser.repaint();
	}

	public final void setTitle(String title)
	{
		browser.setTitle(title);
		browser.repaint();
	}

	/** Shows a response: image content in the BrowserCanvas, anything else as a page. */
	public final void handleResponse(int code, String status, String mimeType, InputStream in)
	{
		if (code != HttpConnection.HTTP_OK) {
			// For example, "Response: 404 Not Found", using the built-in prefix.
			throw new RuntimeException(UiStrings.responsePrefix + code + " " + status);
		}
		// The test is case-sensitive. "image/png" goes to the browser; a null type or "text/html"
		// is parsed as a page.
		if (mimeType != null && mimeType.startsWith("image")) {
			browser.loadContent(headers, mimeType, length, in);
			show(browser);
		}
		else {
			pages.loadSession(HtmlPage.parseStream(url, in));
			show(pages);
		}
	}

	/** Sends the request through HttpRequest and hands the answer to the level. */
	public static void fetchResource(Launcher app, Level level, String url, String postBody)
	{
		HttpRequest request = new HttpRequest();
		InputStream in = null;
		try {
			request.screen = app;
			request.url = url;
			request.body = postBody;
			// A null body means a GET opened READ; a body means a POST, which needs READ_WRITE to
			// write it. The true argument asks for timeout exceptions.
			request.method = postBody == null ? HttpConnection.GET : HttpConnection.POST;
			request.mode = postBody == null ? Connector.READ : Connector.READ_WRITE;
			request.connection = (HttpConnection)Connector.open(url, request.mode, true);
			int code = request.getResponseCode();
			app.setTitle(UiStrings.downloadingText);
			Hashtable headers = new Hashtable();
			// Header keys are indexed from 0, and the loop stops at the first null key.
			for (int i = 0; request.connection.getHeaderFieldKey(i) != null; i++) {
				headers.put(request.connection.getHeaderFieldKey(i), request.connection.getHeaderField(i));
			}
			app.headers = headers;
			app.length = request.connection.getLength();
			app.url = url;
			in = request.connection.openInputStream();
			// getLength is -1 when the server sends no length, and then the raw stream is used.
			if (app.length >= 0) {
				in = new LimitedInputStream(in, app.length);
			}
			// The closer starts as soon as this returns, so the level has to read the stream
			// inside onResponse.
			level.onResponse(code, request.connection.getResponseMessage(), request.connection.getType(), in);
		}
		catch (RuntimeException e) {
			// Runtime exceptions pass through unchanged; checked ones such as IOException are
			// rewrapped, keeping only their toString text.
			throw e;
		}
		catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
		finally {
			// Closing runs on its own thread on every path, even when in is still null because the
			// request failed earlier.
			StreamCloserThread closer = new StreamCloserThread();
			closer.connection = request.connection;
			closer.outputStream = request.output;
			closer.inputStream = in;
			closer.start();
		}
	}

	/** Copies the url, escaping spaces and characters outside printable ASCII. */
	public static void encodeUrl(String url, StringBuffer out)
	{
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Escapes controls, space, DEL and everything above '~'. 0x100 forces three hex
			// digits, and substring(1) keeps two with a leading zero: space gives "120", so "%20",
			// and '\n' gives "%0a". Only the low 8 bits of a character are kept.
			if (c <= ' ' || c > '~') {
				out.append('%').append(Integer.toHexString(0x100 | (c & 0xFF)).substring(1));
			}
			else {
				out.append(c);
			}
		}
	}

	public static MIDlet getMidlet(Launcher app)
	{
		return app.midlet;
	}

	public static String getContentTypeHack(Launcher app)
	{
		// getAppProperty returns null when the application descriptor lacks this property.
		return app.midlet.getAppProperty("Content-Type-Hack");
	}

	public static int parseInt(String s, int fallback)
	{
		// A null, blank or non-numeric string gives the fallback; " 42 " gives 42 after trimming.
		try {
			return Integer.parseInt(s.trim());
		}
		catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * The close helpers accept null and swallow close errors, so cleanup never throws.
	 */
	public static void closeRecordStore(RecordStore store)
	{
		try {
			if (store != null)
				store.closeRecordStore();
		}
		catch (Exception ignored) {
		}
	}

	public static void closeConnection(Connection connection)
	{
		try {
			if (connection != null)
				connection.close();
		}
		catch (IOException ignored) {
		}
	}

	public static void closeOutput(OutputStream out)
	{
		try {
			if (out != null)
				out.close();
		}
		catch (IOException ignored) {
		}
	}

	public static void closeStream(InputStream in)
	{
		try {
			if (in != null)
				in.close();
		}
		catch (IOException ignored) {
		}
	}
}
