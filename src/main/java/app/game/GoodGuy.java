/*
 * The player's figure. onCommand turns input codes into flags (running, crouching, climbing,
 * attacking, combo step) and into frame jumps, and update, run once per tick, acts on them: it
 * steps the animation through advanceFrame, checks attack hits, shifts the crouch hitbox, ramps
 * horizontal speed and moves through level.moveAndCollide. hurt, loseLife, respawn and resetState
 * redirect the frame and reset counters, and paint draws the current frame, or frame 20 while
 * attacking, flipped when facing left. The constructor reads Actor.level and its animLoader, so
 * both must be set before a GoodGuy is built.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Spelarens figur.
 */
public final class GoodGuy extends Actor {

	/**
	 * Sant när målet har nåtts.
	 */
	public boolean goalReached = false;

	public int lives = 0;

	/**
	 * Figurens animationsrutor.
	 */
	private Frame[] frames;

	private boolean wasInAir = false;

	private Actor nearestActor;

	/**
	 * Vänd åt höger eller åt vänster?
	 */
	private boolean facingForward = true;

	/**
	 * Rör sig gubben åt höger eller vänster?
	 */
	private boolean movingRight = true;

	private boolean crouching = false;

	private boolean climbing = false;

	/**
	 * Gubbens ursprungliga höjd.
	 */
	private int baseHeight;

	private int velocity = 0;

	/**
	 * Sant om gubben hukar.
	 */
	boolean ducked = false;

	/**
	 * Sant om gubben springer.
	 */
	protected boolean running = false;

	/**
	 * Sant om gubben attackerar.
	 */
	protected boolean attacking = false;

	/**
	 * Sant om attacken träffade.
	 */
	private boolean hitRegistered = false;

	private int cooldown = 10;

	/**
	 * Tid kvar att fortsätta en kombination.
	 */
	private int stateTimer = 0;

	/**
	 * Steg i nuvarande kombination.
	 */
	private int comboStep = 0;

	boolean jumped = false;

	boolean ready = true;

	private int unusedCounter = 0;

	private int animTimer = -1;

	private int idleTicks = 0;

	int score = 0;

	int elapsed = 0;

	boolean bonusEnabled = true;

	int timeLeft = 0;

	int levelBonus = 0;

	int timeLimit = 3000;

	private int nearbyCount = 0;

	private int nearestDistance = 10000;

	/**
	 * Ökar score om det är tillåtet.
	 * 
	 * @param points tillägget.
	 */
	public final void addScore(int points) {
		// Points are only added while bonusEnabled is true: with score 200, addScore(100) gives
		// 300, and with the flag off score stays at 200.
		if (bonusEnabled == true) {
			score = score + points;
		}
	}

	/**
	 * Initierar variablerna och laddar animationerna.
	 * 
	 * @param startX .
	 * @param startY .
	 */
	public GoodGuy(int startX, int startY) {
		// The hitbox is 16 wide and 29 tall, and baseHeight keeps the 29 so that height can be
		// restored after ducking.
		super( 0, 0, 16, 29);
		baseHeight = height;
		// A failed load only prints a message, and frames and image are still fetched from the
		// loader afterwards.
		if ( !level.animLoader.loadAnims( "goodGuy.anims")) {
			System.out.println( "GoodGuy->anims hittades eJ!!!");
		}
		frames = level.animLoader.getAnims( "goodGuy.anims");
		image = level.animLoader.getImage( "goodGuy.anims");

		// resetState calls setFrame(1, frames), so it has to run after frames is loaded.
		resetState();
	}

	/**
	 * Placerar gubben på given position.
	 */
	public final void respawn(int newX, int newY) {
		x = newX;
		y = newY;
		setFrame( 1, frames);
		velocity = 0;
		running = false;
		climbing = false;
		facingForward = true;
		jumped = false;
		elapsed = 0;

		level.fireHeld = true;
		level.leftHeld = true;
		level.rightHeld = true;
	}

	/**
	 * Återställer liv, energi och räknare.
	 */
	public final void resetState() {
		lives = 3;
		facingForward = true;
		energy = 100;
		setFrame( 1, frames);
		wasInAir = false;
		jumped = false;
		score = 0;
		elapsed = 0;
	
	}

