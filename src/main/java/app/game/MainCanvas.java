/*
 * Runs the game's screens from one thread: run() loops forever, does a one-time setup while in the
 * booting state, then on each pass carries out any pending level load or score upload, does
 * per-state work and repaints about every 60 ms. keyPressed and keyReleased only change the state,
 * move menu cursors, set request flags or forward action codes to the LevelScene, so network and
 * loading work happens on the run thread. Settings live in one 8-byte record. Hiscores come from
 * an HTTP POST, are parsed into name and score lines, and are merged by buildTextLines into the
 * info lines that scroll at the top of the menus.
 */
package app.game;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import unnamed.GameCanvas2;
import unnamed.WRAPPER;

public final class MainCanvas extends GameCanvas implements Runnable {
    
    private boolean started = false;
    /**
     * Starts at 3 (booting) so that the first pass of run() does the setup; the codes used are 0
     * menu, 1 paused, 2 game, 3 booting, 4 options, 7 splash and 8 submit.
     */
    private int state = 3;
    
    public ImageStore images;
    public AnimationLoader animLoader;
    
    /**
     * paint draws only while this is set, and nothing in this class clears it.
     */
    private boolean firstPaint = true;
    
    // common font
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    
    LevelScene view;
    private LirMain midlet;
    
    boolean soundOn = true;
    private boolean fastMode = false;
    private Menu mainMenu;
    private Menu optionsMenu;
    private Menu submitMenu;
    /**
     * Overwritten by the main menu's first two items just before loadRequested is set.
     */
    private String levelFile = "0-0.level";
    
    boolean redrawPending = false;
    /**
     * Set by hideNotify and showNotify during play or pause; the game-state paint fills the screen
     * black once and resets it.
     */
    boolean needsClear = false;
    /**
     * The booting screen fills the whole screen once, then repaints only the bottom 20-pixel strip
     * behind the loading text.
     */
    private boolean fullRedraw = true;
    /**
     * Lets setState(0) stop the music and rebuild the info lines only once per return from a
     * loaded level.
     */
    private boolean gameStarted = false;
    /**
     * Once set, the info lines start with the latest score instead of the help text, and run() no
     * longer fetches credentials before a load.
     */
    private boolean levelLoaded = false;
    /**
     * Set when the settings store had no record; it swaps the first two main-menu entries and the
     * level each one loads, and it is cleared after the first successful load.
     */
    private boolean firstRun = false;
    private boolean submitRequested = false;
    /**
     * Index into helpLines of the line drawn at the top of the menu and options screens.
     */
    private int scrollIndex = 0;
    private int frameCounter = 0;
    /**
     * Always replaced as a whole by buildTextLines rather than changed in place, so paint never
     * reads a half-built list.
     */
    private Vector helpLines = new Vector();
    
    /**
     * Set by the menu key handler and consumed by run(), so loadLevel runs on the run thread
     * rather than inside keyPressed.
     */
    private boolean loadRequested = false;
    
    private RecordStore recordStore;
    /**
     * Cycles 0 to 8 on each booting paint, giving up to eight dots spaced 3 pixels apart.
     */
    private int loadingDots = 0;
    
    private String separator = " ";
    private Image splashImage;

    /**
     * Taken just before each repaint so the loop can sleep for what is left of a 60 ms frame.
     */
    private static long lastFrameTime;
    
    // startup
    private boolean initPending = true;
    
    /**
     * Sent as game_id in the hiscore query and as gameID in the score upload.
     */
    private String gameId = "YOUR_GAME_ID";
    /**
     * Filled together with hash by fetchCredentials; a null in either one triggers a refetch
     * before the menu link and before the first level load.
     */
    private String subId;
    private String hash;
    
    // hiscore lines from the score server
    private String[] scoreLines = new String[10];
    /**
     * Ten entries, where index j holds rank j+1; both arrays stay null until the first hiscore
     * parse, and buildTextLines adds the hiscore section only once nameLines[0] is set.
     */
    private String[] nameLines = new String[10];
    
