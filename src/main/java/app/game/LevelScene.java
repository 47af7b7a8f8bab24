/*
 * Runs one level of a side-scrolling game. loadLevel opens a level script through ScriptReader,
 * and parseLevel turns its commands into actors, messages, music, camera moves and timed events,
 * then readGrid is handed the scene for the map section. On each tick, update turns key state
 * changes into player commands, updates actors, steps the scripted event and handles the goal,
 * restart and level-clear transitions. paint moves the camera, then draws the background, tiles,
 * sprites, effects, HUD and message box into an offscreen buffer centred on the canvas. The
 * constructor stores the scene in Actor.level, and paint and the tile checks index tileMap, so a
 * level must be loaded before they run.
 */
package app.game;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class LevelScene {

	/**
	 * Live actors, player included. addActor inserts at index 0, so the player, added first in
	 * loadLevel, ends up as the last element.
	 */
	public Vector actors;
	/**
	 * Drawn before the player and the actors.
	 */
	private Vector backgroundSprites;
	/**
	 * Drawn after the actors, over everything except effects and the HUD.
	 */
	private Vector foregroundSprites;
	/**
	 * Frames from stuff.anims, indexed by the animation numbers passed to drawAnim and
	 * drawAnimAbs.
	 */
	private Frame[] animations;
	private Image animSheet;
	private Image tileSheet;
	/**
	 * Indexed [row][column]. A value above 300 means tile (value - 300) drawn mirrored, and 0 is
	 * left empty.
	 */
	int[][] tileMap;
	/**
	 * Gates both tile drawing and tile collision. This class only ever sets it to true.
	 */
	private boolean tileCollision;
	/**
	 * Indexed by tile number with the 300 mirror offset removed. A true entry blocks sideways
	 * movement and falls.
	 */
	private static boolean solidTiles[] = {
		false, true, false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false, true, false, false, true, false,
		false, true, true, true, false, false, false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, true, false, false, true, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false, false, false
	};
	/**
	 * Tiles that are not in solidTiles but still stop a fall in moveAndCollide's downward case.
	 */
	private static boolean passableTiles[] = {
		false, false, false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, true, true, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false, false, false, false
	};

	/**
	 * x is the column and y the row. Mirrored tiles count as their base tile, so 301 reads
	 * solidTiles[1], which is true.
	 */
	private boolean isSolid(int x, int y) {
		int v = tileMap[y][x];
		if (v > 300) {
			v -= 300;
		}
		if (solidTiles[v] == true) {
			return true;
		}
		return false;
	}
	public Actor player;
	public ImageStore resources;
	public AnimationLoader animLoader;
	MainCanvas game;
	private Player music;
	/**
	 * While true, actors and events are frozen and the fire-style key in onKeyPressed only
	 * dismisses messages.
	 */
	private boolean messageActive;
	/**
	 * Queue of TextWrapper; only the head element is drawn.
	 */
	private Vector messages;
	/**
	 * Time the current message appeared or the previous one was dismissed; key presses within 200
	 * ms of it are ignored.
	 */
	private long messageStart;
	private Image buffer;
	private Graphics bufferGraphics;
	/**
	 * Pre-rendered by the bg script command and copied into the buffer at the start of each frame.
	 */
	private Image background;
	/**
	 * -1 during play, 0 and up while the level-clear curtain grows, and -2 once it has covered the
	 * screen and the next level is pending.
	 */
	private int clearY;
	/**
	 * Pixels the camera moves per paint; paint only accelerates it while its magnitude is below 4.
	 */
	private int cameraVelocity;
	/**
	 * World x of the view's left edge.
	 */
	int cameraX;
	/**
	 * Vertical offset subtracted from world y when tiles and animations are drawn.
	 */
	int bgScroll;
	private int bgScrollBase;
	private boolean bgScrollDown;
	int width;
	private int height;
	/**
	 * Screen x at which paint tries to keep the player's centre.
	 */
	private int cameraOffset;
	private ScriptReader levelReader;
	private Random random;
	private String levelName;
	private boolean levelEnding;
	private int cloud1X;
	private int cloud1Y;
	private int cloud2X;
	private int cloud2Y;
	private Vector effects;
	/**
	 * Centred counter shown as score / scoreScale only when non-negative.
	 */
	private int score;
	private int scoreScale;
	boolean restartRequested;
	private boolean musicStarted;
	private String musicName;
	/**
	 * Last seen pressed state of each key, so a press and a release each send one command.
	 * Starting at true makes the first tick with the keys up send the three release commands.
	 */
	boolean fireHeld;
	boolean leftHeld;
	boolean rightHeld;
	/**
	 * World x the camera pans to; 0 means follow the player.
	 */
	private int cameraTarget;
	/**
	 * Last bg code from the script. 1005 turns on vertical scrolling, clouds, and fall damage
	 * instead of the floor at y 112.
	 */
	private int backgroundType;
	/**
	 * 0 means no event. Otherwise it counts ticks from 1, and handlers set -1 so the following
	 * increment parks it at 0.
	 */
	private int eventTimer;
	private int eventType;
	private Actor eventSprite;

	/**
	 * Builds buffers sized to the given view, loads the shared animation sheet and tile sheet, and
	 * creates the one player that every loaded level reuses.
	 */
	public LevelScene(int width, int height, MainCanvas game) {
		actors = new Vector();
		backgroundSprites = new Vector();
		foregroundSprites = new Vector();
		messageActive = false;
		messages = new Vector();
		clearY = -1;
		cameraVelocity = 0;
		cameraX = 1;
		bgScroll = 0;
		tileCollision = true;
		random = new Random();
		levelName = "  ";
		levelEnding = false;
		cloud1X = 0;
		cloud1Y = 0;
		cloud2X = 0;
		cloud2Y = 0;
		effects = new Vector();
		score = -1;
		scoreScale = 12;
		restartRequested = false;
		musicStarted = false;
		musicName = " ";
		fireHeld = true;
		leftHeld = true;
		rightHeld = true;
		cameraTarget = 0;
		backgroundType = 0;
		eventTimer = 0;
		eventType = 0;
		// Static back reference through which actors reach the scene; the most recently
		// constructed scene replaces any earlier one.
		Actor.level = this;

		this.game = game;
		resources = game.images;
		animLoader = game.animLoader;

		player = new GoodGuy(0, 0);

		this.width = width;
		this.height = height;
		// Screens wider than 140 px raise this to 40 percent.
		setCameraFocus(25);
		// Shifts the view so that 128 px of world stay at the bottom, e.g. height 160 gives -33
		// and height 128 gives -1.
		bgScrollBase = -(this.height - 128) - 1;
		buffer = Image.createImage(this.width, this.height);
		bufferGraphics = buffer.getGraphics();
		background = Image.createImage(this.width, this.height);

		if (!animLoader.loadAnims("stuff.anims")) {
			System.out.println("anims 'stuff' hittades eJ!!!");
		}
		animations = animLoader.getAnims("stuff.anims");
		animSheet = animLoader.getImage("stuff.anims");
		if (resources.loadImage("/tiles.png")) {
			tileSheet = resources.findImage("/tiles.png");
		}
	}

	/**
	 * Wraps the text to width - 15 px, queues it and stops the player running; any exception is
	 * swallowed, leaving the queue as it was at that point.
	 */
	private void showMessage(String s) {
		try {
			messageStart = System.currentTimeMillis();
			messages.addElement(new TextWrapper(s, game.font, width - 15));
			messageActive = true;
			((GoodGuy) player).running = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Stops the level's music while the MIDlet is paused.
	 */
	public final void pause() {
		stopMusic();
	}

	/**
	 * Plays the level's music again when the MIDlet resumes.
	 */
	public final void resume() {
		replayMusic();
	}

	/**
	 * Always asks for looping playback of the last requested track.
	 */
	final void replayMusic() {
		playMusic(musicName, 1);
	}

	/**
	 * A loop above 0 sets an endless loop count (-1); anything else plays once. Nothing happens
	 * with sound off, and the earlier Player is not stopped here, which is why the music command
	 * calls stopMusic first.
	 */
	final void playMusic(String uri, int loop) {
		if (game.soundOn) {
			try {
				musicName = uri;

				music = Manager.createPlayer(this.getClass().getResourceAsStream(uri), "audio/midi");
				music.realize();
				music.prefetch();
				if (loop > 0) {
					music.setLoopCount(-1);
				} else {
					music.setLoopCount(1);
				}
				music.start();
				musicStarted = true;
			} catch (MediaException e) {
				System.out.println(e.toString());
			} catch (Exception ie) {
			}
		}
	}

	/**
	 * Runs only if playMusic got as far as start(). It then stops, deallocates and closes the
	 * player and clears the flag, so a repeated call does nothing.
	 */
	final void stopMusic() {
		if ((game.soundOn == true) && (musicStarted == true)) {
			try {
				music.getState();
				music.stop();
				music.deallocate();
				music.close();
				music = null;
				musicStarted = false;
			} catch (MediaException e) {
			}
		}
	}

	/**
	 * Hitbox serves as an effect record here: paint reads tileX, tileY and kind, and counts height
	 * down to remove it.
	 */
	public final void addEffect(int x, int y, int type) {
		effects.addElement(new Hitbox(x, y, type));
	}

	public final void addActor(Actor a) {
		actors.insertElementAt(a, 0);
	}

	/**
	 * Called once per game tick; paint handles the camera and drawing separately.
	 */
	public final void update() {
		((GoodGuy) player).elapsed++;
		// Curtain step is height / 50, so with height 160 it grows 3 px a tick and passes 170
		// after 57 ticks, which then triggers loading of the next level.
		if (clearY >= 0) { //Level clear routine
			clearY += height / 50;
			if (clearY > height + 10) {
				clearY = -2;
				levelEnding = true;
			}
			return;
		}
		// Left, right and fire send commands 0, 1 and 3 on press and 10, 9 and 12 on release.
		int input = game.getKeyStates();

		//left key
		if ((input & 4) > 0 && !leftHeld) {
			((GoodGuy) player).onCommand(0);
			leftHeld = true;
		} else if ((input & 4) == 0 && leftHeld) {
			((GoodGuy) player).onCommand(10);
			leftHeld = false;
		}
		//right key
		if ((input & 0x20) > 0 && !rightHeld) {
			((GoodGuy) player).onCommand(1);
			rightHeld = true;
		} else if ((input & 0x20) == 0 && rightHeld) {
			((GoodGuy) player).onCommand(9);
			rightHeld = false;
		}
		if ((input & 0x40) > 0 && !fireHeld) {
			((GoodGuy) player).onCommand(3);
			fireHeld = true;
		} else if ((input & 0x40) == 0 && fireHeld) {
			((GoodGuy) player).onCommand(12);
			fireHeld = false;
		}
		// A visible message freezes actors and events until it is dismissed.
		if (!messageActive) {
			for (int i = 0; i < actors.size(); i++) {
				((Actor) actors.elementAt(i)).update();
				// Actors whose active flag is false, and that lie within 50 px of the view, are
				// pulled down by up to 5 px; grounded is true only when that call returns 1.
				if (!((Actor) actors.elementAt(i)).active) {
					if (((Actor) actors.elementAt(i)).x > cameraX - 50 && ((Actor) actors.elementAt(i)).x < (cameraX + width + 50)) {
						((Actor) actors.elementAt(i)).grounded = moveAndCollide(((Actor) actors.elementAt(i)), 3, 5) == 1;
					}
				}
			}

			// A pan ends once the camera's focus point comes within 25 px of the target.
			if (cameraTarget > 0 && (cameraX + cameraOffset) < (cameraTarget + 25) && (cameraX + cameraOffset) > (cameraTarget - 25)) {
				cameraTarget = 0;
				cameraVelocity = 0;
			}
			// Each event branch reads the tick count before the increment at the end of the
			// switch.
			if (eventTimer != 0) {
				switch (eventType) {
					// Tick 1 spawns a sprite left of the view, ticks 2 to 29 move it 20 px each,
					// tick 20 shows a message (which freezes the timer until dismissed), and tick
					// 30 removes it.
					case 100:
						if (eventTimer == 1) {
							addActor(eventSprite = new ImageSprite(cameraX - 80, 5, 80, 10, 28, 1));
						} else if (eventTimer > 1 && eventTimer < 30) {
							eventSprite.x += 20;
						}
						if (eventTimer == 20) {
							showMessage("Yikes! What the &%\u00a4# was that?!");
						} else if (eventTimer == 30) {
							actors.removeElement(eventSprite);
							eventSprite = null;
							eventTimer = -1;
						}
						break;
					// Repeats until the script changes the event: a projectile enters from the
					// right edge at -8 px per tick, and resetting to 1 (incremented to 2) gives
					// one every 38 ticks after the first.
					case 103:
						if (eventTimer == 40) {
							addActor(new Projectile(cameraX + width, 75, -8, 0, 18));
							eventTimer = 1;
						}
						break;
					// Only counts to 60; paint draws the timed text lines for this event.
					case 105:
						if (eventTimer > 60) {
							eventTimer = -1; //disable event
						}
						break;
					// After 90 ticks, and once any message is gone, asks for the restart branch
					// below.
					case 106:
						if (eventTimer > 90 && !messageActive) {
							restartRequested = true;
							eventTimer = -1; //disable event
						}
						break;
					// Unknown event types stop at once.
					default:
						eventTimer = 0; //disable event
						break;
				}
				eventTimer++;
			}

		}


		// With lives left and no restart request, reaching the goal calls loseLife. Otherwise the
		// scene stops its music, switches the game to state 8 and clears the flags.
		try {
			if ((((GoodGuy) player).goalReached && clearY == -1) || restartRequested == true) {
				if (((GoodGuy) player).lives > 0 && restartRequested == false) {
					((GoodGuy) player).loseLife();
				} else {
					stopMusic();
					game.setState(8);
					messageActive = false;
					((GoodGuy) player).goalReached = false;
					game.refreshScreen();
					restartRequested = false;
				}
			}
			// levelName here is the name set by the script's golvl command.
			if (levelEnding) {
				loadLevel(levelName);
				levelEnding = false;
				clearY = -1;
			}
		} catch (Exception e) { //shouldnt happen
		}
	}

	/**
	 * Example: width 176 with 25 percent is raised to 40 and gives an offset of 70; width 128
	 * keeps 25 and gives 32.
	 */
	private void setCameraFocus(int percentage) {
		if (width > 140) {
			if (percentage < 40) {
				percentage = 40;
			}
		}
		cameraOffset = width * percentage / 100;
		cameraVelocity = 0;
	}

	/**
	 * The camera is stepped here, so its speed follows the paint rate rather than update.
	 */
	public final void paint(Graphics g) {
		if (clearY < 0 && clearY != -2) { //Not clearing
			int playerCenter;
			if (cameraTarget > 0) {
				playerCenter = cameraTarget;
			} else {
				playerCenter = ((player.x + (player.width / 2)));
			}
			// Dead zone of 5 px each side of the focus point. Outside it the velocity changes by 1
			// per frame toward the player until its magnitude reaches 4, and inside it the camera
			// stops.
			if (playerCenter + 5 > cameraX + cameraOffset && Math.abs(cameraVelocity) < 4) {
				cameraVelocity++;
			}
			if (playerCenter - 5 < cameraX + cameraOffset && Math.abs(cameraVelocity) < 4) {
				cameraVelocity--;
			}
			if (playerCenter + 5 > cameraX + cameraOffset && playerCenter - 5 < cameraX + cameraOffset) {
				cameraVelocity = 0;
			}
			cameraX += cameraVelocity;
			// Keeps the camera from scrolling left of the world start.
			if (cameraX < 1) {
				cameraX = 0;
			}
			// Holds bgScroll within 10 px of centring the player vertically and lets it drift 1 px
			// a frame in the direction of the last correction. The bottom of the view is capped at
			// world y 152.
			if (backgroundType == 1005) {
				if (bgScroll > player.y - (height >> 1) + 10) {
					bgScrollDown = false;
					bgScroll = player.y - (height >> 1) + 9;
				}
				if (bgScroll < player.y - (height >> 1) - 10) {
					bgScrollDown = true;
					bgScroll = player.y - (height >> 1) - 9;
				}
				if (bgScroll + height > 152) {
					bgScroll = 152 - height;
				}
				if (bgScrollDown == true) {
					bgScroll++;
				} else {
					bgScroll--;
				}

			} else {
				bgScroll = bgScrollBase;
			}
			bufferGraphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
			int tx;
			int ty;
			// Draws visible columns from cameraX / 16 up to width / 16 + 1 further, over 8 rows.
			// Row r is drawn at 16r - 16 - bgScroll, so row 0 sits above the view. Example:
			// cameraX 40 and width 128 give columns 2 to 11.
			if (tileCollision) {
				int firstX = cameraX / 16;
				int lastX = firstX + 2 + width / 16;
				for (tx = firstX; tx < lastX; tx++) {
					for (ty = 0; ty < 8; ty++) {
						if (tileMap[ty][tx] != 0) {
							if (tileMap[ty][tx] > 300) {
								// Tile n is the 16 px square at x = 16n in the single-row tile
								// sheet.
								bufferGraphics.drawRegion(tileSheet, (((tileMap[ty][tx] - 300) << 4)), 0, 16, 16, Sprite.TRANS_MIRROR, ((tx << 4) - cameraX), ((ty << 4) - 16) - bgScroll, Graphics.LEFT | Graphics.TOP);
							} else {
								bufferGraphics.drawRegion(tileSheet, (((tileMap[ty][tx]) << 4)), 0, 16, 16, 0, ((tx << 4) - cameraX), ((ty << 4) - 16) - bgScroll, Graphics.LEFT | Graphics.TOP);
							}
						}
					}
				}
			}
			//Background elements
			for (int x = 0; x < backgroundSprites.size(); x++) {
				Actor b = ((Actor) backgroundSprites.elementAt(x));
				// An actor is drawn only when its left or right edge lies strictly inside the
				// view.
				if ((cameraX < b.x && b.x < cameraX + width) || (cameraX < b.x + b.width && b.x + b.width < cameraX + width)) {
					b.paint(bufferGraphics);
				}
			}
			//Player
			if (!((GoodGuy) player).ready) {
				// The ready flag decides whether the player is drawn under the other actors or
				// over them.
				player.paint(bufferGraphics);
			}
			// Stops before the last element, which is the player, since it is drawn separately.
			for (int x = 0; x < actors.size() - 1; x++) {
				Actor a = ((Actor) actors.elementAt(x));
				if ((cameraX < a.x && a.x < cameraX + width) || (cameraX < a.x + a.width && a.x + a.width < cameraX + width)) {
					a.paint(bufferGraphics);
				}
			}
			if (((GoodGuy) player).ready) {
				player.paint(bufferGraphics);
			}
			for (int x = 0; x < foregroundSprites.size(); x++) {
				Actor a = ((Actor) foregroundSprites.elementAt(x));
				if ((cameraX < a.x && a.x < cameraX + width) || (cameraX < a.x + a.width && a.x + a.width < cameraX + width)) {
					a.paint(bufferGraphics);
				}
			}
			// Each effect shows a fixed frame chosen by kind, offset by adjX and adjY; height is
			// its remaining frame count.
			for (int x = 0; x < effects.size(); x++) {
				Hitbox e = (Hitbox) effects.elementAt(x);
				int effectIndex;
				int adjX = 5;
				int adjY = 5;
				switch (e.kind) {
					case 0:
						effectIndex = 30;
						break;
					case 1:
						effectIndex = 29;
						break;
					case 2:
						effectIndex = 35;
						break;
					case 3:
						effectIndex = 37;
						break;
					case 4:
						effectIndex = 31;
						// Flickers between an offset of 5 and 0 on alternate frames.
						e.solid = !e.solid;
						if (e.solid) {
							adjX = 0;
							adjY = 0;
						}
						break;
					case 5:
						effectIndex = 42;
						// Height 3 gives adjX -6 and adjY 6, so the frame is drawn 6 px right of
						// and 6 px above tileX, tileY, closing in as height falls.
						adjX = -(e.height << 1);
						adjY = e.height << 1;
						break;
					case 6:
						effectIndex = 34;
						// Height 5 gives adjX 21, and each later frame moves 3 px further left
						// while the adjY term drops it faster and faster.
						adjX = (-e.height + 12) * 3;
						// The offset squares the frames left to 9, so height 5 gives -(5 * 16) = -80.
						adjY = -(5 * (-e.height + 9) * (-e.height + 9));

						break;
					case 7:
						effectIndex = 47;
						// Mirror of case 6: height 5 gives adjX -9 (9 px right), and it moves 3 px
						// further right per frame on the same falling curve.
						adjX = (e.height + 12) * 3 - 60;
						adjY = -(5 * (-e.height + 9) * (-e.height + 9));
						break;
					default:
						effectIndex = 30;
						break;

				}
				drawAnim(bufferGraphics, effectIndex, 0, e.tileX - adjX, e.tileY - adjY);
				e.height--;
				if (e.height <= 0) {
					// Stepping x back keeps the element that shifted into this slot from being
					// skipped.
					effects.removeElementAt(x--);
				}
			}
			// Clouds respawn at the right edge at a random y from 0 to 255 and move 15 and 21 px
			// left and 2 and 4 px down per frame.
			if (backgroundType == 1005) {
				if (cloud1X < -30) {
					cloud1X = width;
					cloud1Y = random.nextInt() & 0xFF;
				}
				if (cloud2X < -30) {
					cloud2X = width;
					cloud2Y = random.nextInt() & 0xFF;
				}
				cloud1X -= 15;
				cloud2X -= 21;

				cloud1Y += 2;
				cloud2Y += 4;
				drawAnim(bufferGraphics, 38, 0, cloud1X, cloud1Y);
				drawAnim(bufferGraphics, 38, 0, cloud2X, cloud2Y);
			}
			bufferGraphics.setFont(game.font);
			bufferGraphics.setColor(0x771100);
			bufferGraphics.fillRect(0, 0, width, 3);
			bufferGraphics.setColor(0xFF5500);
			// Energy 100 fills the full width; width 128 with energy 50 gives 64 px.
			int hpBar = (width * player.energy) / 100;

			bufferGraphics.fillRect(0, 0, hpBar, 3);


			bufferGraphics.setColor(0xFF5500);
			bufferGraphics.drawString(((GoodGuy) player).score + "", width - 5, 5, Graphics.RIGHT | Graphics.TOP);
			// Draws one icon per life beyond the current one, 12 px apart.
			if (((GoodGuy) player).lives > -1) {
				for (int i = 0; i < ((GoodGuy) player).lives - 1; i++) {
					drawAnimAbs(bufferGraphics, 32, 0, 3 + (i * 12), 5);
				}
			}
			if (((GoodGuy) player).lives <= 1 && ((GoodGuy) player).energy <= 0) {
				bufferGraphics.setColor(0xFF5555);
				bufferGraphics.drawString("GAME OVER", width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
			}
			if (score >= 0) {
				bufferGraphics.setColor(0xFF5555);
				bufferGraphics.drawString(score / scoreScale + "", width / 2, 20, Graphics.HCENTER | Graphics.BASELINE);
			}
			// Event 105 shows a first line after 10 ticks and a second after 30; event 106 does
			// the same after 50 and 60.
			switch (eventType) {
				case 105:
					if (eventTimer > 10) {
						bufferGraphics.setColor(0xFF5555);
						if (eventTimer > 10) {
							bufferGraphics.drawString("Northern Sweden", width / 2, 30, Graphics.HCENTER | Graphics.BASELINE);
						}
						if (eventTimer > 30) {
							bufferGraphics.drawString("March 2006...", width / 2, 60, Graphics.HCENTER | Graphics.BASELINE);
						}
					}
					break;
				case 106:
					if (eventTimer > 50) {
						bufferGraphics.setColor(0xFF5555);
						if (eventTimer > 50) {
							bufferGraphics.drawString("To be continued...", width / 2, 30, Graphics.HCENTER | Graphics.BASELINE);
						}
						if (eventTimer > 60) {
							bufferGraphics.drawString("Thanks for playing!!", width / 2, 60, Graphics.HCENTER | Graphics.BASELINE);
						}
					}
					break;
			}
			if (messageActive) {
				bufferGraphics.setColor(0xffffff);
				// The box is always four font lines tall, and wrapped messages of one or two lines
				// start one line lower.
				bufferGraphics.fillRect(5, 5, width - 5 - 5, 5 + (game.font.getHeight() << 2));
				bufferGraphics.setColor(0x2255);
				int yAdd = 0;
				if (((TextWrapper) messages.elementAt(0)).lineCount <= 2) {
					yAdd = 1;
				}
				for (int line = 0; line < ((TextWrapper) messages.elementAt(0)).lineCount; line++) {
					bufferGraphics.drawString((String) ((TextWrapper) messages.elementAt(0)).lines.elementAt(line), width / 2, 5 + (game.font.getHeight() * (line + yAdd)), Graphics.HCENTER | Graphics.TOP);
				}
			}
			// The buffer is centred, so a canvas larger than width by height gets equal margins.
			g.drawImage(buffer, game.getWidth() / 2, game.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		} else { //Clear routine
			bufferGraphics.setColor(0x000001);
			bufferGraphics.fillRect(0, 0, width, clearY);
			bufferGraphics.setColor(0xFF5500);
			if (clearY > 20 * (height / 50)) {
				bufferGraphics.drawString("Level Clear!", width / 2, 35, Graphics.HCENTER | Graphics.TOP);
			}
			if (clearY > 35 * (height / 50)) {
				bufferGraphics.drawString("Time bonus: " + ((GoodGuy) player).timeLeft, width / 2, 55, Graphics.HCENTER | Graphics.TOP);
			}
			if (clearY > 50 * (height / 50)) {
				bufferGraphics.drawString("Life bonus: " + ((GoodGuy) player).levelBonus, width / 2, 75, Graphics.HCENTER | Graphics.TOP);
			}
			g.drawImage(buffer, game.getWidth() / 2, game.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

		}

	}

	final Frame getAnim(int index) {
		return animations[index];
	}

	final void drawAnim(Graphics g, int animNo, int rotation, int x, int y) {
		// The Frame's source rectangle and offsets go to drawRegion. The coordinates are world positions, so camera and bgScroll are
		// subtracted.
		g.drawRegion(animSheet, animations[animNo].srcX, animations[animNo].srcY, animations[animNo].srcWidth, animations[animNo].srcHeight, rotation, (x - cameraX + animations[animNo].offsetX), (y - bgScroll + animations[animNo].offsetY), Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Screen coordinates with no camera or bgScroll offset; the rotation argument is ignored and
	 * frames are drawn untransformed.
	 */
	final void drawAnimAbs(Graphics g, int animNo, int rotation, int x, int y) {
		g.drawRegion(animSheet, animations[animNo].srcX, animations[animNo].srcY, animations[animNo].srcWidth, animations[animNo].srcHeight, 0, (x + animations[animNo].offsetX), (y + animations[animNo].offsetY), Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * While a message is up, only key code 4 does anything: it drops the head message after the
	 * 200 ms guard and hides the box when the queue empties. Otherwise key codes 2, 4, 6 and 7
	 * pass to the player as commands of the same number.
	 */
	public final void onKeyPressed(int keyCode) {
		if (messageActive) { //message on screen

			if (keyCode == 4 && (System.currentTimeMillis() - messageStart) > 200) {
				messages.removeElementAt(0);
				messageStart = System.currentTimeMillis();
				if (messages.size() == 0) {
					messageActive = false;
				}
			}
		} else {
			switch (keyCode) {
				case 2:
					((GoodGuy) player).onCommand(2);
					break;
				case 4:
					((GoodGuy) player).onCommand(4);
					break;
				case 6:
					((GoodGuy) player).onCommand(6);
					break;
				case 7:
					((GoodGuy) player).onCommand(7);
					break;
				default:
					break;

			}
		}

	}

	/**
	 * Tests the point a + (x, y) strictly inside other actors that have energy and are not
	 * blocking, without moving a. Returns the number hit. On a kill, a is reset, and when a is
	 * the player its score grows by the damage's magnitude.
	 */
	public final int resolveCollisions(Actor a, int x, int y, int hitKnockBack, int hitDamage) {
		int hits = 0;
		x = a.x + x;
		y = a.y + y;
		for (int b = 0; b < actors.size(); b++) {
			Actor a2 = (Actor) actors.elementAt(b);
			if (a != a2 && a2.energy > 0 && !a2.blocking) {
				// Strict comparisons, so a point lying exactly on an edge does not hit.
				if (x < a2.x + a2.width && x > a2.x) {
					if (y < a2.y + a2.height && y > a2.y) {
						hits++;
						if (a2.onCollide(hitDamage, a)) { //Kill actor
							effects.addElement(new Hitbox(x, y, 0));
							a.reset();
							if (a.equals(player)) { //Shot enemy
								((GoodGuy) player).addScore(Math.abs(hitDamage));
							}
						} else { //Damage actor
							// Actors reporting priority 10003 get no damage effect.
							if (a2.getPriority() != 10003) {
								effects.addElement(new Hitbox(x, y, 1));
							}

						}
					}
				}
			}
		}
		return hits;
	}

	/**
	 * Moves a by at most maxSpeed in direction 0 to 3 (left, right, up, down). Returns 0 for no
	 * movement, 2 if an actor cut the step short, and 1 otherwise; tile and floor clamps do not
	 * count as collisions.
	 */
	public final int moveAndCollide(Actor a, int direction, int maxSpeed) {
		int a1x = 0;
		int a1y = 0;
		boolean colliding = false;
		switch (direction) {
			case 0: //Go left
				a1x = -maxSpeed;
				// A step that would reach x 0 or less is cancelled entirely.
				if ((a.x + a1x) <= 0) {
					a1x = 0;
				}
				for (int x = 0; x < actors.size(); x++) {
					Actor a2 = (Actor) actors.elementAt(x);
					if (a != a2 && !a.blocking && !a2.blocking && !a2.collisionsDisabled) {
						if ((a.x - maxSpeed <= a2.x + a2.width && a.x > a2.x + a2.width)) {
							if (a.y <= a2.y + a2.height && a.y + a.height >= a2.y) {
								// Stops 1 px right of the blocker: a.x 50 against a right edge at
								// 46 gives -3, ending at 47. A later matching actor overwrites an
								// earlier one.
								a1x = (a2.x + a2.width) - a.x + 1;
								colliding = true;
							}
						}
					}
					if (a.x - a1x < 0) {
						a1x = 0;
					}
				}
				if (tileCollision) {
					// Rows spanned by the actor, rounded up; a.y 20 with height 24 gives rows 2 to
					// 3.
					int belowY = (a.y + 16 - 1) / 16;
					int topY = (a.y + a.height + 16 - 1) / 16;
					int rightX = (a.x + 5) / 16;
					if (belowY >= 0 && topY >= 0 && rightX >= 0) {
						int left = (rightX << 4) - 4;
						/* Crossing into the tile column on the left */
						if (a.x + a1x < left) {
							boolean solid = false;
							for (int rowCheck = belowY; rowCheck <= topY; rowCheck++) {
								if (isSolid(rightX - 1, rowCheck) == true) {
									solid = true;
								}
							}
							int calcA1x = -10000;
							if (solid == true) {
								// Example: a.x 50 gives column 3 and left 44; a step of -8 would
								// reach 42, so if column 2 is solid the step becomes -5, ending at
								// 45.
								calcA1x = -(Math.abs(a.x - left) - 1);
							}
							if (calcA1x > a1x) {
								a1x = calcA1x;
							}
						}
					}
				}
				if (a.paused == true) {
					// A paused actor is one the player is standing on, so the player is dragged
					// the same distance.
					moveAndCollide(player, 0, -a1x);
				}
				break;
			case 1: //go right
				a1x = maxSpeed;
				for (int x = 0; x < actors.size(); x++) {
					Actor a2 = (Actor) actors.elementAt(x);
					if (a != a2 && !a.blocking && !a2.blocking && !a2.collisionsDisabled) {
						if (((a.x + a.width + maxSpeed >= a2.x && a.x + a.width < a2.x))) {
							if (a.y <= a2.y + a2.height && a.y + a.height >= a2.y) {
								// Keeps the nearest blocker, stopping 1 px short of its left edge.
								if ((colliding && ((a2.x - (a.x + a.width + 1)) < a1x)) || !colliding) {
									a1x = (a2.x - (a.x + a.width + 1));
									colliding = true;
								}
							}
						}
					}
				}
				if (tileCollision) {
					int belowY = (a.y + 16 - 1) / 16;
					int topY = (a.y + a.height + 16 - 1) / 16;
					int leftX = (a.x + a.width - 5) / 16;
					if (belowY >= 0 && topY >= 0 && leftX >= 0) {
						// Parsed as (leftX + 1) << 4 plus 4. Example: a.x 30 with width 16 gives
						// leftX 2 and right 52; a step of 8 is cut to 5 when column 3 is solid.
						int right = (leftX + 1 << 4) + 4;
						if (a.x + a.width + a1x + 1 > right) {
							boolean solid = false;
							for (int rowCheck = belowY; rowCheck <= topY; rowCheck++) {
								if (isSolid(leftX + 1, rowCheck) == true) {
									solid = true;
								}
							}
							int calcA1x = 10000;
							if (solid == true) {
								calcA1x = Math.abs(right - (a.x + a.width)) - 1;
							}
							if (calcA1x < a1x) {
								a1x = calcA1x;
							}
						}
					}
				}
				if (a.paused == true) {
					moveAndCollide(player, 1, a1x);
				}
				break;
			// Checks actors only, not tiles. A carried player is lifted first, by maxSpeed + 1,
			// and marked not grounded.
			case 2: //go up
				a1y = -(maxSpeed);
				if (a.paused == true) {
					moveAndCollide(player, 2, maxSpeed + 1);
					player.grounded = false;
				}
				for (int x = 0; x < actors.size(); x++) {
					Actor a2 = (Actor) actors.elementAt(x);
					if (a != a2 && !a.blocking && !a2.blocking && !a2.collisionsDisabled) {
						if ((a.y - maxSpeed <= a2.y + a2.height + 1) && a.y > a2.y + a2.height) {
							if (a.x <= a2.x + a2.width && a.x + a.width >= a2.x) {
								if ((colliding && ((a2.y + a2.height) - a.y + 1) > a1y) || !colliding) {
									// Negative because the blocker is above: a.y 40 below a bottom
									// edge at 36 gives -3, and the result is clamped to -maxSpeed.
									a1y = ((a2.y + a2.height) - a.y + 1);
									if (-(a1y) > maxSpeed) {
										a1y = -maxSpeed;
									}
									colliding = true;
								}
							}
						}
					}
				}
				break;
			case 3: //go down
				a1y = maxSpeed;
				for (int x = 0; x < actors.size(); x++) {
					Actor a2 = (Actor) actors.elementAt(x);
					// Unlike the other directions, this filters on scrolls instead of
					// collisionsDisabled.
					if (a != a2 && !a.blocking && !a2.blocking && !a2.scrolls) {
						if (a.y + a.height + maxSpeed > a2.y && (a.y + a.height) <= a2.y) {
							if (a.x <= a2.x + a2.width && a.x + a.width >= a2.x) {
								if ((colliding && ((a2.y - (a.y + a.height)) < a1y)) || !colliding) {
									a1y = (a2.y - (a.y + a.height));
									colliding = true;
									// A player landing within 2 px of an actor marks that actor
									// paused, so its own moves carry the player.
									if (a == player && a1y < 2) {
										a2.paused = true;
										player.grounded = false;
									}
								}
							}
						}
					}
				}
				if (tileCollision) {
					int leftX = (a.x + 5) / 16;
					int leftY = (a.y + a.height + 16 - 1) / 16;
					int rightX = (a.x + a.width - 4) / 16;
					// leftY is the row holding the feet. Row leftY + 1 is read, so leftY must stay
					// below 7. That row is drawn with its top at 16 * leftY, which is the value of
					// top.
					if (leftX >= 0 && leftY >= 0 && rightX >= 0 && leftY < 7) {
						int top = leftY << 4;
						if (a.y + a.height + a1y > top) {

							boolean solid = false;
							for (int rowCheck = leftX; rowCheck <= rightX; rowCheck++) {
								// A column stops the fall if its tile is solid or in
								// passableTiles.
								if (!isSolid(rowCheck, leftY + 1)) {
									int tile = tileMap[leftY + 1][rowCheck];
									if (tile > 300) {
										tile -= 300;
									}
									if (!passableTiles[tile]) {
										continue;
									}
								}
								solid = true;
							}
							int calcA1y = 10000;
							if (solid == true) {
								// Example: feet at 45 give leftY 3 and top 48, so a step of 5 is
								// cut to 3 and the feet land on 48.
								calcA1y = Math.abs((top) - (a.y + a.height));
							}
							if (calcA1y < a1y) {
								a1y = calcA1y;
							}
							// Cancels the step if even the actor's top edge would end below that
							// tile top.
							if (a.y + a1y > top) {
								a1y = 0;
							}
						}
					}
				}
				if (a.paused == true) {
					moveAndCollide(player, 3, a1y + 1);
				}
				// Outside background 1005 the feet are capped at world y 112, so y 90 with height
				// 20 and speed 5 moves only 2 px. In background 1005 there is no floor, and below
				// y 150 the actor takes hurt(200).
				int bottomLevel = 10000;
				if (a.y + a.height + maxSpeed > 112) {
					if (backgroundType == 1005) {
						if (a.y > 150) {
							a.hurt(200);
						}
					} else {
						bottomLevel = 112 - a.y - a.height;
					}
				}
				if (bottomLevel < a1y) {
					a1y = bottomLevel;
				}
				break;
		}
		if (a.paused == true && (player.grounded == true || ((GoodGuy) player).frameIndex == 8)) {
			a.paused = false;
		}
		// An OR of two ints is zero only when both are zero.
		if ((a1x | a1y) == 0) {
			return 0;
		}
		a.x += a1x;
		a.y += a1y;
		if (colliding == true) {
			return 2; //Collision
		} else {
			return 1; //Move
		}
	}

	/**
	 * Shows game state 3 while loading and switches to state 2 when done. Actor lists and messages
	 * are rebuilt with the same player, then the init section runs and the map section is read.
	 * Failures are rethrown, leaving the game in the loading state.
	 */
	public final void loadLevel(String name) throws Exception {
		stopMusic();
		game.setState(3);
		game.refreshScreen();
		levelName = name;
		((GoodGuy) player).bonusEnabled = true;
		try {
			actors = new Vector();
			backgroundSprites = new Vector();
			foregroundSprites = new Vector();

			addActor(player);

			while (messages.size() != 0) {
				messages.removeElementAt(0);
			}
			System.gc();

			messageActive = false;
			score = -1;
			eventTimer = 0;

			levelReader = new ScriptReader("/data/levels/" + name, game);
			parseLevel("init");
			levelReader.seekSection("map", false);
			levelReader.readGrid(this);

			game.setState(2);
			game.needsClear = true;
		} catch (Exception i) {
			throw i;
		}
	}

	/**
	 * Runs one command per line, keyed by the first word, until a line starting with end. Unknown
	 * words are skipped, and each actor command reads a type word, six integers and a final word.
	 */
	public final void parseLevel(String section) throws Exception {
		try {
			levelReader.seekSection(section);
			while (!levelReader.currentWord().equals("end")) {
				if (levelReader.currentWord().equals("new")) {
					addActor(Actor.create(levelReader.nextWord(), levelReader.nextWordAsInt(), levelReader.nextWordAsInt(), levelReader.nextWordAsInt(), levelReader.nextWordAsInt(), levelReader.nextWordAsInt(), levelReader.nextWordAsInt(), levelReader.nextWord()));
				} else if (levelReader.currentWord().equals("newbg")) {
					backgroundSprites.addElement(Actor.create(levelReader.nextWord(), levelReader.nextWordAsInt(), levelReader.nextWordAsInt(), levelReader.nextWordAsInt(), levelReader.nextWordAsInt(), levelReader.nextWordAsInt(), levelReader.nextWordAsInt(), levelReader.nextWord()));
				} else if (levelReader.currentWord().equals("newfg")) {
					foregroundSprites.addElement(Actor.create(levelReader.nextWord(), levelReader.nextWordAsInt(), levelReader.nextWordAsInt(), levelReader.nextWordAsInt(), levelReader.nextWordAsInt(), levelReader.nextWordAsInt(), levelReader.nextWordAsInt(), levelReader.nextWord()));
				} else if (levelReader.currentWord().equals("setpos")) {
					((GoodGuy) player).respawn(levelReader.nextWordAsInt(), levelReader.nextWordAsInt());
				} else if (levelReader.currentWord().equals("setcam")) {
					// Jumps the camera with no easing.
					cameraX = levelReader.nextWordAsInt();
					cameraVelocity = 0;
				} else if (levelReader.currentWord().equals("msg")) {
					showMessage(levelReader.restOfLine());
				} else if (levelReader.currentWord().equals("golvl")) {
					levelName = levelReader.nextWord();
					// Starts the level-clear curtain; update later loads the level named here.
					clearY = 0;
					GoodGuy goodGuy = (GoodGuy) player;
					if (goodGuy.bonusEnabled) {
						// Example: timeLimit 1000 and elapsed 700 give a time bonus of 300.
						// Energy 60 and 2 lives give a life bonus of (60 + 200) * 3 = 780.
						goodGuy.timeLeft = goodGuy.timeLimit - goodGuy.elapsed;
						// Over-time levels get no time bonus rather than a negative one.
						if (goodGuy.timeLeft < 0) {
							goodGuy.timeLeft = 0;
						}
						goodGuy.levelBonus = (goodGuy.energy + goodGuy.lives * 100) * 3;
						goodGuy.score += goodGuy.timeLeft + goodGuy.levelBonus;
					} else {
						goodGuy.timeLeft = 0;
						goodGuy.levelBonus = 0;
					}
				} else if (levelReader.currentWord().equals("lvlPar")) {
					((GoodGuy) player).timeLimit = levelReader.nextWordAsInt();
				} else if (levelReader.currentWord().equals("save")) {
					// The number is read and not used.
					levelReader.nextWordAsInt();
					game.saveSettings();
				} else if (levelReader.currentWord().equals("music")) {
					stopMusic();
					playMusic(levelReader.nextWord(), levelReader.nextWordAsInt());
				} else if (levelReader.currentWord().equals("musicOff")) {
					stopMusic();
				} else if (levelReader.currentWord().equals("sfx")) {
					// The sound number is read and ignored.
					levelReader.nextWordAsInt();
				} else if (levelReader.currentWord().equals("hpng")) {
					// Starts the timed event that update and paint switch on.
					eventType = levelReader.nextWordAsInt();
					eventTimer = 1;
				} else if (levelReader.currentWord().equals("camPan")) {
					cameraTarget = levelReader.nextWordAsInt();
					cameraVelocity = 0;
				} else if (levelReader.currentWord().equals("camFocus")) {
					setCameraFocus(levelReader.nextWordAsInt());
				} else if (levelReader.currentWord().equals("noScoring")) {
					((GoodGuy) player).bonusEnabled = false;
				} else if (levelReader.currentWord().equals("bg")) {
					Graphics g = background.getGraphics();
					int bgWidth = width;
					int bgHeight = height;
					int bgRarity = levelReader.nextWordAsInt();
					// The background image is redrawn only when the code changes. Codes other than
					// 1000 leave the image as it was but still change backgroundType.
					if (bgRarity != backgroundType) {
						backgroundType = bgRarity;
						try {
							switch (bgRarity) {
								case 1000: //night sky
									for (int bgY = 0; bgY < bgHeight; bgY++) {
										// Blue rises by 1 per row, so a view taller than 256 rows
										// gives an out-of-range colour; the exception is caught,
										// leaving the sky partly drawn.
										g.setColor(0, 0, bgY);
										g.drawLine(0, bgY, bgWidth, bgY);
									}
									Random random = new Random();
									g.setColor(0xffffff);
									for (int r = 0; r < 50; r++) {
										// 50 one-pixel stars, with x and y each masked by 0xdd.
										g.fillRect(random.nextInt() & 0xdd, random.nextInt() & 0xdd, 1, 1);
									}
									drawAnimAbs(g, 39, 0, 0, bgHeight - 15 - 28);
									for (int bgY = 0; bgY < 16; bgY++) {
										// Bottom 16 rows brighten toward the bottom edge; row 15
										// up gets 225, 225, 240.
										g.setColor(bgY * bgY, bgY * bgY, bgY << 4);
										g.drawLine(0, bgHeight - bgY, bgWidth, bgHeight - bgY);
									}
									break;
								default:
									break;
							}
						} catch (Exception e) {
						}
					}
				}
				// Moves to the next line after every command, known or not.
				levelReader.nextLine();
			}

		} catch (Exception i) {
			throw i;
		}
	}
}
