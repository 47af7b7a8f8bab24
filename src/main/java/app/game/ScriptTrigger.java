/*
 * A one-shot area that runs a named level script through level.parseLevel the first time the
 * player's position lies strictly inside it, then goes inert. When pulsing, a timer cycles 0 to
 * 41, and each paint call that finds it at 30 spawns effect 3 at the area's top-right corner.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class ScriptTrigger extends Actor {

    public ScriptTrigger(int x, int y, int width, int height, String scriptName, int pulsing) {
        super(x, y, width, height);
        this.active = true;
        this.blocking = true;
        this.grounded = true;
        this.scriptName = scriptName;

        // Only a positive argument enables pulsing.
        if (pulsing > 0) {
            this.pulsing = true;
        }
    }

    public final boolean hurt(int damage) {
        return false;
    }

    // Already fired once
    private boolean triggered = false;
    private boolean pulsing = false;
    private int pulseTimer = 0;
    private String scriptName;

    public final void update() {
        if (this.triggered) {
            return;
        }

        // Player inside the trigger volume
        if (this.x + this.width > level.player.x && level.player.x > this.x && this.y + this.height > level.player.y && level.player.y > this.y) {

            // Set before parsing, so a script that throws still leaves the trigger spent and it
            // never retries.
            this.triggered = true;
            try {
                level.parseLevel(this.scriptName);
            } catch (Exception e) {
            }
        }

        // Advance pulse timer
        if (this.pulsing) {
            this.pulseTimer++;
            if (this.pulseTimer > 41) {
                this.pulseTimer = 0;
            }
        }
    }

    public final void paint(Graphics g) {
        if (this.triggered) {
            return;
        }

        // Spawn an effect once per pulse cycle
        if (this.pulsing && this.pulseTimer == 30) {
            // Spawned from paint rather than update, so the effect depends on paint running while
            // the timer sits at 30.
            level.addEffect(this.x + this.width, this.y, 3);
        }
    }
}
