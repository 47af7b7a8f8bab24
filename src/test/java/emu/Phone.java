package emu;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts a MIDlet in MicroEmulator in this JVM (headless, record stores in memory), with the
 * server stand-in from stubs/ as the http proxy, and drives it as a user would.
 */
public final class Phone {
	private static Process stub;

	/** Starts the server stand-in once per JVM and points the http proxy at it. */
	public static synchronized void startStub() throws Exception {
		if (stub != null)
			return;
		stub = new ProcessBuilder("python3", new File("stubs/server.py").getAbsolutePath(), "0")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String port = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port.trim());
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
	}

	/** Sends every request to a closed port, as if no server were reachable. */
	public static void serverDown() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
	}

	public static void start(String midletClass) {
		System.setProperty("java.awt.headless", "true");
		new Thread(() -> org.microemu.app.Headless.main(new String[] { "--rms", "memory",
				"--appclassloader", "system", midletClass })).start();
		waitFor("the MIDlet shows a screen", () -> current() != null);
	}

	public static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	private static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
	}

	public static Displayable current() {
		MIDlet m = midlet();
		return m == null ? null : Display.getDisplay(m).getCurrent();
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting until " + what + "; showing " + current());
			sleep(50);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses and releases a key on the current screen. */
	public static void key(int keyCode) {
		access().keyPressed(keyCode);
		sleep(150);
		access().keyReleased(keyCode);
		sleep(150);
	}

	/** Holds down the key of a game action until release. */
	public static void press(int gameAction) {
		access().keyPressed(((Canvas) current()).getKeyCode(gameAction));
	}

	public static void release(int gameAction) {
		access().keyReleased(((Canvas) current()).getKeyCode(gameAction));
	}

	public static void hold(int gameAction, long ms) {
		press(gameAction);
		sleep(ms);
		release(gameAction);
	}

	/** Presses and at once releases a key, before a held key repeats. */
	public static void tap(int gameAction) {
		int keyCode = ((Canvas) current()).getKeyCode(gameAction);
		access().keyPressed(keyCode);
		sleep(20);
		access().keyReleased(keyCode);
		sleep(200);
	}

	/** Presses the key of a game action (Canvas.UP, FIRE, ...). */
	public static void action(int gameAction) {
		key(((Canvas) current()).getKeyCode(gameAction));
	}

	/** Fires a command of the current screen, found by its label. */
	public static void command(String label) {
		Displayable d = current();
		Command c = find(d, label);
		DisplayAccess display = access();
		new Thread(() -> display.commandAction(c, d)).start(); // as the phone's own event thread would
		sleep(300);
	}

	public static Command find(Displayable d, String label) {
		for (Object c : commands(d)) {
			if (((Command) c).getLabel().equals(label))
				return (Command) c;
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	public static Object[] commands(Displayable d) {
		try {
			java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			return ((java.util.Vector) m.invoke(d)).toArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Reads a private field. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Stores a portal login, as the portal's record-store tag would. */
	public static void storeLogin(String user, String hash) throws Exception {
		javax.microedition.rms.RecordStore auth = javax.microedition.rms.RecordStore.openRecordStore("hovrauth", true);
		byte[] login = (user + ", " + hash).getBytes();
		auth.addRecord(login, 0, login.length);
		auth.closeRecordStore();
	}

	/** Paints a canvas into an image and returns its pixels. */
	public static int[] pixels(Canvas canvas, java.util.function.Consumer<Graphics> paint) {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		paint.accept(image.getGraphics());
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	public static boolean contains(int[] pixels, int rgb) {
		for (int p : pixels)
			if ((p & 0xFFFFFF) == rgb)
				return true;
		return false;
	}
}
