/*
 * Shared helpers for the browser tests. open starts the launcher, waits for its three-command menu
 * and uses star-one to reach the portal page. page reads the current HtmlPage from the canvas's
 * private session field, and text collects the text of a component.
 */
package unnamed;

import static emu.Phone.*;

/** Starts program P and opens the portal page from the launcher's menu. */
final class Portal {
	static GameCanvas2 open() throws Exception {
		startStub();
		start("unnamed.WRAPPER");
		waitFor("the launcher's menu", () -> current() instanceof BrowserCanvas
				&& LauncherTest.commandsOf((BrowserCanvas) current()).size() == 3);
		key('*');
		key('1');
		// Checking page() for null waits until the first page is in place, not only until the
		// canvas shows.
		waitFor("the portal page", () -> current() instanceof GameCanvas2 && page() != null);
		return (GameCanvas2) current();
	}

	static HtmlPage page() {
		try {
			java.lang.reflect.Field f = GameCanvas2.class.getDeclaredField("session");
			f.setAccessible(true);
			// The current screen must be a GameCanvas2, otherwise the read fails and is rethrown
			// as a RuntimeException.
			return (HtmlPage) f.get(current());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String text(Component c) {
		StringBuffer b = new StringBuffer();
		c.appendText(b);
		return b.toString();
	}
}
