/*
 * Keeps a table of images loaded from resources, each wrapped in a Holder under its key string.
 * loadImage reads the resource and caches it, and findImage returns the cached image or null. A
 * key must be loaded before findImage or swapColors can use it. swapColors copies a cached image's
 * pixels, replaces up to three RGB colours while keeping each pixel's alpha, and caches the result
 * under a second key.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageStore
{
   private static class Holder
   {
      public Image image;
   }
   
   private Hashtable images;

   public ImageStore()
   {
      this.images = new Hashtable();
   }

   public final Image findImage( final String key )
   {
      if( images.containsKey(key) )
      {
         return ((Holder)images.get(key)).image;      
      }
      
      System.out.println("ImageStore.findImage(): kunde inte hitta "+ key);
      return null;
   }

   public final boolean loadImage( final String key )
   {
      // A key that is already cached returns true without reading the resource again.
      if( images.containsKey(key) ) return true;
      
      try
      {
         Holder h = new Holder();
         // The resource path is the key appended to "/grafik", so key "/x.png" reads
         // "/grafik/x.png".
         h.image = Image.createImage("/grafik"+ key );
         
         images.put( key, h );
         
         return true;
      }
      catch( IOException x )
      {
         // Nothing is stored on failure, so findImage returns null for this key later.
         return false;
      }
   }

   public final boolean swapColors( final String orgfil,
												final String newkey,
                                    final int c0, final int m0,
                                    final int c1, final int m1,
                                    final int c2, final int m2 )
	{
		final Image org = findImage(orgfil);
		if( null == org )
		{
			System.out.println("swapColors->hittade ej "+ orgfil);
			return false;
		}		

		final int[] buffer = getPixels(org);

		// The three tests run in order on the already updated pixel, so swaps can chain: with
		// c0=0xFF0000, m0=0x00FF00, c1=0x00FF00 and m1=0x0000FF, a red pixel ends up blue.
		for( int i = 0; i < buffer.length; i++ )
			{
				// gör en swapuu!
				if( (buffer[i] & 0x00FFFFFF) == c0 )
					buffer[i] = (buffer[i] & 0xFF000000) | m0;
				
				if( (buffer[i] & 0x00FFFFFF) == c1 )
					buffer[i] = (buffer[i] & 0xFF000000) | m1;
				
				if( (buffer[i] & 0x00FFFFFF) == c2 )
					buffer[i] = (buffer[i] & 0xFF000000) | m2;
			}
		
		Holder h = new Holder();
		h.image = createFromPixels(buffer,org.getWidth(),org.getHeight());		
		// Replaces any image already stored under newkey.
		images.put( newkey, h );
		
		return true;
	}  
   
   private static int[] getPixels( Image img )
	{
		final int w = img.getWidth();
		final int h = img.getHeight();
		
		final int[] buf = new int[ w * h ];
		// Scanlength w fills buf row by row, so pixel (x, y) sits at index y*w + x.
		img.getRGB( buf, 0, w, 0, 0, w, h );
		return buf;
	}
	
	private static Image createFromPixels( int[] buf, int w, int h )
	{
      // processAlpha is true, so the alpha byte kept in each pixel stays in effect.
      return Image.createRGBImage( buf, w, h, true );
	}
   
}
