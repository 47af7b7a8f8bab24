import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy whose type picks the animation file, hitbox, score and which AI branch update() runs.
 * Types 9 to 12 become type 2 after setup.
 */
public final class Enemy extends Sprite {
	public boolean defeated = false;
	public AnimFrame[] animFrames;    // Animations related to this enemy.
	
	private int type;   // One of the predefined enemy types. Will set up the animations, properties, etc.
	public int hurtTimer = 0;       
	public int damageTaken = 0;   // Number of hitpoints taken in the latest hurt-sequence.
	public int strength = 1;      // Multiplier for the damage taken from a hit.
	public Player2 player;
	public boolean active = true;   // True if the enemy is active and can react to what happens
	public boolean chasing = true;  // True if the enemy turns to face the player.
	
	public int idleAnim = 24;    // Animations related to this enemy.
	public int stunAnim = 25;
	public int dieAnim = 29;
	public int dieAltAnim = 10;
	public int afterAnim = 0;
	public int triggerRange = 40;
	public int phase = 0;   // Attack phase, used by type 2000.
	public int anchorX = 0; // X position to return to, when done with an action
	public int won = 0;  // Set to 1 once the final boss has run the win script.
	
	public Sprite subEnemy;
	public int scoreValue = 50; 
    
    private static Random random = new Random();
	
	private void setType(int type, int afterAnim) {
		// Requires world.player to be a Player2; the cast throws otherwise.
		player = (Player2)world.player;
		hostile = true;
		this.type = type;
		String animFile = "slimyDude.anims";
		// Load animations
		int anim = 0;
		switch(type) {
			case 1: // Slimy dude
				scoreValue = 0;
				break;
			case 666:  // Snigel
				this.strength = 6;
				animFile = "snigel.anims";
				this.idleAnim = 5;
				this.stunAnim = 5;  // same as idle
				this.dieAnim = 6;
				this.dieAltAnim = 6;
				anim = 2;
				this.height = 15;
				this.width = 15;
				break;
			case 1000: // Monster
				this.strength = 1;
				animFile = "monster.anims";
				this.idleAnim = 11;
				this.stunAnim = 11;  // same as idle
				this.dieAnim = 12;
				this.dieAltAnim = 12;
				anim = 0;
				this.height = 48;
				this.width = 15;
				scoreValue = 300;
				break;
			case 2000: // Maskin
				this.strength = 1;
				animFile = "maskin.anims";
				this.idleAnim = 5;
				this.stunAnim = 5;  // same as idle
				this.dieAnim = 6;
				this.dieAltAnim = 6;
				anim = 0;
				this.height = 26;
				this.width = 34;
				// x was set by the super constructor, so anchorX is the spawn position and the
				// patrol centre.
				anchorX = x;
				scoreValue = 500;
				break;
			case 3000:  // Sten
				this.strength = 0;
				animFile = "sten.anims";
				this.idleAnim = 1;
				this.stunAnim = 1;  // same as idle
				this.dieAnim = 0; 
				this.dieAltAnim = 0;
				anim = 0;
				this.height = 16;
				this.width = 15;
				this.chasing = false;
				anchorX = x;
				break;
			case 4000:  // Motor-man
				// Built with type 2 at 0,0; it is positioned and added to the world only while
				// this enemy plays animation 3.
				this.subEnemy = new Enemy(0, 0, 2, 0);
				this.strength = 10;
				animFile = "moto.anims";
				this.idleAnim = 3;
				this.stunAnim = 3;  // same as idle
				this.dieAnim = 3; 
				this.dieAltAnim = 3;
				anim = 0;
				this.height = 33;
				this.width = 33;
				anchorX = x;
				scoreValue = 60;
				break;
			case 5000:  // UFO-boss
				this.strength = 1;
				animFile = "ufoboss.anims";
				this.idleAnim = 6;
				this.stunAnim = 6;  // same as idle
				this.dieAnim = 8; 
				this.dieAltAnim = 8;
				anim = 0;
				this.height = 20;
				this.width = 83;
				this.chasing = false;
				intangible = true;
				noPhysics = true;
				active = false;
				scoreValue = 1000;
				break;
			case 3:
			case 5:
			default:
				break;
			// Types 9 to 12 store type 2 so update() runs the type 2 AI, but they start in their
			// own dormant animation.
			case 9: // Inactive type 2 enemy, wakes up into animation 2
				anim = 53;
				this.type = 2;
				active = false;
				this.afterAnim = 2;
				break;
			case 10: // Inactive type 2 enemy, wakes up into animation 25
				anim = 54;
				this.type = 2;
				active = false;
				this.afterAnim = 25;
				break;
			case 11: // Hidden inactive type 2 enemy
				anim = 55;
				this.type = 2;
				active = false;
				this.afterAnim = 56;
				// A negative range wakes this one only after the player is more than 20 px to its
				// right.
				this.triggerRange = -20;
				noPhysics = true;
				hidden = true;
				break;
			case 12: // Active type 2 enemy starting in animation 57
				anim = 57;
				this.type = 2;
				active = true;
				this.afterAnim = 57;
				// Starts active, so the wake-up check in update() never runs and triggerRange is
				// not used.
				this.triggerRange = 0;
				break;
			case 100: // Stick dude
				animFile = "stickDude.anims";
				anim = 0;
				this.idleAnim = 8;
				this.stunAnim = 8;  // same as idle
				this.dieAnim = 9; 
				this.dieAltAnim = 9;
				break;
			// Loads the slimy anims and sets a recoloured "blu" image first, so the null check
			// below keeps it.
			case 6: 
				world.assets.loadAnims(animFile);
				world.loader.swapColors("/slimy.png", "blu",
						0xD6D6D6,
						0xBD,
						0x696969,
						0x5C,
						0, 1);
				image = world.loader.findImage("blu");
		}
		
		// Load the animation
		if (!world.assets.loadAnims(animFile)) {
			System.out.println("SlimyDUde->anims hittades eJ!!!");
		}
		animFrames = world.assets.getFrames(animFile);

		if (this.image == null)
			this.image = world.assets.getImage(animFile);

		setAnim(anim, animFrames);                        

	}

