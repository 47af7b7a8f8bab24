package app.game;

public final class Frame {

    public int
      nextAnim,
      duration,
      srcX,
      srcY,
      srcWidth,
      srcHeight,
      offsetX,
      offsetY;

    /**
     * hitStrength starts at 0, and a negative hitStrength makes Monster.onCollide ignore hits.
     */
    public int hitStrength = 0,
      hitX, hitY, moveLeft = 0, moveRight = 0,
      moveUp = 0, moveDown = 0, kind = 0;
}
