/*
 * Sprite that moves by a fixed velocity each update, checks its position for hits, and removes
 * itself from the actor list once it leaves the view, rises above -70 or falls past 110.
 */
import javax.microedition.lcdui.Graphics;

public final class Projectile extends Sprite {

	public boolean removed = false;
	public int velX, velY;  // hastighet.
	public int hitX = 2, hitY = 2;
	public int kind;
	public int cooldown = 1000;

    public Projectile(int newX, int newY, int velX, int velY, int kind) {
        super(newX, newY, 4, 4);
        noPhysics = true;
        intangible = true;
        this.velX = velX;
        this.velY = velY;
        switch(kind) {
        case 18: hitY = 0; break;
        }                
        this.kind = kind;
    }

    public final void update() {
        x += velX;
        y += velY;
        // The left bound allows 30 pixels off screen; the right is the screen's right edge.
        if (x < world.cameraX - 30 || x > world.cameraX+world.screenWidth || y < -70) {
            removed = true;
        }
        if (y > 110) {
			removed = true;
        	world.addEffect(x, y, 4);
        }

		// Kind 18 survives hits: any hit resets cooldown to 0, the closing increment makes it 1,
		// and checks resume only once it passes 10. It also tests a point 20 pixels to the right.
		if ((kind != 18) || ((kind == 18) && (cooldown > 10))) { // Kind 18 only checks hits after its cooldown
	        if (world.checkHits(this, hitX, hitY, 0, -30) > 0) {
	            if (kind != 18) 
					removed = true;
	            world.addEffect(x, y, 4);
	            cooldown = 0;
	        }
	        else if ((kind == 18) && world.checkHits(this, hitX + 20, hitY, 0, -30) > 0) {
	            cooldown = 0;
	        }
        }

        if (removed) {
            world.actors.removeElement(this);
        }

        cooldown++;
    }

    public final boolean isFinished() {
        return false;
    }

    public final boolean isBlocking(int dir) {
        return false;
    }

    /**
     * Draws the kind's animation centred horizontally and bottom-aligned on the 4x4 box.
     */
    public final void render(Graphics gfx) {
        world.drawAnim(gfx, kind, 0, 
            x + width/2 - world.getAnim(kind).srcWidth/2, 
            y + height - world.getAnim(kind).srcHeight);
    }

}