	public Enemy(int nx, int ny, int type, int afterAnim) {
		super(nx, ny, 15, 28);
		setType(type, afterAnim);
	}

	// Switches to animation 21 during animation 25 or while the player is stunned
	public final boolean isFinished() {
		if ((curAnim!=25) && (!player.stunned))
			return(false);
		setAnim(21, animFrames);
		return(true);
	}
	
	public final boolean isBlocking(int dir) {
		return(false);
	}

	// Is the sprite being hurt or defeated?
	public final boolean takeHit(int strength, Sprite source) {
		
		int spFrom;
		
		// Damage is never negative
		spFrom = strength * this.strength;
		if (spFrom < 0)
			spFrom = -spFrom;

		// Only animations with non-negative hit points can be hurt
		if (animFrames[curAnim].hitStrength >= 0) {
			health -= spFrom;
			// damageTaken adds up only while hits land within 10 frames of each other; update()
			// clears it once hurtTimer reaches 0.
			hurtTimer = 10;
			damageTaken += spFrom;
			if (animFrames[curAnim].kind == 3) {
				world.addEffect(x, y + 5, 6);
			}               
			if (curAnim != 22) {
				// Set appropriate hurt animation
				if (damageTaken > 40) {
					setAnim(stunAnim, animFrames);
					damageTaken = 10;
				}
				else if (player.attackingNow)
					setAnim(stunAnim, animFrames);
				else
					setAnim(idleAnim, animFrames);
			}
			
			// Sten's directional animations are 1 and 5, so it turns toward the side the hit came
			// from.
			if (type == 3000) { // Sten
				if (source.x + source.width/2 > x + width/2)
					setAnim(5, animFrames);
				else
					setAnim(1, animFrames);
			}
				// Check if enemy is defeated
			if (health <= 0 && defeated == false) {
				// The alternate death animation is used when the player is in animation 26 or 13,
				// or is attacking.
				if (world.player.curAnim!= 26 && !((Player2)world.player).attackingNow && player.curAnim != 13)
					setAnim(dieAnim, animFrames);
				else
					setAnim(dieAltAnim, animFrames);
				player.addScore(this.scoreValue);
				// The pickup appears at fixed height 72. A life drops when the player has fewer
				// than 2 lives, a potion otherwise.
				if (type == 1000) { // Drop a pickup
					if (player.lives < 2)
						world.addActor(new Pickup(x, 72, Pickup.KIND_LIFE));
					else
						world.addActor(new Pickup(x, 72, Pickup.KIND_POTION));
				}
				intangible = true;
			}
			return(true);
		}
		return(false);
	}

