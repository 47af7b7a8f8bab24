/*
 * Runs the game as a MIDlet. On the first successful startApp it builds a GameScreen, registers
 * itself as the screen's command listener and runs the screen on its own thread. Later startApp
 * and pauseApp calls resume or pause the screen's world, but only while the screen reports state 1
 * or 2. If building the game throws an Error, it clears the display and passes itself to
 * WRAPPER.NOTIFY_DESTROYED_REPLACEMENT.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class LirMain extends MIDlet implements CommandListener {
    public boolean firstStart = true;
    public Thread gameThread;
    public GameScreen screen;

    /**
     * Clears the current displayable without consulting the unconditional flag.
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        Display display = Display.getDisplay(this);
        display.setCurrent(null);
    }

    public void pauseApp() {
        // The null check covers a failed first start, where no screen exists to pause.
        if ((this.screen != null) && ((this.screen.getState() == 2) || (this.screen.getState() == 1)))
            this.screen.world.pause();
    }

    public void startApp() throws MIDletStateChangeException {
        // firstStart stays true until the first start succeeds, so later calls resume the world
        // instead of building a second screen and thread.
        if (this.firstStart) {
            try {
                this.screen = new GameScreen(this);
                this.screen.setCommandListener(this);
                this.gameThread = new Thread(this.screen);
                this.gameThread.start();
                // This is cleared only after the thread starts, so an Error on the way leaves it
                // true.
                this.firstStart = false;
            } catch (Error error) {
                // On an Error, the replacement hook runs instead of notifyDestroyed, and any
                // exception from the cleanup is discarded.
                try {
                    this.destroyApp(false);
                    WRAPPER.NOTIFY_DESTROYED_REPLACEMENT(this);
                } catch (Exception e) {
                }
            }
        } else if ((this.screen != null) && ((this.screen.getState() == 2) || (this.screen.getState() == 1)))
            this.screen.world.resume();
    }

    public void commandAction(Command c, Displayable s) {
    }

}