	/**
	 * Tar ett liv från gubben.
	 * 
	 * @return false om inga liv finns kvar.
	 */
	public final boolean loseLife() {
		// lives is decremented before the test: 3 becomes 2 and play continues, while 1 becomes 0
		// and false is returned without touching the frame or energy.
		--lives;
		if (lives <= 0) {
			return false;
		}

		setFrame( 49, frames);

		wasInAir = false;
		active = false;
		jumped = false;
		facingForward = true;
		goalReached = false;
		energy = 100;
		ducked = false;

		climbing = false;
		running = false;
		return true;
	}

	/**
	 * Skadar gubben.
	 * 
	 * @param damage skadan.
	 * @return true om skadan togs emot.
	 */
	public final boolean hurt(int damage) {
		// No damage is taken on frames whose kind is -1, once energy is gone, or on frames
		// with negative hitStrength when damage is non-negative.
		if (frames[frameIndex].kind == -1 || energy <= 0
				|| frames[frameIndex].hitStrength < 0 && damage >= 0)
			return false;

		// Either sign lowers energy by the size of the damage: with energy 100, damage 30 gives 70
		// and damage -30 also gives 70.
		energy = damage > 0 ? energy - damage : energy + damage;
		// Frame 14 is the hit frame, which update replaces with frame 1 shortly before its timer
		// runs out, and frame 15 replaces it once energy reaches 0 or below.
		setFrame( 14, frames);

		if (energy <= 0) {
			setFrame( 15, frames);
		}

		active = false;
		return true;
	}

	/**
	 * Ritar upp gubben.
	 * 
	 * @param g .
	 */
	public final void paint(Graphics g) {
		// onCommand can switch to or from frame 10 without moving y, and yAdjust draws the figure
		// as if update's duck shift had already happened: frame 10 with ducked false draws 10
		// pixels lower.
		int yAdjust = 0;
		if (frameIndex == 10 && !ducked)
			yAdjust = 10;
		if (frameIndex != 10 && ducked)
			yAdjust = -10;
		// While attacking, frame 20 is drawn whatever frameIndex is.
		if (attacking) {
			if (facingForward) {
				g.drawRegion( image, frames[20].srcX,
						frames[20].srcY, frames[20].srcWidth,
						frames[20].srcHeight, 0, x - level.cameraX
								+ frames[20].offsetX, y - level.bgScroll
								+ frames[20].offsetY + yAdjust, 20);
			} else {
				// The flipped x is measured from the right edge: x=50, width 16, cameraX 0,
				// offsetX 2 and srcWidth 20 give 50+16-0-2-20=44.
				g.drawRegion(image,
						frames[20].srcX,
						frames[20].srcY, frames[20].srcWidth,
						frames[20].srcHeight, 2, x + width - level.cameraX
								- frames[20].offsetX
								- frames[20].srcWidth, y
								- level.bgScroll + frames[20].offsetY + yAdjust,
						20);
			}
		} else if (facingForward) {
			g.drawRegion(image,
					frames[frameIndex].srcX,
					frames[frameIndex].srcY, frames[frameIndex].srcWidth,
					frames[frameIndex].srcHeight, 0, x - level.cameraX
							+ frames[frameIndex].offsetX, y - level.bgScroll
							+ frames[frameIndex].offsetY + yAdjust, 20);
		} else {
			g.drawRegion(image,
					frames[frameIndex].srcX,
					frames[frameIndex].srcY, frames[frameIndex].srcWidth,
					frames[frameIndex].srcHeight, 2, x + width - level.cameraX
							- frames[frameIndex].offsetX
							- frames[frameIndex].srcWidth, y
							- level.bgScroll + frames[frameIndex].offsetY
							+ yAdjust, 20);
		}
	}