	// Get the bodytype for the current animation.
	public final int bodyType() {                
		// Animations 23 and 13 report body type 10003; all others report 10000.
		if (curAnim == 23 || curAnim == 13)
			return(10003);
		else
			return(10000);
	}
	
	public final void turnAround() {
		if (type == 3000) { // Sten
			// Sten's animations come in mirrored sets, 1 to 4 and 5 to 8, so adding or subtracting
			// 4 flips direction and keeps the action.
			if (curAnim >= 5)
				setAnim(curAnim - 4, animFrames);
			else
				setAnim(curAnim + 4, animFrames);
			frame = 0;
		}
	}

	// Renders the sprites graphic to the bufffer.
	public final void render(Graphics surface) {
		// Draw the current animation frame
		drawFrame(surface, animFrames);
		// Overlay for frames of kind 5
		if (animFrames[curAnim].kind == 5)
			world.drawAnim(surface, 1, 0, x + 3, y);
		if (type == 2000) { // Extra parts for type 2000
			if (animFrames[curAnim].kind == 8) {
				if (facingRight == false)
					world.drawAnim(surface, 20, 0, x - 6, y - 3);
				else
					world.drawAnim(surface, 20, 2, x + width - 9, y - 3);
			}
			if (animFrames[curAnim].kind == 9) {
				if (facingRight == false)
					world.drawAnim(surface, 21, 0, x - 11, y + 12);
				else
					world.drawAnim(surface, 21, 2, x + width - 9, y + 12);
			}
		}
		if (type == 5000) { // Overlay for type 5000
			world.drawAnim(surface, 15, 0, x + width/2 - 8, y - 12);
		}	
	}

