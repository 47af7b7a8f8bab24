/*
 * An image-drawn actor that patrols back and forth along one axis around its starting coordinate,
 * with axis > 0 selecting y and otherwise x. Each update first flips direction if it has passed
 * either bound. It then moves 2 units through level.moveAndCollide. It ignores damage and sets
 * collisionsDisabled.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PatrolSprite extends Actor {
    private Image image2;
    private boolean loaded;
    private int yOffset;
    private int range;
    private int axis;
    private boolean forward;
    private int origin;

    public PatrolSprite(int x, int y, int distance, int width, int yOffset, int axis, String imageName) {
        // Width is passed as 1 and height as the width argument; width is replaced from the image
        // once it loads.
        super(x, y, 1, width);
        this.loaded = true;
        this.forward = false;
        this.axis = axis;
        this.yOffset = yOffset;
        this.range = distance;
        this.active = true;
        this.collisionsDisabled = true;

        // The bounds are origin ± range. For example, with origin 100 and range 20 it turns only
        // after dropping below 80 or rising above 120, so it can overshoot a bound by one step.
        this.origin = axis > 0 ? y : x;

        // If the image fails to load, loaded is false and paint draws nothing, but the sprite
        // still moves.
        if (level.resources.loadImage(imageName)) {
            this.image2 = level.resources.findImage(imageName);
        } else {
            this.loaded = false;
        }
        if (this.image2 != null) {
            // The box is 8 narrower than the image, and paint draws 4 left of x, so the image
            // overhangs the box by 4 on each side.
            this.width = this.image2.getWidth() - 8;
        }
    }

    public final boolean hurt(int damage) {
        return false;
    }

    public final void update() {
        // Vertical platform on a y-axis range
        if (this.axis > 0) {
            // Reverse direction at range bounds
            if (this.y < this.origin - this.range)
                this.forward = true;

            if (this.y > this.origin + this.range)
                this.forward = false;

            // Advance along axis
            if (this.forward) {
                level.moveAndCollide(this, 3, 2);
            } else {
                level.moveAndCollide(this, 2, 2);
            }
        } else {
            // Horizontal patrol on an x-axis range
            if (this.x < this.origin - this.range)
                this.forward = true;

            if (this.x > this.origin + this.range)
                this.forward = false;

            if (this.forward) {
                level.moveAndCollide(this, 1, 2);
            } else {
                level.moveAndCollide(this, 0, 2);
            }
        }
    }

    public final void paint(Graphics g) {
        if (!this.loaded) {
            return;
        }
        // Anchor 20 is Graphics.TOP | LEFT. x is made camera-relative, and y uses the background
        // scroll shifted by yOffset.
        g.drawImage(this.image2, (this.x - level.cameraX) - 4, (this.y - level.bgScroll) + this.yOffset, 20);
    }
}
