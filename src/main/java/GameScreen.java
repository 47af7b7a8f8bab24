/*
 * Runs a J2ME game canvas whose background thread, in run, loops forever: it consumes the
 * loadPending and submitPending flags set by the key handlers, ticks the menu messages or the
 * level, then repaints about every 60 ms. The integer state decides which menu or screen
 * keyPressed, keyReleased and paint handle, and setState adds side effects such as stopping music
 * and rebuilding the message ticker. Settings persist as one 8-byte record, and player credentials
 * are read as "id,hash" text from a second record store. Hiscores are fetched and scores submitted
 * by form-encoded HTTP POST, and the hiscore reply is parsed into lines for the ticker. initMenus
 * must run first, from the loop while state is LOADING, because it creates the menus and the
 * LevelScreen that everything else uses.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameScreen extends GameCanvas implements Runnable {
	/**
	 * Passing false to GameCanvas keeps key events delivered to keyPressed and keyReleased; the
	 * menus and the world are built later by initMenus, not here.
	 */
	public GameScreen(LirMain midlet) {
		super(false);
		this.midlet = midlet;
	}

	/**
	 * Called once from run while state is LOADING and needsInit is set. Player info and settings
	 * are loaded before the menus are built, because introFirst and soundOn decide item order and
	 * labels.
	 */
	private void initMenus() {
		loadPlayerInfo();
		Display.getDisplay(midlet).setCurrent(this);
		this.setCommandListener(midlet);
		loadSettings();
		images = new ImageStore();
		animCache = new AnimCache(this);

		mainMenu = new Menu(20,6);
		
		// introFirst is set by loadSettings only when the settings store held no record, so on a
		// first run the intro sits in slot 0 and FIRE on the default selection starts it;
		// keyPressed and startLevel depend on this slot order.
		if (introFirst) 
			mainMenu.setItem("Intro level", 0);
		else 
			mainMenu.setItem("Start game", 0);
		
		if (introFirst) 
			mainMenu.setItem("Start game", 1);
		else 
			mainMenu.setItem("Intro level", 1);
		
		mainMenu.setItem("Goto Mobile Space", 2);
		
		mainMenu.setItem("Help/About", 3);
		
		mainMenu.setItem("Options", 4);
		
		mainMenu.setItem("Exit", 5);

		confirmMenu = new Menu(30, 2);
		confirmMenu.setItem("YES", 0);
		confirmMenu.setItem("NO", 1);

		optionsMenu = new Menu(20, 2);
		if (soundOn)
			optionsMenu.setItem("Sound: on", 0);
		else
			optionsMenu.setItem("Sound: off", 0);
		optionsMenu.setItem("Return", 1);
		
		// Three entries exist, but maxLevel limits both how far DOWN can move and how many entries
		// paint draws.
		levelMenu = new Menu(20, 3);
		levelMenu.setItem("1: Alien attack!", 0);
		levelMenu.setItem("2: Uranium mine", 1);
		levelMenu.setItem("3: Enter the elk", 2);
				
		buildMessages();

		// LOADING is entered before the world exists, so setState requests full screen and a full
		// backdrop; world is still null here, which is why setState checks it.
		setState(LOADING);
		try {
			this.setFullScreenMode(true);
			// The world viewport is capped at 170x140 pixels; a smaller screen keeps its own size,
			// e.g. 128x160 gives 128x140.
			int height = getHeight() > 140 ? 140 : getHeight();
			int width = getWidth() > 170 ? 170 : getWidth();
			world = new LevelScreen(width, height, this);
		} catch (Exception e) {
			// If the level screen cannot be built, world is left null.
			world = null;
		}
		setState(STARTUP);
		redraw();
	}

	/**
	 * Runs on the loop thread after keyPressed sets loadPending. Credentials are reloaded only
	 * before the first game and only if one is missing; any exception while loading returns to the
	 * main menu instead of play.
	 */
	private void startLevel() {
		try {
			if (!this.inGame)
			    if (playerId == null || playerHash == null) {
			        loadPlayerInfo();
			    }
			this.world.loadLevel(levelFile);
			((Player2) world.player).restart();
			gameStarted = true;
			inGame = true;
			// After the intro has run once, slots 0 and 1 swap back so slot 0 starts the regular
			// game; introFirst is not written to storage.
			if (introFirst) {
				introFirst = false;
				mainMenu.setItem("Start game", 0);
				mainMenu.setItem("Intro level", 1);
			}
		} catch (Exception e) {
			setState(MAINMENU);
		}
	}

	/**
	 * Opens the store, creating it if absent; on first use it writes a default 8-byte record (byte
	 * 1 sound, byte 2 hints) and sets introFirst. Record 1 is then read back. Returns false and
	 * keeps the current fields if any store call throws.
	 */
	private boolean loadSettings() {
		try {
			saveStore = RecordStore.openRecordStore("IKFEP1", true);
			byte[] tmpData = new byte[8];
			tmpData[0] = 0;
			tmpData[1] = (byte) (soundOn ? 1 : 0);
			// Hints are stored as 2, not 1; readers only test for a value above zero, so either
			// means on.
			tmpData[2] = (byte) (hintsOn ? 2 : 0);
			for (int i = 3; i < 8; i++)
				tmpData[i] = 0;
			if (saveStore.getNumRecords() == 0) {
				saveStore.addRecord(tmpData, 0, 8);
				introFirst = true;
			}

			// RecordStore ids start at 1, so the first record ever added is record 1.
			byte[] data = saveStore.getRecord(1);
			data[0] = 0x02;
			soundOn = data[1] > 0;
			hintsOn = data[2] > 0;
			saveStore.closeRecordStore();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	} 

	/**
	 * Overwrites record 1 with the current sound and hint flags; bytes 3 to 7 stay zero by array
	 * default. The record must already exist, as loadSettings ensures; otherwise setRecord throws
	 * and false is returned.
	 */
	public final boolean saveSettings() {
		try {
			saveStore = RecordStore.openRecordStore("IKFEP1", true);

			byte[] tmpData = new byte[8];
			tmpData[0] = 0;
			tmpData[1] = (byte) (soundOn ? 1 : 0);
			tmpData[2] = (byte) (hintsOn ? 2 : 0);

			saveStore.setRecord(1, tmpData, 0, 8);
			saveStore.closeRecordStore();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Stores the state and runs side effects for the state entered; states other than MAINMENU and
	 * LOADING are only stored.
	 */
	public final void setState(int state) {
		this.state = state; 
		
		switch (this.state) {
			case MAINMENU: {
				// gameStarted limits this to leaving a game, so moving between menus never touches
				// the world or the ticker; the rebuilt ticker then opens with the latest score and
				// restarts at its first line.
				if (gameStarted) {
					world.stopMusic();
					buildMessages();
					gameStarted = false;
					messageIndex = 0;
					frameCounter = 0;
				}
				break;
			}
			case LOADING: {
				setFullScreenMode(true);
				needsBackdrop = true;	
				if (world!=null) world.stopMusic();
				break;
			}
			}
	}

	public final int getState() {
		return this.state;
	}

	/**
	 * serviceRepaints makes paint finish before returning, so the loop's frame timing includes
	 * drawing.
	 */
	public final void redraw() {
		repaint();
		serviceRepaints();
	}

	public final void refresh() {
		redraw();
	}
	
	/**
	 * Called once per loop frame in MAINMENU and OPTIONS. frameCounter climbs to 31, then resets,
	 * so each message shows for 31 frames, about 1.9 s at 60 ms. After the last message, hiscores
	 * are fetched on the loop thread, blocking frames until the reply; failures are ignored and
	 * the old hiscore lines stay.
	 */
	private void tickMessages() {
		frameCounter++;
		if (frameCounter > 30) { 
			frameCounter = 0; 
			if (messageIndex + 1 < messages.size()) {
				messageIndex++;
			} else {
				messageIndex = 0;
				    try {
                        fetchHiscores();
                    } catch (Exception e) {
                    }
				buildMessages();
			}
		}
	}
	
	/**
	 * Builds a new Vector and assigns the field only at the end, so paint sees the old list or the
	 * new one, never a partial one.
	 */
	private void buildMessages() {
		Vector messages = new Vector();
		if (inGame) {
			messages.addElement("Your latest score:");
			messages.addElement(((Player2)world.player).score + "");
		} else {
			messages.addElement("Intergalactic Kung Fu");
			messages.addElement("Episode 1");
			messages.addElement("Basic help: ");
			messages.addElement("Move and attack w D-pad");
			messages.addElement("Press (*) to pause");
			messages.addElement("Visit Mobile Space");
			messages.addElement("to see your hiscores");
			messages.addElement("and a lot more!");
		}
		
		// names[0] is only set by a successful fetch, so the hiscore block appears after the first
		// one; each entry adds a name line and a score line.
		if (names[0]!=null) {
			messages.addElement("Mobile Space Hiscores:");
			for (int i=0; i<10; i++) {
				if (names[i]!=null) messages.addElement(names[i]);
				if (scores[i]!=null) messages.addElement(scores[i]);
			}
		}
		
		messages.addElement("v1.1f");
		messages.addElement("(C) 2006 Example Studio");
		messages.addElement("www.studio.example");
		this.messages = messages;
	}

	/**
	 * Menu states react to game actions; INGAME also matches raw key codes first. Anything slow,
	 * such as level loading or score upload, is only flagged here and done by the run loop.
	 */
	public final void keyPressed(int k) {
		int ga;
		switch (getState()) {
		case MAINMENU:
	
			ga = this.getGameAction(k);
			switch (ga) {
			case DOWN:
				mainMenu.next();
				break;
			case UP:
				mainMenu.prev();
				break;
			case FIRE:
				// Slot meaning follows introFirst: on a first run slot 0 loads the intro at once,
				// otherwise it opens the level menu with the first level preset.
				switch (mainMenu.selected) {
					case 0: 
						levelFile = "1-1a.level";
						if (introFirst) {
							levelFile = "0-0.level";
							loadPending = true;
						} else	
							setState(LEVELMENU);
						break;
					case 1:
						levelFile = "0-0.level";
						if (introFirst)
							setState(LEVELMENU);
						else
							loadPending = true;
						break;
					case 2: 
						try {
							openAccountPage();
						} catch (Exception e) { }
						break; 
					case 3: 
						try {
							midlet.platformRequest("http://wap.studio.example/kfhelpmspace.htm");
						} catch (Exception e) { }
						break; 
					case 4:
						setState(OPTIONS);
						break;
					case 5:
						try {
							// Exit calls destroyApp, then the wrapper's notify; any exception is
							// ignored and the menu stays.
							midlet.destroyApp(false);
							WRAPPER.NOTIFY_DESTROYED_REPLACEMENT(midlet);
						} catch (Exception e) { }
						break;
				}
				break;
			}
			break;
			
		case CONFIRM:
	
			ga = this.getGameAction(k);
			switch (ga) {
			case DOWN:
				confirmMenu.next();
				break;
			case UP:
				confirmMenu.prev();
				break;
			case FIRE:
				switch (confirmMenu.selected) {
					case 0: 
						// YES requests the upload, which run performs later, then falls into NO's
						// return to the main menu.
						submitPending = true;
						// falls through
					case 1:
						setState(MAINMENU);
						break;
				}
				break;
			}
			break;
			
		case OPTIONS:
	
			ga = this.getGameAction(k);
			switch (ga) {
			case DOWN:
				optionsMenu.next();
				break;
			case UP:
				optionsMenu.prev();
				break;
			// RIGHT and LEFT set sound explicitly and FIRE toggles it; soundOn changes at once but
			// is written to storage only when Return is chosen.
			case RIGHT:
				switch (optionsMenu.selected) {
				case 0:
					soundOn = true;
					optionsMenu.items[0] = "Sound: on";
					break;
				}
				break;
			case LEFT:
				switch (optionsMenu.selected) {
				case 0:
					soundOn = false;
					optionsMenu.items[0] = "Sound: off";
					break;
				}
				break;			
			case FIRE:
				switch (optionsMenu.selected) {
				case 0:
					soundOn = !soundOn;
					if (soundOn) optionsMenu.items[0] = "Sound: on";
					else 		 optionsMenu.items[0] = "Sound: off";
					break;
				case 1:
					saveSettings();
					setState(MAINMENU);
					break;
				}
				break;
			}
			break;
			
		case LEVELMENU:
	
			ga = this.getGameAction(k);
			switch (ga) {
			case DOWN:
				// The selection can move down only while it is below maxLevel; with maxLevel 2 it
				// reaches the third entry, with 0 it stays on the first.
				if (maxLevel > levelMenu.selected)
					levelMenu.next();
				break;
			case UP:
				levelMenu.prev();
				break;
			case LEFT:
				break;
			case RIGHT:
				break;
			case FIRE:
				switch (levelMenu.selected) {
					case 0: 
						levelFile = "1-1a.level";	
						loadPending = true;
						break;
					case 1:
						levelFile = "1-2a.level";	
						loadPending = true;
						break;
					case 2:
						levelFile = "1-3a.level";	
						loadPending = true;
						break;
				}
				break;
			}
			break;			
			
		case STARTUP:
			setState(MAINMENU);
			break;
	
		case PAUSEMENU:
			// Key 0 asks the world to end the level and resumes so the world can act on it; key 7
			// runs the "next" script and stays paused, since the final else belongs to that if;
			// any other key resumes.
			if (k == KEY_NUM0)
			{
				world.levelEndRequested = true;
				setState(INGAME);
			} else
				
			if (k == KEY_NUM7)
				try {
					world.runScript("next");
				} catch (Exception e) { }
			else
			
			setState(INGAME);
			
			break;			
			
		case INGAME:
	
			// raw key codes equal to the game action values are accepted as well
			switch(k) {
			case UP:
			case KEY_NUM1:
			case KEY_NUM2:
			case KEY_NUM3: world.onKey(6); break;
			case KEY_STAR: {
				if (getState() == INGAME) {
					setState(PAUSEMENU);
					return;
				}			
			} break;
			case LEFT:
			case KEY_NUM4: world.onKey(0);   break;
			case RIGHT:
			case KEY_NUM6: world.onKey(1);	break;
			case DOWN:
			case KEY_NUM7:
			case KEY_NUM8:
			case KEY_NUM9: world.onKey(3);	break;
			case FIRE:
			case KEY_NUM5: world.onKey(4); break;
			default:
					ga = this.getGameAction(k);
					switch (ga) {
					case DOWN:
						world.onKey(3);
						break;
					case UP:
						world.onKey(6);
						break;
					case LEFT: 
						world.onKey(0);
						break;
					case RIGHT:
						world.onKey(1); 
						break;
					case FIRE:
						world.onKey(4); 
						break;
					}
				break;
			}
		
		}
	}
	
	/**
	 * Releases send their own codes (10 left, 9 right, 12 down) so the world can stop that motion;
	 * releasing up or fire sends nothing.
	 */
	public final void keyReleased(int k) {
		if (this.state == INGAME)
		{
			switch (k) {
			case LEFT:
			case KEY_NUM4: world.onKey(10); break;
			case RIGHT:
			case KEY_NUM6: world.onKey(9); break;
			case DOWN:
			case KEY_NUM7:
			case KEY_NUM8:
			case KEY_NUM9: world.onKey(12); break;
			default:
				int ga = this.getGameAction(k);
				switch (ga) {
				case DOWN:
					world.onKey(12);
					break;
				case LEFT: 
					world.onKey(10);
					break;
				case RIGHT:
					world.onKey(9); 
					break;
				}
			}
		}
	}

	/**
	 * Menu width comes from a fixed sample string, so the centred x does not depend on the item
	 * texts.
	 */
	private int getSampleWidth() {
		return font.stringWidth("bla bla bla blaa bla");
	}

	private int getMenuX() {
		return (getWidth() / 2 - getSampleWidth() / 2);
	}

	/**
	 * Centres a block five lines tall whatever the item count; e.g. font height 15 on a 200-pixel
	 * screen gives 100 - 37 = 63.
	 */
	private int getMenuY() {
		return (getHeight() / 2 - (5 * font.getHeight()) / 2);
	}

	/**
	 * Each menu state clears to the dark backdrop, draws its items and places an animated pointer
	 * from world.drawHudAnim 15 pixels left of the selected row and 3 pixels down.
	 */
	public final void paint(Graphics g) {
		int i;

		if (!ready)
			return;
		g.setFont(font);

		switch (getState()) {
		case MAINMENU: {
			g.setColor(0x1133);
			g.fillRect(0, 0, getWidth(), getHeight());
	        
            g.setColor(0x8800BB);
            g.drawString((String)messages.elementAt(messageIndex),3,3,Graphics.TOP|Graphics.LEFT);
            
			g.setColor(0xAABB);
			for (i = 0; i < mainMenu.itemCount; i++) {
				g.drawString(mainMenu.getItem(i), getMenuX(), getMenuY()
						+ i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
			world.drawHudAnim(g, 32, 0,
				getMenuX() - 15, getMenuY()
                + mainMenu.selected * font.getHeight() + 3);
			break;
		}
		
		case CONFIRM: {
			g.setColor(0x1133);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xAABB);
			g.drawString("Your score: "+((Player2)this.world.player).score, getWidth() / 2, getMenuY(),
					Graphics.BASELINE | Graphics.HCENTER);
			g.drawString("Submit to Mobile Space?", getWidth() / 2, getMenuY()+20,
					Graphics.BASELINE | Graphics.HCENTER);
			for (i = 0; i < confirmMenu.itemCount; i++) {
				g.drawString(confirmMenu.getItem(i), getWidth() / 2	- confirmMenu.spacing / 2, getMenuY() + 20*2
								+ i * font.getHeight(),
						Graphics.TOP | Graphics.LEFT);
			}
			world.drawHudAnim(g, 32, 0,
					getWidth() / 2 - confirmMenu.spacing / 2 - 15, getMenuY()
					+ 20*2 + confirmMenu.selected * font.getHeight() + 3);
			break;
		}		
		
		case OPTIONS: {
			g.setColor(0x1133);
			g.fillRect(0, 0, getWidth(), getHeight());
            
            g.setColor(0x8800BB);
            g.drawString((String)messages.elementAt(messageIndex),3,3,Graphics.TOP|Graphics.LEFT);
	                        
			g.setColor(0xAABB);
			for (i = 0; i < optionsMenu.itemCount; i++) {
				g.drawString(optionsMenu.getItem(i), getMenuX(), getMenuY() + i
						* font.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
			world.drawHudAnim(g, 32, 0, getMenuX() - 15, getMenuY()
					+ optionsMenu.selected * font.getHeight() + 3);
			break;
		}
		
		case LEVELMENU: {
			g.setColor(0x1133);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xAABB);
			g.drawString("Begin at...", getWidth() / 2, getMenuY(),
					Graphics.BASELINE | Graphics.HCENTER);
			
			for (i = 0; i < 3; i++) {
				// Only entries up to maxLevel are drawn, matching the DOWN limit in keyPressed.
				if ((i >= 0) && (i < maxLevel+1))
				g.drawString(levelMenu.getItem(i), getMenuX(), getMenuY() + 20
						+ i * font.getHeight(),
						Graphics.TOP | Graphics.LEFT);
			}
			world.drawHudAnim(g, 32, 0,
					getMenuX() - 15, getMenuY() + 20 
					+ levelMenu.selected * font.getHeight() + 3);
			
			break;
		}		
		
		case INGAME:
			// The full clear runs once after needsClear is set by hide or show; otherwise the
			// world redraws over the last frame.
			if (needsClear) {
				g.setColor(0);
				g.fillRect(0, 0, getWidth(), getHeight());
				needsClear = false;
			}
			world.render(g);
			break;
		case LOADING:
			g.setColor(0x1133);
			// The whole backdrop is filled once after entering LOADING; later frames refill only
			// the bottom 20-pixel strip, so the dots redraw without wiping the rest.
			if (needsBackdrop) {
				g.fillRect(0, 0, getWidth(), getHeight());
				needsBackdrop = false;
			} else {
				g.fillRect(0, getHeight() - 20, getWidth(), 20);
			}
			
			g.setColor(0x77CC);
			if (showLoadingText)
				g.drawString(loadingText,10, getHeight() - 30, Graphics.BASELINE | Graphics.LEFT);
			g.drawString("Loading ", getWidth() - 30, getHeight() - 10, Graphics.BASELINE | Graphics.RIGHT);
			for (i = 0; i < dotCount; i++)
				g.drawString(".", getWidth() - 30 + i * 3, getHeight() - 10, Graphics.BASELINE | Graphics.LEFT);
			// dotCount cycles 0 to 8: at 8 the test is true and it resets, so at most eight dots,
			// 3 pixels apart, are drawn.
			dotCount = (dotCount > 7) ? (0) : (dotCount + 1);
			break;
			
		case PAUSEMENU:
			// The pause text is drawn over the last frame without clearing it.
			g.setColor(0xFF5555);
			g.drawString("- PAUSED -", getWidth() / 2, getHeight() / 2 - 20,
					Graphics.BASELINE | Graphics.HCENTER);
			g.setColor(0xFF5555);
			g.drawString("Press a key to play", getWidth() / 2, getHeight() / 2,
					Graphics.BASELINE | Graphics.HCENTER);
			g.setColor(0xFF5555);
			g.drawString("Or press 0 to quit", getWidth() / 2, getHeight() / 2 + 20,
					Graphics.BASELINE | Graphics.HCENTER);
			
			break;
		case STARTUP:
			try {
				// The splash image is loaded once and kept in frontImage; a load failure is
				// printed and the screen left as it was.
				if (frontImage==null) frontImage = Image.createImage("/grafik/rilfront.png");
				int w = frontImage.getWidth();
				int h = frontImage.getHeight();
				g.setColor(0x1133);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.drawImage(frontImage, getWidth() / 2 - w / 2, getHeight() / 2 - h / 2, Graphics.TOP | Graphics.LEFT);
			} catch (Exception e) {
			    e.printStackTrace();
            }
			break;
		}
	}

	/**
	 * Hiding the screen during play forces the pause menu and stops music; needsClear makes the
	 * next INGAME paint clear the whole screen.
	 */
	public final void hideNotify() 
    {
		super.hideNotify();
        if ((state == INGAME) || (state == PAUSEMENU))
        {
            setState(PAUSEMENU);
            needsClear = true;
            world.stopMusic();
        }
	}

	/**
	 * Music restarts on return, but state stays PAUSEMENU until a key is pressed.
	 */
	public final void showNotify() 
    {
		super.showNotify();
		if ((state == INGAME) || (state == PAUSEMENU))
		{
			needsClear = true;
			world.restartMusic();
		}
	}

	/**
	 * Level loading and score upload happen here, on the loop thread, so the key event thread
	 * returns at once. While state is LOADING, no repaint or sleep is done here.
	 */
	final public void run() {
	while(true) {
		if (loadPending == true) {
			startLevel();
			loadPending = false;
		}
		if (submitPending == true) {
			// The flag is cleared before the upload, so a failed submit is not retried.
			submitPending = false;
			try {
				submitScore(((Player2)this.world.player).score);
			} catch (Exception e) {};
		}
		
		switch (state) {
		case MAINMENU: { tickMessages(); break; }
		case OPTIONS: 	{ tickMessages(); break; }
		case INGAME:	{ this.world.update();	
						 				
						 				break; }
		case LOADING:	{ if (needsInit) {
								  initMenus();
								  needsInit = false;}
								 
								  break; }
		default: 	break;                   		
		}
		if (state!=LOADING) {
			lastFrameTime = System.currentTimeMillis();
	
			redraw();
	
			// The 60 ms budget counts only redraw, since lastFrameTime is taken after update. If
			// drawing takes longer, sleepTime is negative, Thread.sleep throws
			// IllegalArgumentException, and the catch lets the next frame start at once.
			long sleepTime = 60 - System.currentTimeMillis() + lastFrameTime;
			try {
				Thread.sleep(sleepTime);
			} catch (Exception e) {
			}
			
		}
		
  		
  	}
	}
	
	/**
	 * Starting in LOADING makes the first loop pass call initMenus.
	 */
	private int state = LOADING;

	public LirMain midlet;

	/**
	 * The state values only need to be distinct, since they serve as switch labels in setState,
	 * keyPressed, paint and run.
	 */
	public static final int MAINMENU = 0;
	private static final int LOADING = 3;
	public static final int PAUSEMENU = 1;
	private static final int INGAME = 2;
	public static final int CONFIRM = 8;
	private static final int STARTUP = 7;
	private static final int OPTIONS = 4;
	public static final int LEVELMENU = 6;
	

	public ImageStore images;
	public AnimCache animCache;
    public boolean showLoadingText = false;


	public LevelScreen world;
	public boolean soundOn = true;
	// no damage is taken while set
	public boolean invincible = false;
	public boolean hintsOn = false;

	private boolean ready = true;
	public Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
			Font.SIZE_MEDIUM);

	public Menu mainMenu;
	public Menu optionsMenu;
	public Menu confirmMenu;
	public Menu levelMenu;

	/**
	 * Zero-based index of the last level menu entry that can be selected and drawn.
	 */
	public int maxLevel = 2;
	public String levelFile = "0-0.level";
	public boolean unusedFlag = false;
	public boolean needsClear = false;
	public boolean needsBackdrop = true;
	public boolean gameStarted = false;
	public boolean inGame = false;
	public boolean introFirst = false;
	public boolean submitPending = false;
	
	
	public int messageIndex = 0, frameCounter = 0;
	public Vector messages = new Vector();

	/**
	 * A fixed-size list of labels with a selection index; next and prev stop at the ends without
	 * wrapping. spacing is only read by the confirm screen layout.
	 */
	public static class Menu {
		public Menu(int spc, int cnt) {
			spacing = spc;
			itemCount = cnt;
			items = new String[itemCount];
		}

		public void setItem(String txt, int num) {
			items[num] = txt;
		}

		public String getItem(int num) {
			return items[num];
		}

		public void next() {
				if (selected + 1 < itemCount)
					selected++;
		}

		public void prev() {
			if (selected - 1 >= 0)
				selected--;
		}

		public int selected = 0;
		public int itemCount;
		public int spacing;
		public String[] items;
	}

	private boolean loadPending = false;

	public RecordStore saveStore;
	public int dotCount = 0;
	public String loadingText = " ";
	
	public Image frontImage;
	/**
	 * Static, so every GameScreen instance shares one frame timestamp.
	 */
	private static long lastFrameTime;

	
	/**
	 * Cleared after initMenus runs, so initialisation is not repeated on later LOADING states.
	 */
	public boolean needsInit = true;

	/**
	 * Sent both when fetching hiscores and when submitting a score.
	 */
	public String  gameId = "YOUR_GAME_ID";
	public String  playerId;
	public String  playerHash;

	/**
	 * Parallel ten-entry arrays of ready-to-show lines filled by fetchHiscores; a non-null
	 * names[0] tells buildMessages a fetch has succeeded.
	 */
	public String[] scores = new String[10];
	public String[] names = new String[10];
	

	/**
	 * Reads record 1 of the credentials store as text and returns the part before the first comma,
	 * e.g. "12, 34" gives "12". Returns null when there is no comma or any record store call
	 * fails, including a missing store, since it is opened without create.
	 */
	private static String readPlayerId() {
		String id;
		RecordStore recordStore = null;
		id = null;
		try {
			recordStore = RecordStore.openRecordStore("hovrauth", false);
			if (recordStore != null) {
				byte data[] = recordStore.getRecord(1);
				String auth = new String(data);
				int commaIndex = auth.indexOf(',');
				if (commaIndex >= 0) {
					id = auth.substring(0, commaIndex);
					return id;
				} else {
					return id;
				}
			}
		} catch (RecordStoreException ex) {
			return id;
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (RecordStoreException ignored) {
				}
			}
		}
		return id;
	}

	/**
	 * The hash starts two characters after the comma, skipping the comma and the one character
	 * after it; "12, 34" gives "34". Returns null when there is no comma or the store cannot be
	 * read.
	 */
	private static String readPlayerHash() {
		String hash;
		RecordStore recordStore = null;
		hash = null;
		try {
			recordStore = RecordStore.openRecordStore("hovrauth", false);
			if (recordStore != null) {
				byte data[] = recordStore.getRecord(1);
                String string = new String(data);
                int index = string.indexOf(',');
                if (index >= 0) {
                    hash = string.substring(index + 2, string.length());
                } else {
                    return null;
                }
			}
		} catch (RecordStoreException ex) {
			return hash;
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (RecordStoreException ignored) {
				}
			}
		}
		return hash;
	}

    private void loadPlayerInfo() {
        playerId = readPlayerId();
        playerHash = readPlayerHash();
    }

	/**
	 * Credentials are reloaded if either is missing, then the account page request, carrying both
	 * values, goes to the platform; failures are ignored.
	 */
	private void openAccountPage()
			throws MIDletStateChangeException {
        if (playerId==null || playerHash==null) loadPlayerInfo();
		try {
			midlet.platformRequest("http://hovr.com/Phone/index.asp?"+"sub_id="+playerId+"&hash="+playerHash);
		} catch (Exception e) {}
	}
	
	/**
	 * The reply is a run of tokens split by space, tab, CR or LF, read as ten name-score pairs;
	 * e.g. "ann 500\nbob 420" gives names[0] "#1) Name: ann" and scores[0] "#1) Score: 500". Once
	 * the text runs out, later entries get their prefix with empty text. A failed request returns
	 * null, so append throws and the arrays stay unchanged.
	 */
	private void fetchHiscores() throws IOException {
		String url = "http://hovr.com/Phone/topscores.asp";
		String body = "game_id=" + gameId;
		
				int i;
				StringBuffer buffer;
				String str;
				
                buffer = postRequest(url, body);
				
				// padding so the scanner can run past the last entry
				buffer.append("  kk  ");
				str = buffer.toString();
				int len = str.length();
				
				i = 0; int pos2, pos3, n;
				pos2 = 0;
				while (i<10) {
					pos3 = pos2;
					n=i+1;
					// get name
					while ((pos3<len)&&
						   (str.charAt(pos3)!='\n')&&
						   (str.charAt(pos3)!='\r')&&
						   (str.charAt(pos3)!='\t')&&
						   (str.charAt(pos3)!=' ' )) { pos3++; }
					names[i]= "#"+n+") Name: "+str.substring(pos2,pos3);
					// get score
					while (	(pos3<len)&&
						   ((str.charAt(pos3)=='\n')||
						   (str.charAt(pos3)=='\r')||
						   (str.charAt(pos3)=='\t')||
						   (str.charAt(pos3)==' ' ))) { pos3++; }
					// pos2 marks the token start after the whitespace skip, and pos3 scans to its
					// end; both stop at len, so substring never runs past the string.
					pos2 = pos3;
					while ((pos3<len)&&
						   (str.charAt(pos3)!='\n')&&
						   (str.charAt(pos3)!='\r')&&
						   (str.charAt(pos3)!='\t')&&
						   (str.charAt(pos3)!=' ' )) { pos3++; 	}
				
					scores[i]= "#"+n+") Score: "+str.substring(pos2,pos3);

					while (	(pos3<len)&&
						   ((str.charAt(pos3)=='\n')||
						   (str.charAt(pos3)=='\r')||
						   (str.charAt(pos3)=='\t')||
						   (str.charAt(pos3)==' ' ))) { pos3++; }
					pos2 = pos3;
					i++;
					
				
				}				
				
	}				

	
	/**
	 * Posts the game id, player id and score as a form; the reply, or null on failure, is only
	 * printed.
	 */
	private void submitScore(int score) throws IOException {
		
		String url = "http://hovr.com/Phone/submitscore.asp";
		String body = "gameID=" + gameId +
					  "&subid=" + playerId +
					  "&score=" + score;

        StringBuffer buffer = postRequest(url, body);
		System.out.println(buffer);

	}	
	
	/**
	 * Sends the body as a form POST on a read-write connection and reads the whole reply byte by
	 * byte, each byte cast to one char. Returns null for any status other than 200 or any
	 * exception; the connection and streams are closed in the finally block either way.
	 */
	private static StringBuffer postRequest(String url, String body) {
        StringBuffer buffer;
        HttpConnection hcon = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            hcon = (HttpConnection) Connector.open(url,
                        Connector.READ_WRITE);
            hcon.setRequestMethod(HttpConnection.POST);
            hcon.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            os = hcon.openOutputStream();
            os.write(body.getBytes());
            if (hcon.getResponseCode() == HttpConnection.HTTP_OK) {

                buffer = new StringBuffer();
                is = hcon.openInputStream();
                int chr;
                hcon.getLength();
                while ((chr = is.read()) != -1) {
                    buffer.append((char) chr);
                }
                return buffer;
            } else {
                System.out.println(hcon.getResponseCode() + ":"
                        + hcon.getResponseMessage());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (hcon != null) {
                try {
                    hcon.close();
                } catch (Exception ignored) {}
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {}
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {}
            }
        }
        return null;
    }
	
}
