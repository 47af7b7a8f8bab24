/*
 * Passive, physics-free sprite that waits armed until the player stands inside its box, then plays
 * a timed blast. update starts a frame counter at that moment and adds score once. It then fires
 * world.checkHits and world.addEffect at fixed offsets on counts 2 and 4, and adds type-4 effects
 * on count 9. render draws anim 10 while armed and anim 11 for the first counts after triggering.
 */
import javax.microedition.lcdui.Graphics;

public final class Explosion extends Sprite
{
   public final boolean isBlocked()
   {
      return false;
   }
   public final boolean isBlockedAt(final int y)
   {
      return false;
   }
   public Explosion(int x, int y)
   {
      super(x, y, 60, 60);
      noPhysics = true;
      intangible = true;
      target = (Player2)world.player;
      passive = true;
   }
   
   /**
    * Passed to every checkHits call, and multiplied by 5 for the 100 points given on triggering.
    */
   private final static int OBJECTBONUS = 20;
   
   public final void update()
   {
      // Fires only while frame is negative, when the player's box lies inside this one with
      // 10-pixel side margins and a 20-pixel top margin. With x = 100, player.x must exceed 110,
      // and player.x plus its width must stay under 150.
      if(frame < 0 &&
         x + width - 10 > world.player.x + target.width &&
         world.player.x > x + 10 &&
         y + height > world.player.y &&
         world.player.y > y + 20 )
      {
         // frame goes from -1 to 0, and the increment at the end of this same call makes it 1, so
         // the first blast lands two updates later.
         frame++;
         target.addScore(OBJECTBONUS * 5);
      }

      // Five points: column 30 at the top, middle and bottom rows, plus columns 25 and 35 on the
      // middle row.
      if(frame == 2)
      {
         world.checkHits(this, 30, 0, 0, OBJECTBONUS);
         world.addEffect(x + 30, y + 0, 0);
         world.checkHits(this, 25, 30, 0, OBJECTBONUS);
         world.addEffect(x + 25, y + 30, 0);
         world.checkHits(this, 30, 30, 0, OBJECTBONUS);
         world.addEffect(x + 30, y + 30, 0);
         world.checkHits(this, 35, 30, 0, OBJECTBONUS);
         world.addEffect(x + 35, y + 30, 0);
         world.checkHits(this, 30, 55, 0, OBJECTBONUS);
         world.addEffect(x + 30, y + 55, 0);
      }
      // Six wider points, which count 9 reuses for its closing effects.
      if(frame == 4)
      {
         world.checkHits(this, 25, 0, 0, OBJECTBONUS);
         world.addEffect(x + 25, y + 0, 0);
         world.checkHits(this, 35, 0, 0, OBJECTBONUS);
         world.addEffect(x + 35, y + 0, 0);
         world.checkHits(this, 20, 30, 0, OBJECTBONUS);
         world.addEffect(x + 20, y + 30, 0);
         world.checkHits(this, 40, 30, 0, OBJECTBONUS);
         world.addEffect(x + 40, y + 30, 0);
         world.checkHits(this, 25, 55, 0, OBJECTBONUS);
         world.addEffect(x + 25, y + 55, 0);
         world.checkHits(this, 35, 55, 0, OBJECTBONUS);
         world.addEffect(x + 35, y + 55, 0);
      }
      if(frame == 9)
      {
         world.addEffect(x + 25, y + 0, 4);
         world.addEffect(x + 35, y + 0, 4);
         world.addEffect(x + 20, y + 30, 4);
         world.addEffect(x + 40, y + 30, 4);
         world.addEffect(x + 25, y + 55, 4);
         world.addEffect(x + 35, y + 55, 4);
      }

      // Once started, the counter keeps climbing; counts past 9 trigger nothing.
      if(frame >= 0)
         frame++;
   }
   
   public final void render(final Graphics g)
   {
      if(frame == -1)
         world.drawAnim( g, 10, 0, x + width / 2 - world.getAnim( 10 ).srcWidth / 2
                               , y + height - world.getAnim( 10 ).srcHeight );

      // Only counts 0 to 2 draw the blast, so nothing is drawn after count 2.
      if(frame > -1 && frame < 3)
         world.drawAnim( g, 11, 0, x + width / 2 - world.getAnim( 11 ).srcWidth / 2
                               , y + height - world.getAnim( 11 ).srcHeight );
   }

   /**
    * -1 means armed and untriggered.
    */
   public int frame = -1;
   /**
    * Cast from world.player at construction; supplies the width in the trigger test and receives
    * the score.
    */
   public Player2 target;
}
