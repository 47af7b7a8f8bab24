/*
 * An invisible area that pushes the player upward for eleven updates with a shrinking step. It
 * starts when the player's box lies horizontally within it and the player's top edge is inside it,
 * then re-arms.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class BurstSprite extends Actor {

    public BurstSprite(int x, int y, int w, int h) {
        super(x, y, w, h);
        this.active = true;
        this.blocking = true;
    }

    public final boolean hurt(int damage) {
        return false;
    }

    // Frame counter of the current push, -1 when idle
    private int flashFrame = -1;

    public final void update() {
        // Player inside the area
        if (this.flashFrame == -1 && this.x + this.width > level.player.x + level.player.width && level.player.x > this.x && this.y + this.height > level.player.y && level.player.y > this.y) {
            this.flashFrame = 0;
        }
        // Slam player upwards
        if (this.flashFrame >= 0) {
            // Frames 0 to 10 move the player in direction 2 by 10 - f*f/20, giving
            // 10,10,10,10,10,9,9,8,7,6,5. After frame 10 the counter resets, so a player still
            // inside starts a new push on the next update.
            level.moveAndCollide(level.player, 2, 10 - ((this.flashFrame * this.flashFrame) / 20));
            this.flashFrame++;
            if (this.flashFrame > 10) {
                this.flashFrame = -1;
            }
        }
    }

    public final void paint(Graphics g) {
    }
}