	// Logic update function, called once every frame.
	public final void update() {                
		// Do we need to look in a specific direction?
		if (chasing) {
			// Health below zero freezes facing. Health of exactly zero still turns.
			if (health < 0) {
				// don't do nothing
			}
			else if (player.x + player.width/2 > x + width/2)
				facingRight = true;  // Look right
			else
				facingRight = false; // look left
		}                
		// Recomputed every frame from the frame kind, so this overrides any intangible set
		// elsewhere, including on defeat.
		intangible = (animFrames[curAnim].kind < 0);


		if (hurtTimer > 0)
			hurtTimer--;
		else
			damageTaken = 0;
		animate(animFrames);

		// Check collision with player
		if ((health > 0) && (player.y + player.height > y) && active && !intangible && (player.y < y + height))  // Only hits when alive
			if ((player.x +player.width/2 < x + width + 5) && (player.x +player.width/2 > x - 5)) {
				if (player.x +player.width/2 > x + width/2)
					world.moveActor(world.player, 1, 3);
				else
					world.moveActor(world.player, 0, 3);
					
			}

		if ((curAnim != 13 ) && (player.y + 30 > y)) // Check for valid targets
			if ((player.x < x + 5) && (player.y < y + 30))
				((Player2)world.player).trackNearest(this);

		switch(type) {
		case 1:  // Normal enemy (simple ai)
			// Types 1 and 2 reset their strength every frame, so constructor values do not last
			// for them.
			strength = 3;
			if ((Math.abs(world.player.x - x) < 70) && curAnim == 0) {
				// Masking the low bit gives 0 or 1 with even odds, even for negative ints.
				if ((random.nextInt() & 1) > 0)
					setAnim(3, animFrames);
				else
					setAnim(2, animFrames);
			}
			if (curAnim == 24 && frame == 0)
				setAnim(2, animFrames);
		break;
		case 2:
			strength = 2;
			if (curAnim == 58) {
				world.addActor(new Projectile(x - 10, y + 5, -5, 0, 33));
				world.addEffect(x - 10, y + 6, 4);
			}
			// Also true whenever the player is right of x with the default range of 40, because
			// the difference is then negative.
			if (!active && x - player.x < triggerRange) { // Wake up when the player comes close
				if (curAnim == 53)
					world.addEffect(x + 20, y + 10, 7);
				if (curAnim == 55) {
					noPhysics = false;
					hidden = false;
					intangible = false;
				}
				active = true;
				setAnim(afterAnim, animFrames);
			}
			if ((Math.abs(player.x - x) < 100) && curAnim == 0) {
				if ((Math.abs(player.x - x) < width + 10) && curAnim == 0) {
					// The 3-bit mask gives 0 to 7: animation 2 in 4 of 8 cases, 3 and 28 in 1 of 8
					// each, 39 in 2 of 8.
					switch(random.nextInt() & 7) {
					case 0:case 1:case 2:case 3:
						setAnim(2, animFrames);
					break;
					case 4:
						setAnim(3, animFrames);
					break;
					case 5:
						setAnim(28, animFrames);
					break;
					case 6:case 7:
						setAnim(39, animFrames);
					break;
					}
				}
				else
					setAnim(8, animFrames);
			}
		break;
		case 6:
			if (player.x < x + 5) {
				if (!riding && player.x > x - 50 && curAnim == 0 && player.health > 0) {
					// Values 0, 1, 6, 11 and 15 pick nothing, so the enemy stays in animation 0
					// this frame.
					switch(random.nextInt() & 0xf) {
					case 2:case 3:case 4:case 5:
						setAnim(28, animFrames);
					break;
					case 7:case 12:
						setAnim(3, animFrames);
					break;
					case 8:case 9:case 10:
						setAnim(6, animFrames);
					break;
					case 13:
						setAnim(34, animFrames);
					break;
					case 14:
						setAnim(14, animFrames);
					break;
					}
				}
				if (!riding && player.ducking && x - player.x < 23 && curAnim == 2)
					setAnim(39, animFrames);
				if (damageTaken > 45)
					setAnim(28, animFrames);
			}
		break;
		case 1000:  // Monster
			if ((Math.abs(world.player.x - x) < 20) && curAnim == 0) {
				switch(random.nextInt() & 7) {
				case 0:case 1:
					setAnim(1, animFrames);
				break;
				case 2:case 3:case 4:case 5:case 6:case 7:
					setAnim(9, animFrames);
				break;
				}				
			}                
			else if ((Math.abs(world.player.x - x) < 100) && curAnim == 0) {
				switch(random.nextInt() & 7) {
				case 0:
					setAnim(0, animFrames);
				break;
				case 1:case 2:case 3:
					setAnim(1, animFrames);
				break;
				case 4:case 5:case 6:
					setAnim(5, animFrames);
				break;
				case 7:
					setAnim(9, animFrames);
				break;
				}				
			}                
		break;
		case 666:  // Snigel
			if ((Math.abs(world.player.x - x) < 100) && curAnim == 2 && frame == 0) {
				if (Math.abs(world.player.x - x) < 60)
					setAnim(3, animFrames);
				else
					setAnim(0, animFrames);
			}
		break;
		case 100:  // Stick dude
			if ((Math.abs(world.player.x - x) < 100) && curAnim == 0 && frame == 0) {
				if (Math.abs(world.player.x - x) > 25)
					setAnim(7, animFrames);
				else if ((random.nextInt() & 1) > 0)
					setAnim(1, animFrames);
				else
					setAnim(3, animFrames);
			}
		break;
		case 2000:  // Maskin
			// phase 1 is set within 20 px and is cleared only once the player is more than 200 px
			// away.
			if ((Math.abs(world.player.x - x) < 20) && curAnim == 0) {
				setAnim(8, animFrames);
				phase = 1;
			}
			else if ((Math.abs(world.player.x - x) < 250) && curAnim == 0) {
				if (Math.abs(world.player.x - x) > 200) // Lose target
					phase = 0;
				if (phase == 0) {
					switch(random.nextInt() & 7) {
					case 0:case 1:case 2:case 3:case 4:case 5:case 6:case 7:
						// Uses animation 1 until x is 50 px left of the anchor, then animation 3.
						if (x > anchorX - 50)
							setAnim(1, animFrames);
						else
							setAnim(3, animFrames);
					break;
					}
				}
				if (phase == 1) {
					setAnim(3, animFrames);
				}
				// Leaves the whole type case, so the effect row below runs only outside this
				// distance band or when not in animation 0.
				break;
			}
			if (curAnim == 6 && (((frame == 0) | (frame == 5)))) { // Spawn a row of effects
				int currDist = 5;
				// 10 effects 5 px apart from x-10 to x+35, alternating 5 px above and below y+10.
				for (int i = 0; i < 10; i++) {
					currDist = -currDist;
					world.addEffect(x+5*i-10, y + 10 + currDist, 4);                                
				}
			}
		break;
		case 3000:  // Sten
			// Sten bounces between 50 px left of its anchor and a right edge 654 px past it.
			if (x < (anchorX-50))
				setAnim(3, animFrames);
			if (x + width > anchorX + 654)
				setAnim(7, animFrames);
		break; 
		case 4000:  // Motor-man
			if ((Math.abs(world.player.x - x) < 200) && curAnim == 0 && frame == 0) {
				switch (random.nextInt() & 7) {
				case 0:case 1:case 2:
					setAnim(2, animFrames);
				break;
				case 3:case 4:case 5:case 6:case 7:
					setAnim(1, animFrames);
				break;
				}
			}
			if ((curAnim == 1) & (frame == 0)) {
				world.addEffect(x + 10, y + 30, 4);
			}
			if (curAnim==3) { // Spawn subEnemy
				subEnemy.x = x + 15;
				subEnemy.y = y - 10;
				// Negative health keeps the sub-enemy from turning to face the player and from
				// pushing on contact.
				subEnemy.health = -5;
				subEnemy.setAnim(10, ((Enemy)subEnemy).animFrames);
				world.addActor(subEnemy);
			}
		break; 
		case 5000:  // UFO-boss
			// won is set only if the script ran without throwing, so a failed run is retried next
			// frame.
			if (curAnim == 9 && y < 0 && won == 0) {
				try {
					world.runScript("win");
					won = 1;
				} catch (Exception e) {} 
			}
			if (health < 50 && frame == 0)
				world.addEffect(x + 20, y + 15, 4);
			if (curAnim == 9 && ((frame==0) || (frame==2)))
				world.addEffect(x + (random.nextInt() & 7)*10  , y + 3 + frame*10/2, 4);
			if (curAnim == 9 && ((frame==8) || (frame==4)))
				world.addEffect(x + (random.nextInt() & 7)*10  , y - 3 + frame*10/2, 0);
			// After defeat, only the smoke and explosion effects above keep running.
			if (health <= 0)
				break;
			// Wakes within 40 px of the player and switches to the boss music once.
			if (Math.abs(player.x - x) < 40 && !active) {
				active = true;                           
				setAnim(2, animFrames);
				world.stopMusic();
				world.playMusic("/musik/boss.mid", 1); 
			}
			if (active) {	
				if ((curAnim == 10)|(curAnim == 11)) { // Spawn projectile
					if (frame == 4)
						world.addActor(new Projectile(x + width/2, y + 20, 0, 5, 33));
				}               
				if (curAnim == 2 && frame == 0) { // Choose which way to face
					if (player.x > 530)
						facingRight = true;
					else
						facingRight = false;
					// For this type anchorX is a flag: 0 allows one hit. It is cleared each time
					// animation 2 restarts.
					anchorX=0;
				}
				// Acts only when the player is more than 63 px away. It drops a projectile when
				// roughly over the player, otherwise it moves toward the side it faces.
				if (curAnim == 2 && ((Math.abs(player.x - x) > 63))) {
					if ((((random.nextInt() & 7) > 3)) && 
						((Math.abs(player.x - (x+width/2)) < 20))) {
						setAnim(10, animFrames);
					} 
					else if ((!facingRight && player.x < x) || (facingRight && player.x > x)){
						setAnim(3, animFrames);
					}
				}
				else if (curAnim == 3) {
					// Keeps descending in animation 3 until y passes 77.
					if (y > 77)
						setAnim(5, animFrames);                               
				}
				else if (curAnim == 5) {
					if ((Math.abs(world.player.x - x) > 80) ||
						(x < 80) || (x > 600)) {
						setAnim(6, animFrames);
					}
				}
				if (curAnim == 4 && y < 5)
					setAnim(2, animFrames);
				// Setting the flag to 1 after the first contact hit stops repeat hits until
				// animation 2 restarts.
				if (anchorX==0 && // Restriction to only allow one "hit" per move 
					(player.x +player.width > x) && (player.x < x + width) && 
					(player.y +player.height > y) && (player.y < y + height + 5)) {
						world.checkHits(this, player.x + 5 - x, player.y + 5 - y, 0, 25);
						anchorX = 1;
        				}               
		        	}
			break;
		}
	}
}
