/*
 * Animated sprite that neither collides nor uses physics, taking frames and image from the shared
 * animation cache by file name. It loads that file on construction and then just advances and
 * draws its animation, never blocking or finishing.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimSprite extends Sprite {
    public AnimFrame[] frames;

    public AnimSprite(int ngX, int ngY, int i, int j,int anim,String col) {
        super(ngX, ngY, i, j);
        world.assets.loadAnims(col);
        this.frames = world.assets.getFrames(col);
        this.image = world.assets.getImage(col);
        intangible=true;
        noPhysics=true;
        setAnim(anim, frames);
    }
    
    public final boolean isFinished() {
        return false;
    }    

    public final boolean isBlocking(int dir) {
        return false;
    }

    public final void render(Graphics gfx) {
        drawFrame(gfx, frames);
    }

    public final void update() {
        animate(frames);
    }

}