    // scrolls the info line and reloads the hiscores after each full cycle
    private void updateScroll() {
        frameCounter++;
        if (frameCounter > 30) {
            frameCounter = 0;
            if (scrollIndex + 1 < helpLines.size()) {
                scrollIndex++;
            } else {
                scrollIndex = 0;
                    // load hiscores as string
                    try {
						// If postRequest returns null, append throws a NullPointerException, which
						// the empty catch swallows, leaving the previous hiscore arrays unchanged.
						String resStr = MainCanvas.postRequest("http://scores.example/Phone/topscores.asp",
								"game_id=" + this.gameId).append("  kk  ")
								.toString();
						int resLength = resStr.length();
						int counter = 0;
						int i = 0;

						// The reply is read as whitespace-separated tokens taken in pairs, name
						// then score: pair j uses tokens 2j and 2j+1. Once the text runs out,
						// every scan stops at resLength and i equals counter, so substring yields
						// an empty string and the remaining entries hold only their label, such as
						// "#7) Name: ".
						for (int j = 0; j < 10; j++) {
							// add player & score name line
							int rank = j + 1;

							while (counter < resLength
									&& !(resStr.charAt(counter) == '\n')
									&& !(resStr.charAt(counter) == '\r')
									&& !(resStr.charAt(counter) == '\t')
									&& !(resStr.charAt(counter) == ' ')) {
								counter++;
							}

							nameLines[j] = "#" + rank + ") Name: "
									+ resStr.substring(i, counter);
							// skip whitespace
							while (counter < resLength
									&& ((resStr.charAt(counter) == '\n')
									|| (resStr.charAt(counter) == '\r')
									|| (resStr.charAt(counter) == '\t')
									|| (resStr.charAt(counter) == ' '))) {
								counter++;
							}

							// Marks where the next token starts, now that the whitespace after the
							// name has been skipped.
							i = counter;// new start
							while (counter < resLength
									&& !(resStr.charAt(counter) == '\n')
									&& !(resStr.charAt(counter) == '\r')
									&& !(resStr.charAt(counter) == '\t')
									&& !(resStr.charAt(counter) == ' ')) {
								counter++;
							}

							scoreLines[j] = "#" + rank + ") Score: "
									+ resStr.substring(i, counter);
							// skip whitespace
							while (counter < resLength
									&& ((resStr.charAt(counter) == '\n')
									|| (resStr.charAt(counter) == '\r')
									|| (resStr.charAt(counter) == '\t')
									|| (resStr.charAt(counter) == ' '))) {
								counter++;
							}
							i = counter;// new start
						}
					} catch (Exception es) {
					}
                
				// rebuild the info lines
                    this.buildTextLines();
                }
            }
        }   

    /**
     * Builds a fresh list and publishes it in one assignment at the end. The list holds the latest
     * score if a level has been loaded, or else the help text, then the hiscore section when one
     * has been fetched, then three fixed footer lines. The cast of view.player assumes a loaded
     * level, which levelLoaded guarantees, since run() sets it only after loadLevel returns.
     */
    private void buildTextLines() {
    	Vector tmpLines = new Vector();
        if (levelLoaded) {
        	tmpLines.addElement("Your latest score:");
	        tmpLines.addElement(((GoodGuy)view.player).score+"");
        }
        else {
        	tmpLines.addElement("Intergalactic Kung Fu");
        	tmpLines.addElement("Episode 1");
        	tmpLines.addElement("Basic help: ");
        	tmpLines.addElement("Move and attack w D-pad");
        	tmpLines.addElement("Press (*) to pause");
        	tmpLines.addElement("Visit Mobile Space");
        	tmpLines.addElement("to see your hiscores");
        	tmpLines.addElement("and a lot more!");
        	
        }
        // names and scores from the score server
        if (nameLines[0] != null) {
        	tmpLines.addElement("Mobile Space Hiscores:");        	
        	for (int j = 0; j<10; j++) {
        		// The null checks skip entries no parse has filled yet.
        		if (nameLines[j] != null) {
        			tmpLines.addElement(nameLines[j]);
        		}
        		if (scoreLines[j] != null) {
        			tmpLines.addElement(scoreLines[j]);
        		}
        	}
        }

        tmpLines.addElement("v1.0f");
    	tmpLines.addElement("(C) 2006 Pebble Works");
    	tmpLines.addElement("www.pebbleworks.example");
    	helpLines = tmpLines;
    };
    
