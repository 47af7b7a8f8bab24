/*
 * A 40 by 40 pickup that applies its effect once when the player overlaps it, then stops being
 * checked or drawn. Type 0 adds 30 energy, capped at 100, and scores 100. Type 2 adds a life and
 * scores 1000. Any other type is never collected.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Collectible extends Actor {

    public Collectible(int x, int y, int itemType) {
        super(x, y, 40, 40);
        this.active = true;
        this.blocking = true;
        // The cast needs level.player to be a GoodGuy at construction time, otherwise a
        // ClassCastException is thrown.
        this.player = (GoodGuy) level.player;
        this.itemType = itemType;
        this.grounded = true;

        // Only types 0 and 2 get an icon; any other type keeps iconFrame 0.
        switch (this.itemType) {
            case 0:
                this.iconFrame = 43;
                break;
            case 2:
                this.iconFrame = 46;
                break;
        }
    }

    public final boolean hurt(int damage) {
        return false;
    }

    private int itemType = 0;
    private boolean collected = false;
    private GoodGuy player;
    private int iconFrame;

    public final void update() {
        if (this.collected) {
            return;
        }

        // Overlapping the player
        if (this.x + this.width > level.player.x + this.player.width &&
                level.player.x > this.x &&
                this.y + this.height > level.player.y &&
                level.player.y > this.y) {
            switch (this.itemType) {
                case 0:
                    this.player.energy += 30;
                    // Example: energy 85 plus 30 gives 115, which is clamped to 100.
                    if (this.player.energy > 100) {
                        this.player.energy = 100;
                    }
                    this.player.addScore(100);
                    break;

                case 1:
                    // Type 1 and unknown types return before collected is set, so they stay drawn
                    // and are retested every update without effect.
                    return;

                case 2:
                    this.player.lives++;
                    this.player.addScore(1000);
                    break;

                default:
                    return;
            }
            this.collected = true;
        }
    }

    public final void paint(Graphics g) {
        if (!this.collected) {
            // Centres the icon on the box horizontally and aligns its bottom with the box bottom.
            // For example, x 100, width 40 and srcWidth 20 draw at x 110.
            level.drawAnim(g, this.iconFrame, 0, (this.x + (this.width / 2)) - (level.getAnim(this.iconFrame).srcWidth / 2), (this.y + this.height) - level.getAnim(this.iconFrame).srcHeight);
        }
    }
}
