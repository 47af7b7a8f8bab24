/*
 * Sprite.create builds it for "BildBlock"; it has no physics and never updates, and each render
 * only asks the world to draw the given image index at its position.
 */
import javax.microedition.lcdui.Graphics;

/**
 * An actor that only draws one animation of stuff.anims.
 */
public final class Bubble extends Sprite
{
    private int imageIndex;

    public Bubble(int x, int y, int width, int height, int imageIndex, int blocking)
    {
        super(x, y, width, height);
        noPhysics = true;
        // Any positive blocking value makes it intangible, so it cannot be hit.
        intangible = blocking > 0;
        onGround = true;
        this.imageIndex = imageIndex;
    }

    public final void update()
    {
    }

    public final void render(Graphics g)
    {
        world.drawAnim(g, imageIndex, 0, x, y);
    }
}
