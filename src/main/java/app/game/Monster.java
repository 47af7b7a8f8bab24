/*
 * Builds and runs hostile actors whose constructor type code selects an animation file, start
 * frame, hit and death frames, size and score value. On each tick, update turns the monster toward
 * the player and takes its blocking state from the current frame. It then runs down the hurt
 * timer, advances the animation and pushes an overlapping player aside. Last, it runs a
 * kind-specific branch that picks the next frame from the player's distance and random rolls.
 * onCollide applies hits, chooses hurt or death frames and awards score, and it shares damageTaken
 * and hurtTimer with update, while paint draws the current frame plus overlays keyed to frame
 * kinds.
 */
package app.game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Actor {

    private boolean flipped = false;
    /**
     * Animation table for the chosen anim file; every lookup indexes it with frameIndex, so
     * frameIndex has to stay inside its length.
     */
    private Frame[] frames;
    /**
     * Behaviour code read by onCollide, paint and update; it is usually the constructor type, but
     * types 9 to 12 store 2 so they run the type-2 branch of update.
     */
    private int kind;
    /**
     * hurtTimer is set to 10 on each counted hit and counts down in update. damageTaken sums hit
     * damage until that timer reaches 0. speedScale multiplies incoming hit power, so type 3000
     * with 0 loses no energy and type 666 with 6 loses six times the power.
     */
    private int

    hurtTimer = 0,
        damageTaken = 0,
        speedScale = 1;

    /**
     * Captured once at construction, so level.player has to be set and be a GoodGuy before any
     * Monster is built, or the cast throws ClassCastException.
     */
    private GoodGuy player;
    /**
     * engaged gates the push in update, and for kinds 2 and 5000 it marks that the triggered
     * attack has begun; canTurn lets update face the sprite toward the player.
     */
    private boolean

    engaged = true,
        canTurn = true;

    /**
     * Default hurt and death frame indices, replaced per type in the constructor. attackAnim and
     * attackRange drive the type-2 trigger in update. phase is the type-2000 approach state.
     * anchorX is the spawn x for the patrol limits of types 2000 and 3000, and a once-per-cycle
     * grab flag for type 5000. won keeps the win level from loading twice.
     */
    private int

    hurtAnim = 24,
    hurtAnimStrong = 25,
    deathAnim = 29,
    deathAnimAlt = 10,

    attackAnim = 0,
        attackRange = 40,
        phase = 0,
        anchorX = 0,
        won = 0;

    /**
     * For type 4000, a type-2 Monster built in the constructor; update moves it onto the rider and
     * adds it to the level on every tick that frame 3 shows.
     */
    private Actor

    escort;

    /**
     * Added to the player's score on every counted hit after which energy is at or below 0; it
     * defaults to 50, and the constructor overrides it for some types.
     */
    private int scoreValue = 50;

    /**
     * Shared by all monsters; the AI rolls mask nextInt() with 7, 15 or 1 to get values 0 to 7, 0
     * to 15 or 0 to 1.
     */
    private static Random rng = new Random();

    public Monster(int x, int y, int type, int unused) {
        super(x, y, 15, 28);
        this.player = (GoodGuy) level.player;
        this.hostile = true;
        this.kind = type;
        int startFrame = 0;
        String animFile;
        // Types without a case (0, 2, 4 and others) take the default: slimyDude.anims, start frame
        // 0 and the field defaults.
        switch (type) {
            case 1:
                animFile = "slimyDude.anims";
                this.scoreValue = 0;
                break;
            case 3:
                animFile = "slimyDude.anims";
                break;
            case 5:
                animFile = "slimyDude.anims";
                break;
            case 6:
                // recoloured sprite, then continues with the defaults
                level.animLoader.loadAnims("slimyDude.anims");
                level.resources.recolorImage("/slimy.png", "blu", 14079702, 189, 6908265, 92, 0, 1);
                // Setting image here makes the null check after the switch keep the recoloured
                // image rather than the anim file's own.
                this.image = level.resources.findImage("blu");
            default:
                animFile = "slimyDude.anims";
                break;
            case 9:
                animFile = "slimyDude.anims";
                startFrame = 53;
                // Types 9 to 12 become kind 2 with their own start frame. Types 9 to 11 start
                // unengaged and wait until x minus player.x drops below attackRange, then switch
                // to attackAnim.
                this.kind = 2;
                this.engaged = false;
                this.attackAnim = 2;
                break;
            case 10:
                animFile = "slimyDude.anims";
                startFrame = 54;
                this.kind = 2;
                this.engaged = false;
                this.attackAnim = 25;
                break;
            case 11:
                animFile = "slimyDude.anims";
                startFrame = 55;
                this.kind = 2;
                this.engaged = false;
                this.attackAnim = 56;
                // A range of -20 triggers only once the player is more than 20 px to the right: at
                // x 300 that needs player.x above 320.
                this.attackRange = -20;
                // active and grounded stay set until the trigger in update clears them while frame
                // 55 shows.
                this.active = true;
                this.grounded = true;
                break;
            case 12:
                animFile = "slimyDude.anims";
                startFrame = 57;
                this.kind = 2;
                this.engaged = true;
                this.attackAnim = 57;
                this.attackRange = 0;
                break;
            case 100:
                animFile = "stickDude.anims";
                startFrame = 0;
                this.hurtAnim = 8;
                this.hurtAnimStrong = 8;
                this.deathAnim = 9;
                this.deathAnimAlt = 9;
                break;
            case 666:
                this.speedScale = 6;
                animFile = "snigel.anims";
                startFrame = 2;
                this.hurtAnim = 5;
                this.hurtAnimStrong = 5;
                this.deathAnim = 6;
                this.deathAnimAlt = 6;
                this.height = 15;
                this.width = 15;
                break;
            case 1000:
                this.speedScale = 1;
                animFile = "monster.anims";
                startFrame = 0;
                this.hurtAnim = 11;
                this.hurtAnimStrong = 11;
                this.deathAnim = 12;
                this.deathAnimAlt = 12;
                this.height = 48;
                this.width = 15;
                this.scoreValue = 300;
                break;
            case 2000:
                this.speedScale = 1;
                animFile = "maskin.anims";
                startFrame = 0;
                this.hurtAnim = 5;
                this.hurtAnimStrong = 5;
                this.deathAnim = 6;
                this.deathAnimAlt = 6;
                this.height = 26;
                this.width = 34;
                // The spawn x becomes the reference for the patrol limits in update.
                this.anchorX = this.x;
                this.scoreValue = 500;
                break;
            case 3000:
                this.speedScale = 0;
                animFile = "sten.anims";
                startFrame = 0;
                this.hurtAnim = 1;
                this.hurtAnimStrong = 1;
                this.deathAnim = 0;
                this.deathAnimAlt = 0;
                this.height = 16;
                this.width = 15;
                this.canTurn = false;
                this.anchorX = this.x;
                break;
            case 4000:
                this.escort = new Monster(0, 0, 2, 0);
                this.speedScale = 10;
                animFile = "moto.anims";
                startFrame = 0;
                this.hurtAnim = 3;
                this.hurtAnimStrong = 3;
                this.deathAnim = 3;
                this.deathAnimAlt = 3;
                this.height = 33;
                this.width = 33;
                this.anchorX = this.x;
                this.scoreValue = 60;
                break;
            case 5000:
                this.speedScale = 1;
                animFile = "ufoboss.anims";
                startFrame = 0;
                this.hurtAnim = 6;
                this.hurtAnimStrong = 6;
                this.deathAnim = 8;
                this.deathAnimAlt = 8;
                this.height = 20;
                this.width = 83;
                this.canTurn = false;
                // blocking is only an initial value, because update overwrites it on every tick
                // from the current frame's kind.
                this.blocking = true;
                this.active = true;
                this.engaged = false;
                this.scoreValue = 1000;
                break;
        }
        // A failed load is only logged, and construction goes on with whatever getAnims returns
        // for the file.
        if (!level.animLoader.loadAnims(animFile)) {
            System.out.println("SlimyDUde->anims hittades eJ!!!");
        }
        this.frames = level.animLoader.getAnims(animFile);
        if (this.image == null) {
            this.image = level.animLoader.getImage(animFile);
        }
        this.setFrame(startFrame, this.frames);
    }

    /**
     * Always returns false without touching energy; hits on monsters go through onCollide instead.
     */
    public final boolean hurt(int damage) {

        return false;
    }

    /**
     * Applies a hit from actor a and returns whether it counted. Damage is the absolute value of
     * power times speedScale, so power -3 on type 666 removes 18 energy.
     */
    public final boolean onCollide(int power, Actor a) {
        int i = power * this.speedScale;

        if (i < 0) {
            i = -i;
        }

        // A frame with negative hitStrength ignores hits: no damage is taken, no hurt timer starts, and
        // false is returned.
        if (this.frames[this.frameIndex].hitStrength < 0) {

            return false;
        }

        // hurtTimer is restarted on every counted hit, so damageTaken keeps summing while hits
        // come less than 10 ticks apart.
        this.energy = this.energy - i;
        this.hurtTimer = 10;

        this.damageTaken = this.damageTaken + i;
        if (this.frames[this.frameIndex].kind == 3) {
            level.addEffect(this.x, this.y+5, 6);
        }
        // Frame 22 keeps playing through hits. Otherwise, a damage sum over 40 gives the strong
        // hurt frame and cuts the sum back to 10. For example, hits of 15, 15 and 15 reach 45,
        // show hurtAnimStrong, and leave 10, so another 31 is needed before it happens again.
        if (this.frameIndex != 22) {
            if (this.damageTaken > 40) {
                this.setFrame(this.hurtAnimStrong, this.frames);
                this.damageTaken = 10;
            } else if (this.player.attacking) {

                this.setFrame(this.hurtAnimStrong, this.frames);
            } else {
                this.setFrame(this.hurtAnim, this.frames);
            }
        }
        // Type 3000 replaces the hurt frame with 5 or 1, depending on which side of its centre the
        // hitter's centre lies; reset later swaps these by 4.
        if (this.kind == 3000) {
            if (a.x + a.width / 2 > this.x + this.width / 2) {
                this.setFrame(5, this.frames);
            } else {
                this.setFrame(1, this.frames);
            }
        }
        // Death overrides any frame chosen above. The alternate death frame is used while the
        // player attacks or shows frame 26 or 13.
        if (this.energy <= 0) {
            if (level.player.frameIndex == 26 || ((GoodGuy)level.player).attacking || this.player.frameIndex == 13) {
                this.setFrame(this.deathAnimAlt, this.frames);
            } else {
                this.setFrame(this.deathAnim, this.frames);
            }

            // Type 1 has scoreValue 0, so its death adds no score.
            this.player.addScore(this.scoreValue);

            // Type 1000 drops a collectible at height 72: type 2 when the player has fewer than 2
            // lives, type 0 otherwise.
            if (this.kind == 1000) {
                if (this.player.lives < 2) {
                    level.addActor(new Collectible(this.x, 72, 2));
                } else {
                    level.addActor(new Collectible(this.x, 72, 0));
                }
            }
            // This blocking holds only until the next update recomputes it from the frame kind.
            this.blocking = true;
        }

        return true;
    }

    public final int getPriority() {
        // Returns 10003 while frame 13 or 23 shows, otherwise 10000.
        return this.frameIndex != 23 && this.frameIndex != 13 ? 10000 : 10003;
    }

    /**
     * Acts only for type 3000 and swaps frames in pairs 4 apart: frame 5 becomes 1, 1 becomes 5, 7
     * becomes 3 and 3 becomes 7. It then restarts the frame timer.
     */
    public final void reset() {
        if (this.kind == 3000) {
            if (this.frameIndex >= 5) {
                this.setFrame(this.frameIndex - 4, this.frames);
            } else {
                this.setFrame(this.frameIndex + 4, this.frames);
            }
            this.frameTimer = 0;
        }
    }

    /**
     * Draws the current frame, then overlays. Frames of kind 5 add anim 1. Type 2000 adds anim 20
     * or 21 on frame kinds 8 and 9, with variant 2 placed from the right edge when mirrored. Type
     * 5000 always draws anim 15 centred above itself.
     */
    public final void paint(Graphics g) {
        this.drawFrame(g, this.frames);

		if (this.frames[this.frameIndex].kind == 5) {
			level.drawAnim(g, 1, 0, this.x + 3, this.y);
		}

		if (this.kind == 2000) {
			if (this.frames[this.frameIndex].kind == 8) {
                if (!this.mirrored) {
                    level.drawAnim(g, 20, 0, this.x - 6, this.y - 3);
                } else {
                    level.drawAnim(g, 20, 2, this.x + this.width - 9, this.y - 3);
                }
			}
			if (this.frames[this.frameIndex].kind == 9) {
                if (!this.mirrored) {
                    level.drawAnim(g, 21, 0, this.x - 11, this.y + 12);
                } else {
                    level.drawAnim(g, 21, 2, this.x + this.width - 9, this.y + 12);
                }
			}
		}

		if (this.kind == 5000) {
			level.drawAnim(g, 15, 0, this.x + this.width / 2 - 8, this.y - 12);
		}

    }

    /**
     * Per-tick logic. The generic steps run first and may queue a push or tracking; then the kind
     * branch may override the frame that advanceFrame just produced.
     */
    public final void update() {

        if (this.canTurn) {
            // The monster faces right when the player's centre is right of its own; an energy
            // below 0 keeps the current facing, so escorts placed with energy -5 never turn.
            if (this.energy >= 0 && this.player.x + this.player.width / 2 > this.x + this.width / 2) {
                this.mirrored = true;
            } else if (this.energy >= 0) {

                this.mirrored = false;
            }
        }

        // Frames with negative kind block, and this result also gates the push below.
        this.blocking = this.frames[this.frameIndex].kind < 0;

        if (this.hurtTimer > 0) {
            this.hurtTimer = this.hurtTimer - 1;
        } else {
            // damageTaken is cleared only once the timer has reached 0, so a hit sum belongs to
            // one burst of closely spaced hits.
            this.damageTaken = 0;
        }

        this.advanceFrame(this.frames);

        // The push needs the monster alive, engaged and not blocking, and the player overlapping
        // it vertically with a centre within 5 px of its sides. With x 100 and width 15 that is a
        // centre from 96 to 119; a centre above 107 moves the player with direction 1, otherwise
        // with direction 0, by 3.
        if (this.energy > 0 && this.player.y + this.player.height > this.y && this.engaged && this.blocking == false) {
            if (this.player.y < this.y + this.height) {

                if (this.player.x + this.player.width / 2 < this.x + this.width + 5) {

                    if (this.player.x + this.player.width / 2 > this.x - 5) {
                        if (this.player.x + this.player.width / 2 > this.x + this.width / 2) {

                            level.moveAndCollide(level.player, 1, 3);

                        } else {

                            level.moveAndCollide(level.player, 0, 3);
                        }
                    }
                }
            }
        }

        // The player is told about this monster whenever it stands less than 5 px right of the
        // player's x and within 30 px vertically, unless frame 13 shows.
        if (this.frameIndex != 13 && this.player.y + 30 > this.y && this.player.x < this.x + 5 && this.player.y < this.y + 30) {

            ((GoodGuy) level.player).trackNearest(this);
        }

        // Kinds without a case do nothing more.
        switch (this.kind) {
          case 5000:
            // An exception from parseLevel is swallowed and leaves won at 0, so the load is tried
            // again on the next tick.
            if (this.frameIndex == 9 && this.y < 0 && this.won == 0) {
                try {
                    level.parseLevel("win");
                    this.won = 1;
                } catch (Exception ex) {}
            }

            if (this.energy < 50 && this.frameTimer == 0) {
                level.addEffect(this.x + 20, this.y + 15, 4);
            }

            if ( (this.frameIndex == 9) && ( (this.frameTimer == 0) || (this.frameTimer == 2)) ) {
                // The random x offset runs from 0 to 70 in steps of 10, and the y offset grows
                // with frameTimer: timer 2 gives y + 3 + 10.
                level.addEffect(this.x + (rng.nextInt() & 7) * 10, this.y + 3 +
                                this.frameTimer * 10 / 2, 4);
            }

            if ( (this.frameIndex == 9) && ( (this.frameTimer == 8) || (this.frameTimer == 4)) ) {
                level.addEffect(this.x + (rng.nextInt() & 7) * 10, this.y - 3 +
                                this.frameTimer * 10 / 2, 0);
            }

            // A dead boss skips the engage and attack logic below.
            if (this.energy <= 0) {
                break;
            }

            // The fight starts once the player is within 40 px, switching to frame 2 and the boss
            // music, which happens only once because engaged then stays true.
            if ( (Math.abs(this.player.x - this.x) < 40) && (this.engaged == false)) {
                this.engaged = true;
                this.setFrame(2, this.frames);
                level.stopMusic();
                level.playMusic("/musik/boss.mid", 1);
            }

            if (this.engaged) {

                if ( (this.frameIndex == 10 || this.frameIndex == 11) && this.frameTimer == 4) {
                    level.addActor(new Projectile(this.x + this.width / 2, this.y +
                                                  20, 0, 5, 33));
                }
                if ( (this.frameIndex == 2) && this.frameTimer == 0) {
                    // Facing comes from a fixed level position, 530, rather than from the boss's
                    // own x, and the grab flag is rearmed for this cycle.
                    this.mirrored = this.player.x > 530;
                    this.anchorX = 0;
                }

                if ( (this.frameIndex == 2) && Math.abs(this.player.x - this.x) > 63) {
                    if ( (rng.nextInt() & 7) > 3 &&
                        Math.abs(this.player.x - (this.x + this.width / 2)) < 20) {
                        this.setFrame(10, this.frames);
                    } else if ( (!this.mirrored && this.player.x < this.x) ||
					   (this.mirrored && this.player.x > this.x)) {
                        this.setFrame(3, this.frames);
                    }
                } else if (this.frameIndex == 3) {
                    if (this.y > 77) {
                        this.setFrame(5, this.frames);
                    }
                } else if ( (this.frameIndex == 5) &&
				   (Math.abs(level.player.x - this.x) > 80 ||
				    this.x < 80 || this.x > 600)) {
                    this.setFrame(6, this.frames);
                }

                if (this.frameIndex == 4 && this.y < 5) {
                    this.setFrame(2, this.frames);
                }
                // The grab fires when the player's box overlaps the boss's box extended 5 px
                // downward. anchorX then becomes 1, so it fires at most once until frame 2
                // restarts at timer 0.
                if (this.anchorX == 0 && this.player.x + this.player.width > this.x &&
                    this.player.x < this.x + this.width && this.player.y + this.player.height > this.y &&
                    this.player.y < this.y + this.height + 5) {
                    level.resolveCollisions(this, this.player.x + 5 - this.x,
                                this.player.y + 5 - this.y, 0, 25);
                    this.anchorX = 1;
                }

            }
            break;
          case 1000:
            // Only from frame 0. Within 20 px, frame 1 has a 2 in 8 chance and frame 9 has 6 in 8.
            // Within 100 px, the chances are 1 in 8 for frame 0, 3 in 8 for frame 1, 3 in 8 for
            // frame 5 and 1 in 8 for frame 9.
            if (Math.abs(level.player.x - this.x) < 20 && this.frameIndex == 0) {

                switch (rng.nextInt() & 7) {
                    case 0:
                    case 1:

                        this.setFrame(1, this.frames);
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:

                        this.setFrame(9, this.frames);
                        break;

                }

            } else if (Math.abs(level.player.x - this.x) < 100 && this.frameIndex == 0) {

                switch (rng.nextInt() & 7) {
                    case 0:

                        this.setFrame(0, this.frames);
                        break;

                    case 1:
                    case 2:
                    case 3:

                        this.setFrame(1, this.frames);
                        break;

                    case 4:
                    case 5:
                    case 6:

                        this.setFrame(5, this.frames);
                        break;

                    case 7:

                        this.setFrame(9, this.frames);
                        break;

                }

            }
            break;
          case 2000:
            // Within 20 px, the monster goes to frame 8 and phase 1, and phase 1 then keeps
            // choosing frame 3 on later frame-0 ticks until the player is more than 200 px away.
            if (Math.abs(level.player.x - this.x) < 20 && this.frameIndex == 0) {
                this.setFrame(8, this.frames);

                this.phase = 1;
            } else if (Math.abs(level.player.x - this.x) < 250 && this.frameIndex == 0) {

                if (Math.abs(level.player.x - this.x) > 200) {
                    this.phase = 0;
                }
                if (this.phase == 0) {

                    switch (rng.nextInt() & 7) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:

                            // Every roll takes this branch: it keeps choosing frame 1 while x is
                            // more than 50 px left of the spawn point, and frame 3 once it has
                            // gone past that limit.
                            if (this.x > this.anchorX - 50) {

                                this.setFrame(1, this.frames);
                            } else {

                                this.setFrame(3, this.frames);
                            }
                            break;
                    }
                }
                if (this.phase == 1) {

                    this.setFrame(3, this.frames);
                }
                // This break leaves the whole kind switch, so the burst below runs only on ticks
                // where neither range branch fired.
                break;
            }
            // This is true only on frame 6 at timer 0 or 5; it then spawns 10 effects 5 px apart
            // from x - 10 to x + 35, alternating between y + 5 and y + 15.
            if (! (this.frameIndex != 6 ||
                          this.frameTimer != 0 & this.frameTimer != 5)) {

                int off = 5;
                for (int i = 0; i < 10; i++) {
                    off = -off;
                    level.addEffect(this.x + i * 5 - 10, this.y + 10 + off,
                                    4);
                }
            }

            break;
          case 3000:
            // Turns at the patrol limits: frame 3 once x is more than 50 px left of the spawn
            // point, and frame 7 once the right edge passes the spawn point plus 654.
            if (this.x < this.anchorX - 50) {

                this.setFrame(3, this.frames);
            }
            if (this.x + this.width > this.anchorX + 654) {

                this.setFrame(7, this.frames);
            }
            break;
          case 4000:
            // Only at the start of frame 0 and within 200 px: frame 2 has a 3 in 8 chance and
            // frame 1 has 5 in 8.
            if (Math.abs(level.player.x - this.x) < 200 && this.frameIndex == 0 && this.frameTimer == 0) {

                switch (rng.nextInt() & 7) {
                    case 0:
                    case 1:
                    case 2:

                        this.setFrame(2, this.frames);
                        break;

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:

                        this.setFrame(1, this.frames);
                        break;

                }

            }
            if (this.frameIndex == 1 & this.frameTimer == 0) {
                level.addEffect(this.x + 10, this.y + 30, 4);
            }
            if (this.frameIndex == 3) {

                this.escort.x = this.x + 15;
                this.escort.y = this.y - 10;
                // An energy of -5 keeps the escort from turning or pushing in its own update.
                this.escort.energy = -5;

                this.escort.setFrame(10, ( (Monster) this.escort).frames);

                level.addActor(this.escort);
            }
            break;
          // All of these need the player less than 5 px right of the monster's x.
          case 6:
            if (this.player.x < this.x + 5) {

                if (!this.riding && this.player.x > this.x - 50 && this.frameIndex == 0 && this.player.energy > 0) {

                    // With a 16-way roll, frame 28 has a 4 in 16 chance, frame 3 and frame 6 have
                    // 2 in 16 and 3 in 16, frames 34 and 14 have 1 in 16 each, and values 0, 1, 6,
                    // 11 and 15 leave the frame as it is.
                    switch (rng.nextInt() & 15) {
                        case 2:
                        case 3:
                        case 4:
                        case 5:

                            this.setFrame(28, this.frames);
                            break;

                        case 7:
                        case 12:

                            this.setFrame(3, this.frames);
                            break;

                        case 8:
                        case 9:
                        case 10:

                            this.setFrame(6, this.frames);
                            break;

                        case 13:

                            this.setFrame(34, this.frames);
                            break;

                        case 14:

                            this.setFrame(14, this.frames);
                            break;

                    }

                }
                if (!this.riding && this.player.ducked == true && this.x - this.player.x < 23 && this.frameIndex == 2) {

                    this.setFrame(39, this.frames);
                }
                // onCollide cuts sums over 40 back to 10 except on frame 22, so this check sees a
                // value above 45 only after hits taken on that frame.
                if (this.damageTaken > 45) {

                    this.setFrame(28, this.frames);
                }
            }
            break;
          case 666:
            // Only at the start of frame 2 and within 100 px: frame 3 when closer than 60 px,
            // frame 0 otherwise.
            if (Math.abs(level.player.x - this.x) < 100 && this.frameIndex == 2 && this.frameTimer == 0) {
                if (Math.abs(level.player.x - this.x) < 60) {

                    this.setFrame(3, this.frames);
                } else {

                    this.setFrame(0, this.frames);
                }
            }
            break;
          case 100:
            // Only at the start of frame 0 and within 100 px: frame 7 when more than 25 px away,
            // otherwise frame 1 or 3 on a coin flip.
            if (Math.abs(level.player.x - this.x) < 100 && this.frameIndex == 0 && this.frameTimer == 0) {
                if (Math.abs(level.player.x - this.x) > 25) {

                    this.setFrame(7, this.frames);
                } else {
                    if ( (rng.nextInt() & 1) > 0) {

                        this.setFrame(1, this.frames);
                    } else {

                        this.setFrame(3, this.frames);
                    }
                }
            }
            break;
          case 2:
            // Reset on every tick, so from the first update on, hits on kind 2 do double damage.
            this.speedScale = 2;

            // A leftward projectile and an effect are spawned on every tick that frame 58 shows.
            if (this.frameIndex == 58) {
                level.addActor(new Projectile(this.x - 10, this.y + 5, -5, 0,
                                              33));
                level.addEffect(this.x - 10, this.y + 6, 4);
            }
            // This is the wait-and-trigger path for types 9 to 11. For type 9 at x 300 with
            // attackRange 40, a player at x 270 gives 30, which is below 40, so the monster
            // engages and jumps to frame 2.
            if ( (this.engaged == false) && (this.x - this.player.x < this.attackRange)) {

                if (this.frameIndex == 53) {
                    level.addEffect(this.x + 20, this.y + 10, 7);
                }
                if (this.frameIndex == 55) {
                    this.active = false;
                    this.grounded = false;
                    this.blocking = false;
                }

                this.engaged = true;
                this.setFrame(this.attackAnim, this.frames);
            }
            if (Math.abs(this.player.x - this.x) < 100 && this.frameIndex == 0) {
                // Close means within width plus 10 px, which is 25 for the default width of 15.
                // Rolls 0 to 3 give frame 2, 4 gives 3, 5 gives 28, and 6 or 7 give 39; farther
                // players within 100 px get frame 8.
                if (Math.abs(this.player.x - this.x) < this.width + 10 && this.frameIndex == 0) {
                    switch (rng.nextInt() & 7) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:

                            this.setFrame(2, this.frames);
                            break;

                        case 4:

                            this.setFrame(3, this.frames);
                            break;

                        case 5:

                            this.setFrame(28, this.frames);
                            break;

                        case 6:
                        case 7:

                            this.setFrame(39, this.frames);
                            break;

                    }

                } else {

                    this.setFrame(8, this.frames);
                }
            }
            break;
          case 1:
            // Reset on every tick, so from the first update on, hits on kind 1 do triple damage.
            this.speedScale = 3;

            if (Math.abs(level.player.x - this.x) < 70 && this.frameIndex == 0) {
                if ( (rng.nextInt() & 1) > 0) {

                    this.setFrame(3, this.frames);
                } else {

                    this.setFrame(2, this.frames);
                }
            }
            // Frame 24 is this kind's hurt frame (the default hurtAnim), so a hurt animation is
            // cut to frame 2 on its first tick.
            if (this.frameIndex == 24 && this.frameTimer == 0) {

                this.setFrame(2, this.frames);
            }
            break;
        }

    }
}
