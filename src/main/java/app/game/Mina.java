/*
 * A mine that cannot be hurt. It waits until the player stands within its inner area, then adds
 * 100 points and starts a tick counter. At counts 2 and 4 it hits actors at fixed points inside
 * its 60-by-60 box with strength 20 and adds an effect at each point, and at count 9 it adds more
 * effects.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Mina extends Actor {

	private GoodGuy player;

	public final boolean hurt(int dmg) {
		return false;
	}

	/**
	 * -1 = ej utlöst, annars antal uppdateringar sedan utlösningen.
	 */
	private int stage = -1;

	public Mina(int px, int py) {
		// The constructor reads level.player, so the player must exist before any mine is created.
		super(px, py, 60, 60);
		active = true;
		blocking = true;
		player = (GoodGuy) level.player;
		grounded = true;
	}

	/**
	 * Utlöser minan och låter den explodera.
	 */
	public final void update() {
		// Utlös minan när spelaren befinner sig över den.
		if (stage < 0 && x + width - 10 > level.player.x + player.width
				&& level.player.x > x + 10 && y + height > level.player.y
				&& level.player.y > y + 20) {
			// With the mine at x=0 and a player 16 wide, the player's x must be 11 to 33, and y
			// must be below y+20 and above y+height. Since stage leaves -1 at once, the score is
			// added only once.
			stage++;
			player.addScore( 100);
			}

		// Explosionen skadar omgivningen i två omgångar.
		if (stage == 2) {
			// The counter is 0 on the tick of the trigger and is raised to 1 at the end of that
			// tick, so this first blast comes two ticks after the trigger.
			level.resolveCollisions( this, 30, 0, 0, 20);
			level.addEffect(x + 30, y, 0);
			level.resolveCollisions( this, 25, 30, 0, 20);
			level.addEffect(x + 25, y + 30, 0);
			level.resolveCollisions( this, 30, 30, 0, 20);
			level.addEffect(x + 30, y + 30, 0);
			level.resolveCollisions( this, 35, 30, 0, 20);
			level.addEffect(x + 35, y + 30, 0);
			level.resolveCollisions( this, 30, 55, 0, 20);
			level.addEffect(x + 30, y + 55, 0);
		}
		if (stage == 4) {

			level.resolveCollisions( this, 25, 0, 0, 20);
			level.addEffect(x + 25, y, 0);
			level.resolveCollisions( this, 35, 0, 0, 20);
			level.addEffect(x + 35, y, 0);

			level.resolveCollisions( this, 20, 30, 0, 20);
			level.addEffect(x + 20, y + 30, 0);
			level.resolveCollisions( this, 40, 30, 0, 20);
			level.addEffect(x + 40, y + 30, 0);

			level.resolveCollisions( this, 25, 55, 0, 20);
			level.addEffect(x + 25, y + 55, 0);
			level.resolveCollisions( this, 35, 55, 0, 20);
			level.addEffect(x + 35, y + 55, 0);

		}
		if (stage == 9) {
			level.addEffect(x + 25, y, 4);
			level.addEffect(x + 35, y, 4);
			level.addEffect(x + 20, y + 30, 4);
			level.addEffect(x + 40, y + 30, 4);
			level.addEffect(x + 25, y + 55, 4);
			level.addEffect(x + 35, y + 55, 4);
		}

		// Counting goes on after the last blast, so each stage value fires only once.
		if (stage >= 0) {
			stage++;
		}

	}

	/**
	 * Ritar upp minan.
	 * 
	 * @param g .
	 */
	public final void paint(Graphics g) {

		// The sprite is centred horizontally and its bottom sits on the box's bottom edge: anim 10
		// before the trigger, anim 11 for stages 0 to 2, and nothing after that.
		if (stage == -1) {
			level.drawAnim( g, 10, 0, x + width / 2 - level.getAnim( 10).srcWidth
					/ 2, y + height - level.getAnim( 10).srcHeight);
			}
		if (stage > -1) {
			if (stage < 3) {
				level.drawAnim( g, 11, 0, x + width / 2 - level.getAnim( 11).srcWidth
						/ 2, y + height - level.getAnim( 11).srcHeight);
			}
		}
	}

}
