package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor {

	/**
	 * En referens till den bana som för tillfället spelas.
	 */
	public static LevelScene level;

	/**
	 * Antal uppdateringar kvar innan nuvarande bildruta växlar.
	 */
	int frameTimer = 0;

	boolean paused = false;

	/**
	 * Den bildruta som för tillfället visas.
	 */
	public int frameIndex = 0;

	/**
	 * Aktörens koordinater (övre vänstra hörnet).
	 */
	public int x;

	/**
	 * Aktörens koordinater (övre vänstra hörnet).
	 */
	public int y;

	/**
	 * De här variablerna håller koll på aktörens dimensioner.
	 */
	public int height;

	/**
	 * De här variablerna håller koll på aktörens dimensioner.
	 */
	public int width;

	/**
	 * Är aktören spegelvänd (i så fall ska aktören ritas upp spegelvänd)?
	 */
	public boolean mirrored = false;

	/**
	 * Aktörens "liv".
	 */
	public int energy = 100;

	public boolean active = false;

	public boolean blocking = false;

	public boolean hostile = false;

	public boolean grounded = false;

	public boolean riding = false;

	public boolean collisionsDisabled = false;

	public boolean scrolls = false;

	public boolean removable = false;

	/**
	 * Uppdaterar aktören.
	 */
	public abstract void update();

	/**
	 * Ritar upp aktören.
	 * 
	 * @param g .
	 */
	public abstract void paint(Graphics g);

	/**
	 * Skadar aktören.
	 * 
	 * @param damage
	 *            skadan.
	 * @return true om skadan togs emot.
	 */
	public abstract boolean hurt(int damage);

	/**
	 * Kan överlagras av subklasser.
	 */
	public void reset() {
	}

	/**
	 * Anropas vid kollision med en annan aktör.
	 * 
	 * @param energy
	 *            skadan.
	 * @param other
	 *            den andra aktören.
	 */
	public boolean onCollide(int energy, Actor other) {
		return hurt(energy);
	}

	public int getPriority() {
		return 10000;
	}

	public Actor(int xParam, int yParam, int widthParam, int heightParam) {
		x = xParam;
		y = yParam;
		height = heightParam;
		width = widthParam;
		energy = 100;
	}

	/**
	 * Skapar en aktör utifrån dess typnamn.
	 * 
	 * @param aktor .
	 * @param x .
	 * @param y .
	 * @param width .
	 * @param height .
	 * @param paramA .
	 * @param paramB .
	 * @param paramC .
	 * @return den nya aktören.
	 */
	public static Actor create(String aktor, int x, int y, int width,
			int height, int paramA, int paramB, String paramC) {

		// Type names are case sensitive, and both "SlimyDude" and "e" map to Monster. An unknown
		// name, or any failure in a constructor, is rethrown unchecked and unwrapped.
		try {
			if (aktor.equals("Event"))
				return new ScriptTrigger(x, y, width, height, paramC, paramB);
			if (aktor.equals("NegGrav"))
				return new BurstSprite(x, y, width, height);
			if (aktor.equals("Anim"))
				return new AnimatedSprite(x, y, width, height, paramA, paramC);
			if (aktor.equals("Block"))
				return new Sprite(x, y, width, height, paramB);
			if (aktor.equals("BildBlock"))
				return new ImageSprite(x, y, width, height, paramA, paramB);
			if (aktor.equals("SlimyDude"))
				return new Monster(x, y, paramA, paramB);
			if (aktor.equals("e"))
				return new Monster(x, y, paramA, paramB);
			if (aktor.equals("Mina"))
				return new Mina(x, y);
			if (aktor.equals("PowerUp"))
				return new Collectible(x, y, paramA);
			if (aktor.equals("MovinPf"))
				return new PatrolSprite(x, y, width, height, paramA, paramB,
						paramC);
			throw new Exception("Fanns inte spelare " + aktor);

		} catch (Throwable t) {
			throw Actor.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * Denna metod ritar upp aktören.
	 * 
	 * @param g .
	 * @param frames .
	 */
	public final void drawFrame(Graphics g, Frame[] frames) {
		// Metoden använder sprite-definitionerna i parametern och den nuvarande
		// rutan frameIndex för att rita den på rätt position på skärmen
		if (mirrored) {
			// The Frame's source rectangle and offsets go to drawRegion. Anchor 20 is TOP|LEFT.
			// Mirrored frames use transform 2 and measure the offset from the right edge. For
			// example, x=100, width=16, cameraX=40, offsetX=3 and srcWidth=10 give a destination x of
			// 100+16-40-3-10=63.
			g.drawRegion(image, frames[frameIndex].srcX,
					frames[frameIndex].srcY, frames[frameIndex].srcWidth,
					frames[frameIndex].srcHeight, 2, x + width - level.cameraX
							- frames[frameIndex].offsetX
							+ -frames[frameIndex].srcWidth, y - level.bgScroll
							+ frames[frameIndex].offsetY, 20);
		} else {
			g.drawRegion(image,

			frames[frameIndex].srcX,
					frames[frameIndex].srcY, frames[frameIndex].srcWidth,
					frames[frameIndex].srcHeight, 0, x - level.cameraX
							+ frames[frameIndex].offsetX, y - level.bgScroll
							+ frames[frameIndex].offsetY, 20);
		}

	}

	public Image image;

	/**
	 * Stegar animationen och flyttar aktören enligt bildrutans data.
	 * 
	 * @param frames .
	 */
	public final void advanceFrame(Frame[] frames) {
		// When the timer reaches 0, the actor jumps to the frame named by nextAnim and reloads the
		// timer from that frame's duration. A frame with duration n therefore lasts n+1 updates.
		frameTimer = (frameTimer == 0) ? frames[frameIndex = frames[frameIndex].nextAnim].duration
				: frameTimer - 1;
		// Ta reda på om vi kolliderar med några väggar.
		// Beroende på den här bildens spec kollar metoden vilken
		// sida kollen ska göras från.
		Frame f = frames[frameIndex];

		// When mirrored, the frame's right and left movement amounts swap so that forward motion
		// follows the facing. Direction 1 is the one GoodGuy uses for positive velocity.
		if (!mirrored) {
			if ( f.moveRight != 0) {
				level.moveAndCollide( this, 1, f.moveRight);
				}
			if (f.moveLeft != 0) {
				level.moveAndCollide( this, 0, f.moveLeft);
			}
		} else {
			if ( f.moveLeft != 0) {
				level.moveAndCollide( this, 1, f.moveLeft);
			}
			if (f.moveRight != 0) {
				level.moveAndCollide( this, 0, f.moveRight);
			}
		}

		if (f.moveUp != 0) {
			level.moveAndCollide(this, 2, f.moveUp);
		}
		if (f.moveDown != 0) {
			level.moveAndCollide(this, 3, f.moveDown);
		}

		// Kolla om vi kolliderar med några objekt
		// Om vi gör det så ska något hända
		if (f.hitStrength > 0) {
			// Only frames with a positive hitStrength test for actor hits. When mirrored, the box's x
			// offset is measured from the right edge as width - hitX.
			if (!mirrored) {
				level.resolveCollisions(this, f.hitX, f.hitY, 0,
						f.hitStrength);
			} else {
				level.resolveCollisions(this,
						-f.hitX + width, f.hitY, 0, f.hitStrength);
			}
		}
	}

	/**
	 * Byter till en ny bildruta.
	 * 
	 * @param newFrame .
	 * @param frames .
	 * @return true.
	 */
	public final boolean setFrame(int newFrame, Frame[] frames) {
		// This restarts the timer from the new frame, so the frame lasts its full duration+1
		// updates.
		frameIndex = newFrame;
		frameTimer = frames[frameIndex].duration;
		return true;
	}

	// Kastar vidare undantaget utan att deklarera det.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
