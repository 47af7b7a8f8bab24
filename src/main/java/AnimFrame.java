/**
 * One animation of an .anims file, as AnimCache fills it from the sixteen columns.
 */
public final class AnimFrame
{
    // next animation and its duration in updates (a value n lasts n + 1 updates)
    public int nextAnim, duration;
    // movement per update: left, right, up, down
    public int moveLeft, moveRight, moveUp, moveDown;
    // hit strength (negative: cannot be hurt) and the hit point
    public int hitStrength, hitX, hitY;
    // draw offset
    public int offsetX, offsetY;
    // source rectangle in the image
    public int srcX, srcY, srcWidth, srcHeight;
    // the kind of animation
    public int kind;
}
