/*
 * An actor that plays a frame sequence from a named animation file, drawing the current frame in
 * paint and stepping it in update; it is blocking and ignores damage.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Actor {

    public AnimatedSprite(int x, int y, int width, int height, int startIndex, String animFile) {
        super(x, y, width, height);
        // loadAnims must run before getAnims and getImage, because both return null for a name not
        // yet cached; a failed load leaves frames and image null.
        level.animLoader.loadAnims(animFile);
        this.frames = level.animLoader.getAnims(animFile);
        this.image = level.animLoader.getImage(animFile);
        this.blocking = true;
        this.active = true;
        setFrame(startIndex, this.frames);
    }

    public final boolean hurt(int damage) {
        return false;
    }

    private Frame[] frames;

    public final void paint(Graphics g) {
        this.drawFrame(g, this.frames);
    }

    public final void update() {
        this.advanceFrame(this.frames);
    }
}
