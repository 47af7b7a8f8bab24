/*
 * Puts a Browser in front of the game. The first startApp saves the current displayable, sets the
 * static browserPaused flag and starts a browser runner owned by this MIDlet. Later startApp calls
 * do nothing until startBrowserApp clears the flag. After that they restore the saved displayable
 * and run LirMain.startApp. destroyBrowserApp ends the MIDlet, and a failed game start can reopen
 * the browser instead of exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends LirMain implements BrowserApp {
    // set while the browser owns the display instead of the game
    private static boolean browserPaused = false;

/**
 * Marks whether the first startApp has already handed control to the browser.
 */
private boolean started;
	/**
	 * This is captured before the browser runs, so the same screen can be shown again when the
	 * game starts.
	 */
	private Displayable savedDisplayable;

	public static void NOTIFY_DESTROYED_REPLACEMENT(MIDlet app) {

		// Only a WRAPPER instance gets a browser thread here; any other MIDlet is destroyed at
		// once.
		if (app instanceof WRAPPER){
			browserPaused = true;

			Browser browser=new Browser(app);
			browser.setAppId("1320061011070847");
			browser.setOwner((WRAPPER)app);
			browser.createThread().start();
		}else{
		    app.notifyDestroyed();
		}
	}

	public void destroyBrowserApp(){
		browserPaused=false;
		System.out.println("destroyBrowserApp");
		notifyDestroyed();
	}
	public void startApp() {

		if (started) {
		       // Start calls that arrive while the browser is active are ignored, so the game is
		       // not built behind it.
		       if (!browserPaused) {
					if (savedDisplayable != null) {
						Display.getDisplay(this).setCurrent(savedDisplayable);
					}

				    try {
				            super.startApp();
				    } catch (Exception ex) {
				          ex.printStackTrace();
				    }

		        }

		}else{

			// The flag is set before the runner starts, so a startApp call in the meantime is a
			// no-op.
			browserPaused=true;
	        started = true;
            savedDisplayable = Display.getDisplay(this).getCurrent();
            System.out.println("d="+savedDisplayable);
            Browser browser=new Browser(this);
            browser.setAppId("1320061011070847");

			browser.setOwner(this);
			browser.createRunner().start();
        }
	}

	public void startBrowserApp() {
		// The flag must be cleared before calling startApp, or that call would be ignored. The
		// Loading form stays up unless a saved displayable replaces it.
		browserPaused=false;
		try {
			Display.getDisplay(this).setCurrent(new Form("Loading"));
			startApp();//will call super.startApp();
		}catch(Exception e) {
			// Any failure comes back as an Error that keeps only the message.
			throw new Error(e.getMessage());
		}
	}

}