	/**
	 * Uppdaterar gubben.
	 */
	public final void update() {
		int t;

		ready = true;
		// The test runs before advanceFrame, so frame 14 is left for frame 1 while one tick is
		// still on its timer.
		if (frameIndex == 14 && frameTimer == 1) {
			setFrame( 1, frames);
		}

		advanceFrame( frames);

		// Frame 8 clears the active flag that a jump (command 6 or 7) sets.
		if (frameIndex == 8) {
			active = false;
		}

		if (attacking) {
			// At most one hit lands per attack: once resolveCollisions returns a positive count,
			// hitRegistered stops further checks until the attack ends.
			if (!hitRegistered) {
				if (facingForward) {
					t = level.resolveCollisions( this,
							frames[20].hitX, frames[20].hitY, 0,
							frames[20].hitStrength);
				} else {
					t = level.resolveCollisions(this, width -
							frames[20].hitX, frames[20].hitY, 0,
							frames[20].hitStrength);
				}
				if (t > 0) {
					hitRegistered = true;
				}
			}
		}

		// The attack ends as soon as the frame leaves the jump frames 6 to 9, and hitRegistered is
		// cleared so the next attack can land.
		if (attacking && (frameIndex < 6 || frameIndex > 9)) {
			attacking = false;
			hitRegistered = false;
		}

		// The crouching flag only changes the frame from the idle frames 0 and 1 into frame 11,
		// and back to frame 1 when the flag is cleared.
		if (crouching == true && (frameIndex == 0 || frameIndex == 1)) {
			setFrame( 11, frames);
		} else {
			if (!crouching && frameIndex == 11) {
				setFrame( 1, frames);
			}
		}
		if (climbing && (frameIndex == 0 || frameIndex == 1)) {
			// While climbing on an idle frame, command 3 is issued again each tick, and it sets
			// frame 10 unless the frame's kind is 1 or 5.
			onCommand( 3);
		} 

		// Huka: flytta ner gubben och sänk hitboxen.
		if (frameIndex == 10 && !ducked) {
			// The bottom edge stays where it was: y=100 with height 29 becomes y=110 with height
			// 19, and the bottom is still at 129.
			y += 10;
			height = baseHeight - 10;
			ducked = true;
		}

		if (frameIndex != 10 && ducked) {
			y -= 10;
			height = baseHeight;
			ducked = false;
		}
		if (running) {
			// Speed changes by 1 per tick up to a cap of 4 either way, so starting from 0 a right
			// run reaches 4 after four ticks.
			if (movingRight && velocity < 4) {
				velocity++;
			}
			if (!movingRight && velocity > -4) {
				velocity--;
			}
		}

		if ((frameIndex == 1 || frameIndex == 0) && running && velocity != 0) {
			setFrame( 2, frames);
		}

		// Speed is only kept on the run frames 2 to 5 and the jump frames 6 to 9.
		if (!(frameIndex >= 2 && frameIndex <= 5) && !(frameIndex >= 6
				&& frameIndex <= 9))
			velocity = 0;

		// Without running, speed survives only on frames of kind 1 or 2, or while riding.
		if (!running
				&& ((frames[frameIndex].kind != 1)
						&& (frames[frameIndex].kind != 2))
				&& riding != true) {
			velocity = 0;
		}

		if (frameIndex == 9 && riding != true &&
				running != true) {
			velocity = 0;
		}

		if (velocity > 0) {
			// Direction codes match advanceFrame (1 right, 0 left), and a negative speed is passed
			// as a positive distance.
			level.moveAndCollide( this, 1, velocity);
		} else {
			if (velocity < 0)
				level.moveAndCollide( this, 0, -velocity);
		}

		// Målet nått
		if (frameIndex == 19) {
			goalReached = true;
		}

		// The effect is added once per pass through frame 17, on the tick its timer reaches 0.
		if (frameIndex == 17 && frameTimer == 0) {
			level.addEffect( x, y, 2);
		}

		// stateTimer is the combo window; comboStep is reset first when the timer reaches 0, so a
		// window that just closed starts no combo frame.
		if (stateTimer > 0) {
			stateTimer--;
			if (stateTimer == 0) {
				comboStep = 0;
			}
			if (comboStep == 1 && (frameIndex == 29 || frameIndex == 30 ||
					frameIndex == 0)) {
				setFrame( 31, frames);
				comboStep = 2;
			}
			if (comboStep == 3 && (frameIndex == 0 || frameIndex == 32 ||
					frameIndex == 33)) {
				setFrame( 34, frames);
				comboStep = 4;
			}
			if (comboStep == 4 && (frameIndex == 0 || frameIndex == 37 ||
					frameIndex == 38)) {
				setFrame( 44, frames);
			}
			if (comboStep == 5 && (frameIndex == 0 || frameIndex == 47 ||
					frameIndex == 48)) {
				setFrame( 34, frames);
			}
		}

		if (animTimer >= 0) {
			animTimer++;
		}
		if (animTimer > 23 || animTimer == 20) {
			animTimer = -1;
		}
	}

