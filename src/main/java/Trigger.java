import javax.microedition.lcdui.Graphics;

public final class Trigger extends Sprite {

    public int triggerTimer = -1;

    public Trigger(int newX, int newY, int h, int v) {
        super(newX, newY, h, v);
        noPhysics = true;
        intangible = true;
    }

    // Starts the push when the player is fully inside the trigger area.
    public final void update() {
        // Arms only when the player's left edge and top are strictly inside the area and its right
        // edge is inside too. It re-arms after a push if the player is still inside.
        if ((triggerTimer == -1) && (x + width > world.player.x + world.player.width) && (world.player.x > x) && 
            (y + height > world.player.y) && (world.player.y > y)) {
            triggerTimer= 0;
        }

        if (triggerTimer >= 0) { // Push the player, and go forward...
            // Pushes for 11 frames with a falling amount: timer 0 gives 10, 5 gives 9, 10 gives 5.
            world.moveActor(world.player, 2, 10 - ((triggerTimer*triggerTimer)/20));
            triggerTimer++;
            if (triggerTimer > 10) {// Its over...
                triggerTimer = -1;
            }
        }
    }

    public final boolean isBlocking(int dir) {
        return false;
    }

    public final boolean isFinished() {
        return false;
    }

    public final void render(Graphics gfx) {
    }

}