    public MainCanvas(LirMain aMidlet) {
        // Passing false keeps the normal key event calls, which this class depends on for
        // keyPressed and keyReleased.
        super(false);
        midlet = aMidlet;
    }
    
    /**
     * Record layout: byte 1 is sound (1 or 0), byte 2 is fast mode (2 or 0), and the other bytes
     * are zero. If the store is empty, the current field values are written as defaults and
     * firstRun is set. Record 1 is then read back, since the first record added to an RMS store
     * gets ID 1. Any exception returns false and leaves soundOn and fastMode as they were.
     */
    private boolean loadSettings() {
        try {
            recordStore = RecordStore.openRecordStore("IKFEP1", true);
            byte[] rec = new byte[8];
            rec[0] = (byte)0;
            rec[1] = (byte)(soundOn ? 1 : 0);
            rec[2] = (byte)(fastMode ? 2 : 0);
            for (int i = 3; i < 8; i++) rec[i] = (byte)0;
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(rec, 0, rec.length);
                // conclude, as no record existed, that this is first run
                firstRun = true;
            }
            // and then load from record store
            byte[] dest = recordStore.getRecord(1);
            dest[0] = (byte)7;
            // Any positive byte counts as on, so a stored fast-mode value of 2 reads back as true.
            soundOn = dest[1] > 0 ? true : false;
            fastMode = dest[2] > 0 ? true : false;
            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception e) {
        }
        return false;
    }
    
    /**
     * Overwrites record 1 with the same layout as loadSettings; if that record does not exist,
     * setRecord throws, and the catch returns false.
     */
    boolean saveSettings() {
        try {
            recordStore = RecordStore.openRecordStore("IKFEP1", true);
            byte[] rec = new byte[8];
            rec[0] = (byte)0;
            rec[1] = (byte)(soundOn ? 1 : 0);
            rec[2] = (byte)(fastMode ? 2 : 0);
            recordStore.setRecord(1, rec, 0, rec.length);
            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception e) {
        }
        return false;
    }
    
    /**
     * Assigns the new state first, then runs the side effects that go with entering it; states
     * without a case only change the value.
     */
    void setState(int s) {
        state = s;
        switch (state) {
            case 0: // main menu:
            	// The gameStarted check makes this teardown run only when coming back from a
            	// loaded level; it stops the music, rebuilds the info lines so the new score is
            	// shown, and restarts the scroll from the first line.
            	if (gameStarted) {
            		view.stopMusic();
            		this.buildTextLines();
            		gameStarted = false;
            		scrollIndex = 0;
            		frameCounter = 0;
            	}
                break;
            case 1: // paused
                break;
            case 2: // game:
                break;
            case 3: // booting
            	setFullScreenMode(true);
                fullRedraw = true;
                // view is still null during the first setup, so music is stopped only once a
                // LevelScene exists.
                if (view != null)
                	view.stopMusic();
                break;
            case 4: // settings:
                break;
            case 7: // splash:
                break;
            case 8: // submit:
                break;
        }
    }
    
    int getState() { return state; }
    
    /**
     * serviceRepaints blocks until paint has run, so the screen is updated before this returns.
     */
    void refreshScreen() {
        this.repaint();
        this.serviceRepaints();
    }
    
    /**
     * Dispatches on the current state. The menus use game actions to move the cursor or select an
     * item. In the game state, keys become the numeric action codes that LevelScene.onKeyPressed
     * expects. Pause and splash resume or leave on any key.
     */
    public final void keyPressed(int keyCode) {
        int gameAction;
        
        switch (state) {
            case 0: // main menu:
                switch (getGameAction(keyCode)) {
	                case DOWN:
	                    mainMenu.moveDown();
	                    return;
	                case FIRE:
	                    switch (mainMenu.cursor) {
	                        // The two entries swap labels while firstRun is set, so the level
	                        // chosen here swaps too: normally item 0 is "Start game" and loads
	                        // 1-1a, but on a first run item 0 reads "Intro level" and loads 0-0.
	                        case 0:
	                            levelFile = "1-1a.level";
	                            if (firstRun) levelFile = "0-0.level";
	                            loadRequested = true;
	                            break;
	                        case 1:
	                            levelFile = "0-0.level";
	                            if (firstRun) levelFile = "1-1a.level";
	                            loadRequested = true;
	                            break;
	                            
	                        case 2: //Link to Mobile Space
	                            try {
	                            	// fetch sub_id & hash if missing
	                            	if (this.subId == null || this.hash == null)
	                            		fetchCredentials();
	                            	
	                                midlet.platformRequest("http://scores.example/Phone/index.asp?sub_id=" + this.subId + "&hash=" + this.hash);
	                                
	                            } catch (Exception ex) { }
	                            break;
	                        case 3: //link to helppage
	                            try {
	                                midlet.platformRequest("http://wap.pebbleworks.example/kfhelpmspace.htm");
	                            } catch (Exception ex) { }
	                            break;
	                        
	                        case 4:
	                            setState(4); // options
	                            break;
	                            
	                        case 5:
	                            // The current midlet is destroyed before WRAPPER.launch is called
	                            // on it; any exception is ignored and the menu stays up.
	                            try {
	                                midlet.destroyApp(false);
	                                WRAPPER.launch(midlet);
	                            } catch (Exception ex) { }
	                            break;
	                    }
	                    return;
	                    
	                case UP:
	                    mainMenu.moveUp();
	                    return;
                }
                break;
            case 1: // paused
            	// Any key resumes the game, and 0 also sets the view's restartRequested flag
            	// first.
            	if (keyCode == '0') {
            		view.restartRequested = true;
            		setState(2); // continue
            	} 
            	else {
            		setState(2); // continue
            	}
                return;
                
            case 2: // game:
                // raw key codes first, then the game actions of other keys
                switch (keyCode) {
                    case UP:
                    case ('1'):
                    case ('2'):
                    case ('3'):
                        gameAction = 6;
                        break;
                    case LEFT:
                    case ('4'):
                        gameAction = 0;
                        break;
                    case RIGHT:
                    case ('6'):
                        gameAction = 1;
                        break;
                    case DOWN:
                    case ('7'):
                    case ('8'):
                    case ('9'):
                        gameAction = 3;
                        break;
                    case FIRE:
                    case ('5'):
                        gameAction = 4;
                        break;
                    case ('*'):
                        if (state == 2) {
                            setState(1);
                        }
                        return;
                    default:
                        switch (getGameAction(keyCode)) {
                            case UP:
                                gameAction = 6;
                                break;
                            case LEFT:
                                gameAction = 0;
                                break;
                            case RIGHT:
                                gameAction = 1;
                                break;
                            case DOWN:
                                gameAction = 3;
                                break;
                            case FIRE:
                                gameAction = 4;
                                break;
                            default:
                                return;
                        }
                        break;
                }
                view.onKeyPressed(gameAction);
                break;
                
            case 4: // options
                switch (getGameAction(keyCode)) {
	                case FIRE:
	                    switch(optionsMenu.cursor) {
	                        case 0: // sound button
	                            // Sound changes are held in memory and written to the record store
	                            // only when Return is chosen.
	                            soundOn = !soundOn;
	                            if (soundOn) optionsMenu.items[0] = "Sound: on";
	                            else optionsMenu.items[0] = "Sound: off";
	                            break;
	                        case 1: // return
	                            this.saveSettings();
	                            setState(0); // return to menu
	                            break;
	                    }
	                    return;
	                    
	                case LEFT:
	                    // LEFT and RIGHT on the sound row force sound off or on instead of
	                    // toggling it.
	                    switch(optionsMenu.cursor) {
	                        case 0: // sound button
	                            soundOn = false;
	                            optionsMenu.items[0] = "Sound: off";
	                            break;
	                    }
	                    return;
	                
	                case RIGHT:
	                    switch(optionsMenu.cursor) {
	                        case 0: // sound button
	                            soundOn = true;
	                            optionsMenu.items[0] = "Sound: on";
	                            break;
	                    }
	                    return;
	                    
	                case UP:
	                    optionsMenu.moveUp();
	                    return;
	                
	                case DOWN:
	                    optionsMenu.moveDown();
	                    return;
                }
                break;
                
            case 7: // Splash
                setState(0); // from splash to mainmenu
                break;
                
            case 8: // submit score
                switch (getGameAction(keyCode)) {
	                case FIRE:
	                    switch(submitMenu.cursor) {
	                        case 0: // yes
	                        	// Only sets a flag; run() sends the score on its next pass. The
	                        	// state change after it rebuilds the info lines if a level had
	                        	// been started.
	                        	submitRequested = true;
	                        	setState(0);
	                            break;
	                        
	                        case 1: // no
	                            setState(0); // return to menu
	                            break;
	                    }
	                    return;
	                    
	                case UP:
	                    submitMenu.moveUp();
	                    return;
	                
	                case DOWN:
	                    submitMenu.moveDown();
	                    return;
                }
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Sends release codes (10 for left, 9 for right, 12 for down) through the same onKeyPressed
     * call as presses; releases of up, fire and any other key return without sending anything.
     */
    public final void keyReleased(int keyCode) {
        if (state != 2) return;
        
        // release commands for the movement keys
        int gameAction;
        switch (keyCode) {
            case LEFT:
            case ('4'):
                gameAction = 10;
                break;
            case RIGHT:
            case ('6'):
                gameAction = 9;
                break;
            case DOWN:
            case ('7'):
            case ('8'):
            case ('9'):
                gameAction = 12;
                break;
            default:
                switch (getGameAction(keyCode)) {
                    case LEFT:
                        gameAction = 10;
                        break;
                    case RIGHT:
                        gameAction = 9;
                        break;
                    case DOWN:
                        gameAction = 12;
                        break;
                    default:
                        return;
                }
                break;
        }
        view.onKeyPressed(gameAction);
    }
    
    /**
     * Left edge at which a 20-character reference string would be centered; menu items are drawn
     * left-aligned from this x.
     */
    private int centerX() { return getWidth()/2-font.stringWidth("bla bla bla blaa bla")/2; }
    /**
     * Top edge that centers a block of five font lines; with a height of 208 and a font height of
     * 16 this gives 104 - 40 = 64.
     */
    private int centerY() { return getHeight()/2-5*font.getHeight()/2; }
    
    /**
     * Draws the screen for the current state. The menu, options and submit screens draw their
     * cursor with the view's drawAnimAbs, so they need the LevelScene to have been created. Anchor
     * 20 is Graphics.TOP|LEFT.
     */
    public final void paint(Graphics g) {
        if (!firstPaint) return;
        
        g.setFont(font);
        
        switch (state) {
            case 0: // main menu
                g.setColor(0x1133);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0x8800BB);
                g.drawString((String)helpLines.elementAt(scrollIndex), 3, 3, 20);
                g.setColor(0xAABB);
                for (int i = 0; i < mainMenu.capacity; i++) {
                    g.drawString(mainMenu.items[i], centerX(), centerY()+i*font.getHeight(), 20);
                }
                // The cursor is placed 15 pixels left of the items, on the row of the selected
                // entry, 3 pixels down.
                view.drawAnimAbs(g, 32, 0, centerX()-15, centerY()+mainMenu.cursor*font.getHeight()+3);
                break;
            case 1: // paused
                g.setColor(0xFF5555);
                g.drawString("- PAUSED -", getWidth()/2, getHeight()/2 - 20, Graphics.BASELINE|Graphics.HCENTER);
                g.setColor(0xFF5555);
                g.drawString("Press a key to play", getWidth()/2, getHeight()/2, Graphics.BASELINE|Graphics.HCENTER);
                g.setColor(0xFF5555);
                g.drawString("Or press 0 to quit", getWidth()/2, getHeight()/2+20, Graphics.BASELINE|Graphics.HCENTER);
                break;
            case 2: // game
                // clear the whole screen once after being hidden
                if (needsClear) {
                    g.setColor(0);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    needsClear = false;
                }
                view.paint(g);
                break;
                
            case 3: // booting
                g.setColor(0x1133);
                if (fullRedraw) {
                    g.fillRect(0, 0, getWidth(), getHeight());
                    fullRedraw = false;
                }
                else {
                    g.fillRect(0, getHeight()-20, getWidth(), 20);
                }
                g.setColor(0x77CC);
                g.drawString("Loading ", getWidth()-30, getHeight()-10, Graphics.BASELINE|Graphics.RIGHT);
                for (int i = 0; i < loadingDots; i++) {
                    g.drawString(".", getWidth()-30+i*3, getHeight()-10, Graphics.BASELINE|Graphics.LEFT);
                }
                // After 8 the count wraps to 0, so the dots grow from none to eight and start
                // over.
                loadingDots = (loadingDots > 7 ? 0 : loadingDots+1);
                break;
                
            case 4: // options
                g.setColor(0x1133);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0x8800BB);
                g.drawString((String)helpLines.elementAt(scrollIndex), 3, 3, 20);
                g.setColor(0xAABB);
                for (int i = 0; i < optionsMenu.capacity; i++) {
                    g.drawString(optionsMenu.items[i], centerX(), centerY()+i*font.getHeight(), 20);
                }
                view.drawAnimAbs(g, 32, 0, centerX()-15, centerY()+optionsMenu.cursor*font.getHeight()+3);
                break;
            case 7: // splash
                try {
                    // The splash image is loaded on the first splash paint and then reused; if
                    // loading or drawing throws, the catch leaves whatever was already drawn.
                    if (splashImage == null) {
                        splashImage = Image.createImage("/grafik/rilfront.png");
                    }
                    
                    int w = splashImage.getWidth();
                    int h = splashImage.getHeight();
                    
                    g.setColor(0x1133);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.drawImage(splashImage, getWidth()/2-w/2, getHeight()/2-h/2, 20);
                }
                catch (Exception e) { }
                break;
                
            case 8: // submit score
                g.setColor(0x1133);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0xAABB);
                g.drawString("Your score: "+((GoodGuy)view.player).score, getWidth()/2, centerY(), Graphics.BASELINE|Graphics.HCENTER);
                g.drawString("Submit to Mobile Space?", getWidth()/2, centerY()+20, Graphics.BASELINE|Graphics.HCENTER);
                for (int i = 0; i < submitMenu.capacity; i++) {
                    // Items are placed at half the screen width minus half of submitMenu.rows, and
                    // the cursor 15 pixels further left.
                    g.drawString(submitMenu.items[i], getWidth()/2 - submitMenu.rows/2, centerY()+40+i*font.getHeight(), 20);
                }
                view.drawAnimAbs(g, 32, 0, getWidth()/2 - submitMenu.rows/2 - 15, centerY()+40+submitMenu.cursor*font.getHeight()+3);
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Hiding the canvas during play or pause always leaves the game paused with its music stopped,
     * and the next game paint clears the screen.
     */
    protected final void hideNotify() {
        super.hideNotify();
        if (state == 2 || state == 1) {
            setState(1);
            needsClear = true;
            view.stopMusic();
        }
    }
    
    /**
     * Music restarts, but the state stays paused, so the player resumes with a key press.
     */
    protected final void showNotify() {
        super.showNotify();
        if (state == 2 || state == 1) {
            needsClear = true;
            view.replayMusic();
        }
    }
    
    /**
     * Each pass does, in order: a pending level load, a pending score upload, the per-state work,
     * then a repaint and a sleep. The booting state skips the repaint and sleep, so setup ends by
     * switching to the splash state and painting it directly.
     */
    public final void run() {
        while (true) {
            if (this.loadRequested) {
                try {
                	// Credentials are fetched again before loads only until the first level has
                	// loaded.
                	if (!levelLoaded &&
                		(this.subId == null || this.hash == null))
                		this.fetchCredentials();
                	
                    this.view.loadLevel(levelFile);
                    ((GoodGuy)view.player).resetState();
                    gameStarted = true;
                    levelLoaded = true;
                    // After the first successful load the first two menu entries go back to their
                    // normal order, and clearing firstRun keeps keyPressed's level choice in step
                    // with the new labels.
                    if (firstRun) {
                        firstRun = false;
                        mainMenu.setItem("Start game", 0);
                        mainMenu.setItem("Intro level", 1);
                    }
                }
                catch (Exception e) {
                    setState(0);
                }
                
                // Cleared whether or not the load worked, so a failed load is not retried each
                // frame.
                loadRequested = false;
            }
            
            if (this.submitRequested) {
            	// Cleared before sending, so a failing upload is tried only once per request.
            	submitRequested = false;
            	// send the latest score to the score server
            	try {
            		int hiscore = ((GoodGuy)this.view.player).score;
            		String url = "http://scores.example/Phone/submitscore.asp";
            		String params = "gameID=" + this.gameId + "&subid=" + this.subId + "&score=" + hiscore;
            		// postRequest returns null on failure, and println then prints "null".
            		System.out.println(MainCanvas.postRequest(url, params));
            	} catch (Exception e) {}
            }
               

            switch (state) {
                case 0: // help/menu screen
                    updateScroll();
                    break;
                case 2: // game
                    this.view.update();
                    break;
                case 3: // booting
                    // Setup order matters: settings are loaded before the menus are built, because
                    // firstRun and soundOn decide the labels. The info lines are built after the
                    // menus, and the LevelScene is created in full-screen mode with its size
                    // capped at 170 by 140. For example, a 240x320 screen gets a 170x140 scene and
                    // a 128x128 screen keeps 128x128. If the constructor throws, view stays null.
                    if (initPending) {
                    	// fetch sub_id & hash
                    	this.fetchCredentials();
                    	
                        Display.getDisplay(midlet).setCurrent(this);
                        
                        this.setCommandListener(midlet);
                        
                        // init
                        loadSettings();
                        images = new ImageStore();
                        animLoader = new AnimationLoader(this);
                        
                        // can setup menus
                        mainMenu = new Menu(20, 6);
                        if (firstRun) {
                            mainMenu.setItem("Intro level", 0);
                            mainMenu.setItem("Start game", 1);
                        }
                        else {
                            mainMenu.setItem("Start game", 0);
                            mainMenu.setItem("Intro level", 1);
                        }
                        
                        mainMenu.setItem("Goto Mobile Space", 2);
                        mainMenu.setItem("Help/About", 3);
                        mainMenu.setItem("Options", 4);
                        mainMenu.setItem("Exit", 5);
                        
                        submitMenu = new Menu(30, 2);
                        submitMenu.setItem("YES", 0);
                        submitMenu.setItem("NO", 1);
                        
                        optionsMenu = new Menu(20, 2);
                        if (soundOn) optionsMenu.setItem("Sound: on", 0);
                        else optionsMenu.setItem("Sound: off", 0);
                        optionsMenu.setItem("Return", 1);
                      
                        // build the info lines
                        this.buildTextLines();
                        setState(3);
                        
                        try {
                            setFullScreenMode(true);
                            // limit render size
                            int max_h = (this.getHeight() > 140) ? 140 : this.getHeight();
                            int max_w = (this.getWidth() > 170) ? 170 : this.getWidth();
                            view = new LevelScene(max_w, max_h, this);
                        }
                        catch (Exception e) {
                            view = null;
                        }
                        
                        // Switches to the splash screen and paints it at once; initPending is
                        // cleared last, so this block runs only once.
                        setState(7); // splash
                        this.refreshScreen();
                        initPending = false;
                    }
                    break;
                case 4: // options
                    updateScroll();
                    break;
            }
            
            // The timestamp is taken after the state work, so only repaint and serviceRepaints
            // count toward the 60 ms. If painting takes 15 ms, the thread sleeps 45 ms; if it
            // takes 70 ms, the argument is -10, sleep throws IllegalArgumentException, and the
            // catch lets the next frame start at once.
            if (state != 3) {
                lastFrameTime = System.currentTimeMillis();
                repaint();
                serviceRepaints();
                try {
                    Thread.sleep(60L-System.currentTimeMillis()+lastFrameTime);
                }
                catch (Exception e) {
                }
            }
        }
    }
    
    // fetch sub_id and hash from the stored user config
    private void fetchCredentials() {
    	// Both values come from GameCanvas2's readUsername and readPassword and may be null.
    	this.subId = GameCanvas2.readUsername();
    	this.hash = GameCanvas2.readPassword();
    }
    
    /**
     * Sends bodyParams as a form-encoded POST. getResponseCode makes the request go out. On HTTP
     * 200 the body is read byte by byte, each byte appended as one char, so bytes map straight to
     * chars without charset decoding. Any other status prints the code and message and returns
     * null, as does any exception. The finally block closes the connection and both streams on
     * every path.
     */
    private static StringBuffer postRequest(String url, String bodyParams) {
    	HttpConnection conn = null;
    	InputStream in = null;
    	OutputStream os = null;
    	StringBuffer resultBuffer = null;

    	try {
    		// create connection
    		conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
    		// set POST method
    		conn.setRequestMethod(HttpConnection.POST);
    		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    		// get OutputStream
    		os = conn.openOutputStream();
    		// write body params
    		os.write(bodyParams.getBytes());

    		// opens the connection and request for response
    		if (conn.getResponseCode() == HttpConnection.HTTP_OK) {

    			in = conn.openInputStream();
    			int len = (int) conn.getLength();
    			int read = -1;
    			resultBuffer = new StringBuffer();

    			while ((read = in.read()) != -1) {
    				resultBuffer.append((char) read);
    			}
    		} else {
    			System.out.println(conn.getResponseCode() + ":"
    					+ conn.getResponseMessage());
    		}
    	} catch (Exception e) {

    		if (conn != null) {
    			try {
    				conn.close();
    			} catch (Exception e1) {
    			}
    		}

    		if (os != null) {
    			try {
    				os.close();
    			} catch (Exception e1) {
    			}
    		}

    		if (in != null) {
    			try {
    				in.close();
    			} catch (Exception e1) {
    			}
    		}

    		return null;
    	} finally {
    		if (conn != null) {
    			try {
    				conn.close();
    			} catch (Exception e1) {
    			}
    		}

    		if (os != null) {
    			try {
    				os.close();
    			} catch (Exception e1) {
    			}
    		}

    		if (in != null) {
    			try {
    				in.close();
    			} catch (Exception e1) {
    			}
    		}
    	}

    	return resultBuffer;
        }
    }
