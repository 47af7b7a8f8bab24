import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InputField extends AbstractWidget
{
   private String name;
   private String text;
   public final String getText() { return name; }
   public final String getLabel() { return text; }
   public final void setText(String text){ this.text = text; }
   public final void setName(String name){ this.name = name; }
   
   private Font font2 = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
   
   public InputField( Widget parent )
   {
      super( parent, 36 );
      this.indexed = true;
   }
 
   private String maxChars;
   /**
    * Parses maxChars as a decimal count. Null or unparsable text falls back to 15, so a bad value
    * never throws here.
    */
   public final int getFontSize()
   {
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
   	setHeight( font2.stringWidth(" ") * getFontSize() + 4 );
      setWidth( Font.getDefaultFont().getHeight() + 4 );
      super.layout( doc );
   }
   
   public final void paintChildren( Graphics g )
   {
      int x0 = getX();
		int y0 = getY();
		int x1 = getHeight2();
		int y1 = getWidth();
		
		if (!Widget.isInClip(g, y0, y1)) return;
		
		g.setColor( 0xFFFFFFFF );
		g.fillRect(x0, y0, x1-1, y1-1);
      g.setColor( 0xFFCCCCCC );
		g.drawRect(x0, y0, x1-1, y1-1);

      String s = getLabel();
		// A null label is drawn as one space, so substring and drawString always get a string.
		if( null == s ) s = " ";
			
		final int max = getFontSize();
		// Keeps at most getFontSize() characters; with 15, a 20-character label shows only its
		// first 15.
		if( s.length() > max ){ s = s.substring(0,max); }
      
		g.setColor( 0xFF000000 );
		g.setFont( font2 );
		// Saves the caller's clip so it can be restored after drawing. Otherwise later widgets
		// would be clipped to this box.
		final int cx0 = g.getClipX();
		final int cy0 = g.getClipY();
		final int cx1 = g.getClipWidth();
		final int cy1 = g.getClipHeight();
		g.setClip( x0, y0, x1-1, y1-1 );
		g.drawString
		(
			s,
			x0 + 2,
			y0 + 2,
			0
		);
		g.setClip( cx0, cy0, cx1, cy1 );
		g.setColor(0,0,0);
   }
   
   public final void setMaxChars( final String chars ) { maxChars = chars; }
}
