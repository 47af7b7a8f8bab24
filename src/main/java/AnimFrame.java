/**
 * One animation of an .anims file, as AnimCache fills it from the sixteen columns.
 */
public final class AnimFrame
{
    // next animation and its duration in updates (a value n lasts n + 1 updates)
    public int first, last;
    // movement per update: left, right, up, down
    public int moveLeft, moveRight, attackX, attackY;
    // hit strength (negative: cannot be hurt) and the hit point
    public int hitHeight, hitX, hitY;
    // draw offset
    public int offsetX, offsetY;
    // source rectangle in the image; width and height are read under both names
    public int srcX, srcY, width, height, srcWidth, srcHeight;
    // the kind of animation; type is the name the player reads it under
    public int kind, type;
}
