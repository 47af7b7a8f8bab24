/*
 * Holds the user-visible strings as static fields with English defaults, which the static
 * initializer replaces from a bundled resource when it exists.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public class UiStrings {

	public static String connectingText = "Connecting...",
			sendingText = "Sending...",
			responsePrefix = "Response: ",
			downloadingText = "Downloading",
			redirectingText = "Redirecting",
			clickText = "Click",
			gotoGameText = "Goto Game",
			exitText = "Exit",
			continueText = "Continue",
			loadingText = "Loading",
			loadingGameText = "Loading Game",
			errorText = "Error",
			startText = "Start",
			loginText = "Login",
			communityText = "Community",
			helpText = "Help",
			infoText = "Info",
			gameMenuText = "Game Menu",
			startFailedText = "Application cannot start because an exception was thrown.  ",
			syncingText = "Syncing with server.  Please wait.",
			loginSaveFailedText = "Failed to save login information.",
			gotoGameHint = "Please press Goto Game to continue.",
			networkHint = "Please allow network access.";

	static {
		// Entries are read as modified-UTF strings in exactly the field order below, so the
		// resource must list them in that order.
		InputStream is = null;
		try {
			Class cls = Class.forName("unnamed.UiStrings");
			is = cls.getResourceAsStream("/hovr/hovr.dat");
			// Without the resource every default stays in place.
			if (is != null) {
				DataInputStream dis = new DataInputStream(is);
				connectingText = dis.readUTF();
				sendingText = dis.readUTF();
				responsePrefix = dis.readUTF();
				downloadingText = dis.readUTF();
				redirectingText = dis.readUTF();
				clickText = dis.readUTF();
				gotoGameText = dis.readUTF();
				exitText = dis.readUTF();
				continueText = dis.readUTF();
				loadingText = dis.readUTF();
				loadingGameText = dis.readUTF();
				errorText = dis.readUTF();
				startText = dis.readUTF();
				loginText = dis.readUTF();
				communityText = dis.readUTF();
				helpText = dis.readUTF();
				infoText = dis.readUTF();
				gameMenuText = dis.readUTF();
				startFailedText = dis.readUTF();
				syncingText = dis.readUTF();
				dis.readUTF(); // skipped, unused entry
				loginSaveFailedText = dis.readUTF();
				gotoGameHint = dis.readUTF();
				networkHint = dis.readUTF();
			}
		} catch (Exception ex) {
			// If reading stops partway, fields read so far keep their new values and the rest keep
			// their defaults; the error is only printed.
			System.out.println(ex);
		} finally {
			// The stream is closed whether or not reading succeeded.
			Launcher.closeStream(is);
		}
	}

}
