package app.game;

public final class Frame {

    public int
      spriteX,
      spriteY,
      animTimer,
      frameDelay,
      frameCount,
      posX,
      posY,
      height;

    /**
     * width starts at 0, and a negative width makes Monster.onCollide ignore hits.
     */
    public int width = 0,
      prevAnim, health, hitLeft = 0, hitRight = 0,
      hitTop = 0, hitBottom = 0, animState = 0;
}
