import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An actor of a level: its box, health, animation state and the flags LevelScreen reads.
 */
public abstract class Sprite
{
    /**
     * The level being played.
     */
    public static LevelScreen world;

    public int x, y, width, height;
    public int health = 100;

    public Image image;
    // current animation, and updates left before it changes
    public int curAnim = 0;
    public int frame = 0;
    public int drawOffsetY = 0;
    // drawn mirrored, with the left and right movement of its animations swapped
    public boolean facingRight = false;

    public boolean grounded = false;
    public boolean onGround = false;
    // carries the player (a moving platform the player landed on)
    public boolean riding = false;
    // takes no part in collisions while moving
    public boolean passive = false;
    public boolean ignoresSides = false;
    public boolean ignoresTop = false;
    // cannot be hit
    public boolean intangible = false;
    // does not fall
    public boolean noPhysics = false;
    public boolean alwaysDraw = false;
    public boolean hidden = false;
    public boolean hostile = false;

    public Sprite(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public abstract void update();

    public abstract void render(Graphics g);

    /**
     * A hit of the given strength from source; true when it was taken.
     */
    public boolean takeHit(int strength, Sprite source)
    {
        return hurt(strength);
    }

    /**
     * Takes damage; true when it was taken.
     */
    public boolean hurt(int damage)
    {
        return false;
    }

    /**
     * Called on the hitter when its hit was taken.
     */
    public void onHit()
    {
    }

    public boolean isDead()
    {
        return health <= 0;
    }

    public int bodyType()
    {
        return 10000;
    }

    /**
     * Builds an actor from its type name, as level scripts give it.
     */
    public static Sprite create(String type, int x, int y, int width, int height, int paramA, int paramB, String paramC)
    {
        if (type.equals("NegGrav"))
            return new Trigger(x, y, width, height);
        if (type.equals("Anim"))
            return new AnimSprite(x, y, width, height, paramA, paramC);
        if (type.equals("BildBlock"))
            return new Bubble(x, y, width, height, paramA, paramB);
        if (type.equals("SlimyDude") || type.equals("e"))
            return new Enemy(x, y, paramA, paramB);
        if (type.equals("Mina"))
            return new Explosion(x, y);
        if (type.equals("PowerUp"))
            return new Pickup(x, y, paramA);
        throw new IllegalArgumentException("Fanns inte spelare " + type);
    }

    /**
     * Draws the current animation; mirrored actors measure the offset from their right edge.
     */
    public final void drawFrame(Graphics g, AnimFrame[] frames)
    {
        AnimFrame f = frames[curAnim];
        if (facingRight)
            g.drawRegion(image, f.srcX, f.srcY, f.srcWidth, f.srcHeight, 2,
                    x + width - world.cameraX - f.offsetX - f.srcWidth, y - world.cameraY + f.offsetY + drawOffsetY, 20);
        else
            g.drawRegion(image, f.srcX, f.srcY, f.srcWidth, f.srcHeight, 0,
                    x - world.cameraX + f.offsetX, y - world.cameraY + f.offsetY + drawOffsetY, 20);
    }

    /**
     * Steps the animation, moves by the animation's movement and lands its hit, if it has one.
     */
    public final void advanceAnim(AnimFrame[] frames)
    {
        frame = (frame == 0) ? frames[curAnim = frames[curAnim].nextAnim].duration : frame - 1;
        AnimFrame f = frames[curAnim];
        int right = facingRight ? f.moveLeft : f.moveRight;
        int left = facingRight ? f.moveRight : f.moveLeft;
        if (right != 0)
            world.moveActor(this, 1, right);
        if (left != 0)
            world.moveActor(this, 0, left);
        if (f.moveUp != 0)
            world.moveActor(this, 2, f.moveUp);
        if (f.moveDown != 0)
            world.moveActor(this, 3, f.moveDown);
        if (f.hitStrength > 0)
            world.checkHits(this, facingRight ? width - f.hitX : f.hitX, f.hitY, 0, f.hitStrength);
    }

    public final void animate(AnimFrame[] frames)
    {
        advanceAnim(frames);
    }

    /**
     * Starts an animation, which then lasts its full duration.
     */
    public final boolean setAnim(int anim, AnimFrame[] frames)
    {
        curAnim = anim;
        frame = frames[curAnim].duration;
        return true;
    }
}
