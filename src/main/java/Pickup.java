/*
 * Stationary collectible sprite. When the player's box sits inside its own, it applies its kind's
 * effect once, then stops updating and drawing. A potion adds 30 health, capped at 100, plus 100
 * score; a life adds one life plus 1000 score. Other kinds, such as KIND_TREASURE, keep frame 0
 * and are never collected on touch.
 */
import javax.microedition.lcdui.Graphics;

public final class Pickup extends Sprite
{
   public final boolean isBlocked()
   {
      return false;
   }
   public final boolean isBlockedAt(final int y)
   {
      return false;
   }

   public int kind = 0;
   public boolean collected = false;
   public Player2 player;
   
   public Pickup(int x, int y, int kind)
   {
      super(x, y, 40, 40);
      noPhysics = true;
      intangible = true;
      // Cached once here. update tests the position of world.player but changes this field.
      player = (Player2)world.player;
      
      this.kind = kind;
      passive = true;
      // Picks the anim frame that render draws; kinds without a case keep the default 0.
      switch(kind)
      {
         case KIND_POTION:
            frame = 43;
            break;

         case KIND_LIFE:
            frame = 46;
            break;
      }
   }
      
   public final void update()
   {
      // Once collected, the pickup is inert, and render hides it as well.
      if(collected)
         return;
      // player collision
      if(x + width > world.player.x + player.width &&
         world.player.x > x &&
         y + height > world.player.y &&
         world.player.y > y )
      {
         switch(kind)
         {
            case KIND_POTION:
               player.health += 30;
               // For example, health 85 becomes 115 and is then clamped to 100.
               if(player.health > 100)
                  player.health = 100;
               player.addScore(100);
               collected = true;
               break;

            case KIND_LIFE:
               player.lives++;
               player.addScore(1000);
               collected = true;
               break;

         }
      }
   }
   
   public final void render(final Graphics g)
   {
      if(!collected)
         world.drawAnim( g, frame, 0, x + width / 2 - world.getAnim( frame ).srcWidth / 2
                               , y + height - world.getAnim( frame ).srcHeight );
   }
   
   public static final int KIND_POTION   =  0;
   public static final int KIND_TREASURE =  1;
   public static final int KIND_LIFE     =  2;
   
   public int frame;
}
