/*
 * Draws a one-line text box whose width fits a number of monospace characters. That number comes
 * from the maxChars string and is 15 when it is unset or not a number. layout sizes the box from
 * that count and the default font height. paintChildren fills and borders the box, then draws the
 * value cut to the same count inside a temporary clip.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InputField extends AbstractWidget
{
   private String name;
   private String text;
   public final String getName() { return name; }
   public final String getValue() { return text; }
   public final void setText(String text){ this.text = text; }
   public final void setName(String name){ this.name = name; }
   
   private Font font2 = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
   
   public InputField( Widget parent )
   {
      super( parent, 36 );
      this.indexed = true;
   }
 
   private String maxChars;
   public final int getFontSize()
   {
      // The result is a character count, not a point size: maxChars "20" gives 20, and "abc" gives
      // 15.
      if( null == maxChars ) return 15;
      
	   try
      {
	      return Integer.parseInt( maxChars );
      }
      catch( NumberFormatException x )
      {
	      return 15;
	   }
	   
   }

   public final void layout( Document doc )
   {
   	// With a space 7 px wide and the default 15 characters, the width is 7*15+4 = 109.
   	setWidth( font2.stringWidth(" ") * getFontSize() + 4 );
      setHeight( Font.getDefaultFont().getHeight() + 4 );
      super.layout( doc );
   }
   
   public final void paintChildren( Graphics g )
   {
      int x0 = getX();
		int y0 = getY();
		int w = getWidth();
		int h = getHeight();
		
		if (!Widget.isInClip(g, y0, h)) return;
		
		g.setColor( 0xFFFFFFFF );
		g.fillRect(x0, y0, w-1, h-1);
      g.setColor( 0xFFCCCCCC );
		g.drawRect(x0, y0, w-1, h-1);

      String s = getValue();
		// A null value draws as a single space.
		if( null == s ) s = " ";
			
		final int max = getFontSize();
		// Cutting to the count used for the width keeps the text inside the box.
		if( s.length() > max ){ s = s.substring(0,max); }
      
		g.setColor( 0xFF000000 );
		g.setFont( font2 );
		// The clip is saved here and restored after drawing, so later painting is not limited to
		// this box.
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		g.setClip( x0, y0, w-1, h-1 );
		g.drawString
		(
			s,
			x0 + 2,
			y0 + 2,
			0
		);
		g.setClip( clipX, clipY, clipWidth, clipHeight );
		g.setColor(0,0,0);
   }
   
   public final void setMaxChars( final String chars ) { maxChars = chars; }
}
