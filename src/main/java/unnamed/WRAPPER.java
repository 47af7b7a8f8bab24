/*
 * Wraps the game MIDlet so its first start goes through a Launcher; the static launching flag
 * holds back the game's own startApp until exit or restart clears it.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import app.game.LirMain;

public class WRAPPER extends LirMain {

	private boolean started;

	private static boolean launching;

	public static void launch(MIDlet dlet) {
		if (dlet instanceof WRAPPER) {
			launching = true;
			Launcher launcher = new Launcher(dlet);
			launcher.setAppId("YOUR_APP_ID");
			launcher.begin((WRAPPER) dlet);
			launcher.launch();
		} else {
			dlet.notifyDestroyed();
		}
	}

	public final void exit() {
		launching = false;
		notifyDestroyed();
	}

	/**
	 * Later calls reach the game's startApp only once launching is cleared, and its exceptions are
	 * swallowed.
	 */
	public void startApp() {
		if (started) {
			if (!launching) {
				try {
					super.startApp();
				} catch (Exception ex) {
				}
			}
		} else {
			launching = true;
			started = true;
			Launcher launcher = new Launcher(this);
			launcher.setAppId("YOUR_APP_ID");
			launcher.begin(this);
			launcher.initialize();
		}
	}

	public final void restart() {
		launching = false;
		try {
			requestRestart();
		} catch (Exception ex) {
			throw new Error(ex.toString());
		}
		try {
			// After a first start, started is true, so this call forwards to the game's startApp.
			startApp();
		} catch (Exception ex) {
			throw new Error(ex.getMessage());
		}
	}

}
