package app.game;

import javax.microedition.lcdui.Graphics;

public final class Projectile extends Actor {

    public Projectile(int x, int y, int dx, int dy, int anim) {
        super(x, y, 4, 4);
        this.active = true;
        this.blocking = true;
        this.dx = dx;
        this.dy = dy;

        // Kind 18 uses hitY 0; every other kind keeps the default 2.
        switch (anim) {
            case 18:
                this.hitY = 0;
                break;
        }

        this.kind = anim;
    }

    public final boolean hurt(int damage) {
        return false;
    }

    // Set when the projectile is to be removed
    private boolean dead = false;
    private int dx;
    private int dy;
    private int hitX = 2;
    private int hitY = 2;
    private int kind;
    /**
     * Starts high so kind 18 can hit on its very first update.
     */
    private int cooldown = 1000;

    public final void update() {
        this.x += this.dx;
        this.y += this.dy;

        // Off screen
        if (this.x < level.cameraX - 30 || this.x > level.cameraX + level.width || this.y < -70) {
            // Removed once more than 30 px left of the camera, past cameraX plus the view width,
            // or above y -70.
            this.dead = true;
        }

        // Hit the ground
        if (this.y > 110) {
            this.dead = true;
            level.addEffect(this.x, this.y, 4);
        }

        // Kollar kollisioner med lämpliga aktörer
        if (this.kind != 18 || (this.kind == 18 && this.cooldown > 10)) {
            // Kind 18 passes through targets and may hit again only once cooldown exceeds 10, i.e.
            // eleven updates after a hit, since cooldown rises at the end of each update.
            if (level.resolveCollisions(this, this.hitX, this.hitY, 0, -30) > 0) {
                if (this.kind != 18) {
                    // Döda projektilen
                    this.dead = true;
                }
                level.addEffect(this.x, this.y, 4);
                this.cooldown = 0;
            } else if (this.kind == 18 && level.resolveCollisions(this, this.hitX + 20, this.hitY, 0, -30) > 0) {
                // A hit at hitX + 20 also resets the cooldown for kind 18, but spawns no
                // effect.
                this.cooldown = 0;
            }
        }

        if (this.dead) {
            // Removal comes after movement and collision, so the final frame still counts hits.
            level.actors.removeElement(this);
        }
        this.cooldown++;
    }

    public final void paint(Graphics g) {
        level.drawAnim(g, this.kind, 0, (this.x + (this.width / 2)) - (level.getAnim(this.kind).srcWidth / 2), (this.y + this.height) - level.getAnim(this.kind).srcHeight);
    }
}
