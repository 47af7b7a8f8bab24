/*
 * A fixed animation frame drawn at the actor's position; it never moves, updates or takes damage.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class ImageSprite extends Actor {
    private int imageIndex;

    public ImageSprite(int x, int y, int width, int height, int imageIndex, int blockingFlag) {
        super(x, y, width, height);
        this.active = true;
        // Any positive flag makes it blocking; zero or a negative value does not.
        this.blocking = blockingFlag > 0 ? true : false;
        this.imageIndex = imageIndex;
        this.grounded = true;
    }

    public final boolean hurt(int damage) {
        return false;
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        level.drawAnim(g, this.imageIndex, 0, this.x, this.y);
    }
}