	/**
	 * Håller koll på närmaste aktör framför gubben.
	 * 
	 * @param a .
	 */
	public final void trackNearest(Actor a) {

		// The smallest horizontal offset seen so far is kept: starting at 10000, an actor 40 ahead
		// sets 40, a later one 60 ahead is ignored, and one 5 behind (-5) is accepted. nearbyCount
		// counts each accepted actor.
		if (a.x - x <= nearestDistance) {
			nearestDistance = a.x - x;
			if (cooldown == 0) {
				nearestActor = a;
			}
			nearbyCount ++;
		}
	}

	/**
	 * Hanterar ett kommando från spelaren.
	 * 
	 * @param command kommandot.
	 */
	public final void onCommand(int command) {
		// Once energy is 0 or below, every command is ignored.
		if (energy <= 0) {
			return;
		}

		// Command 4, 5 or 8 during the jump frames 6 to 9 starts an attack in the air.
		if (frameIndex >= 6 && frameIndex <= 9 && !hitRegistered
				&& (command == 4 || command == 5 || command == 8)) {
			attacking = true;
			hitRegistered = false;
		}

		// The crouch flag can only change outside the jump frames.
		if (frameIndex < 6 || frameIndex > 9) {
			if (command == 8) {
				crouching = true;
			} else if (command == 11) {
				crouching = false;
			}
		}
		if (command == 3) {
			climbing = true;
		} else if (command == 12) {
			climbing = false;
		}
		if (command == 1) {
			running = true;
			movingRight = true;
			facingForward = true;
			mirrored = false;
		}
		if (command == 0) {
			running = true;
			movingRight = false;
			facingForward = false;
			mirrored = true;
		}
		if (command == 9) {
			if (movingRight) {
				running = false;
			}
		}
		if (command == 10) {
			if (!movingRight) {
				running = false;
			}
		}

		// Kombinationsattacker
		switch (command) {
		case 4:
		case 5:
			// Commands 4 and 5 move the combo on only while the window is open: step 0 goes to 1,
			// steps 1 or 2 go to 3, and steps 4 or 6 go to 5, each reopening the window for 10
			// ticks.
			if (stateTimer > 0 && (comboStep == 1 || comboStep == 2)) {
				comboStep = 3;
				stateTimer = 10;
			} else if (stateTimer > 0 && (comboStep == 4 || comboStep == 6)) {
				comboStep = 5;
				stateTimer = 10;
			} else if (stateTimer > 0 && comboStep == 0) {
				comboStep = 1;
				stateTimer = 10;
			}
			break;
		default:
			break;
		}

		// Frame jumps are only taken on frames below 15, and commands 0, 1 and 2 return here after
		// setting their flags.
		if (frameIndex < 15) {
			switch (command) {
			case 0:
				return;

			case 1:
				return;

			case 2:
				return;

			case 3:
				if (frames[frameIndex].kind != 1 &&
						frames[frameIndex].kind != 5) {
					setFrame( 10, frames);
				}
				break;
			case 4:
				// Ducked, the attack uses frame 26. Standing on frame 1, it uses frame 28 and
				// opens the combo window; once frame 28 is set, the frame 0 test below no longer
				// matches.
				if (ducked) {
					setFrame( 26, frames);
				} else {
					if (frameIndex == 1) {
						setFrame( 28, frames);
						stateTimer = 10;
					}
					if (frameIndex == 0) {
						setFrame( 44, frames);
						stateTimer = 10;
						// comboStep 6 lets a follow-up 4 or 5 move on to step 5.
						comboStep = 6;
					}
				}
				break;
			case 5:
				break;
			case 6:
			case 7:
				// A jump needs no riding and a frame kind other than 1, 2 or 5, and it sets
				// active, which update clears on frame 8.
				if (!riding && frames[frameIndex].kind != 1 &&
						frames[frameIndex].kind != 2 &&
						frames[frameIndex].kind != 5) {
					setFrame( 6, frames);
					active = true;
				}
				break;
			case 9:
			case 10:
				// Releasing a direction returns frames of kind 4 to frame 1.
				if (frames[frameIndex].kind == 4) {
					setFrame( 1, frames);
				}
				break;
			case 12:
				// Command 12 leaves the crouch frame 10 for frame 0.
				if (frameIndex == 10) {
					setFrame( 0, frames);
				}
				break;
			default:
				break;
			}
		}
	}
}
