package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.WRAPPER;

/**
 * Spelets MIDlet, startar spelets huvudkanvas i en egen tråd.
 */
public class LirMain extends MIDlet implements CommandListener {

	/**
	 * Spelets huvudkanvas.
	 */
	private MainCanvas game; 
	
	/**
	 * Sant om spelet ska skapas på nytt vid nästa startApp.
	 */
	private boolean restartPending = true;

	private Thread gameThread;

	public LirMain() {
	}

	public final void requestRestart() {
		restartPending = true;
	}

	protected void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
	}

	/**
	 * Pauses the view only in states 1 and 2, and does nothing while no game exists yet.
	 */
	protected void pauseApp() {
		if (game != null && (game.getState() == 2 || game.getState() == 1)) {
			game.view.pause();
		}
	}

	/**
	 * A new game is built on the first start and after requestRestart; otherwise an existing game
	 * in state 1 or 2 is resumed.
	 */
	protected void startApp() {
		
		if (restartPending){
			// Skapa nytt spel
			try {
			game = new MainCanvas( this);
			game.setCommandListener( this);
			gameThread = new Thread( game);
			gameThread.start();
			// This is cleared only after the thread has started, so a failed construction leaves
			// the restart pending for the next startApp.
			restartPending = false;
			return;
			} catch (Error e) {
				try{
					destroyApp(false);
					WRAPPER.launch( this);
					return;
				} catch (Exception f) {
					return;
				}
			}
		}
		
		if (game == null) return;
		if (game.getState() == 2 || game.getState() == 1) {
			game.view.resume();
		}
	}

	public void commandAction(Command c, Displayable s) {
	}
}
