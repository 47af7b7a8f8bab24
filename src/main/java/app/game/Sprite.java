/*
 * An Actor that starts active, may have collisions turned off, does nothing on update or paint,
 * and never takes damage.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Sprite extends Actor {
    public Sprite(int x, int y, int width, int height, int collision) {
        super(x, y, width, height);
        active = true;
        // Only a positive collision value disables collisions; zero or a negative value leaves the
        // Actor default.
        if (collision > 0) collisionsDisabled = true;
    }
    
    public final void update() {
    }
    
    public final boolean hurt(int damage) {
        return false;
    }
    
    public final void paint(Graphics g) {
    }
}
