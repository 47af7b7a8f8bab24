/*
 * Focusable text field component that sizes itself to a character count and draws its text clipped
 * inside a bordered white box.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextInput extends ActionItem
{
	public String text,name,maxChars;
	public final String getName()
	{
		return name;
	}
	public final String getValue()
	{
		return text;
	}
	
	public TextInput( Component parent)
	{
		super(parent,36);
		this.focusable=true;
	}
	
	private Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
	
	/**
	 * Returns maxChars parsed as an integer, or 15 when maxChars is null or not a number; layout
	 * and paint use the result as a character count.
	 */
	public final int getFontSize()
	{
		if (maxChars==null)
			return 15;
		try
		{
			return Integer.parseInt(maxChars);
		}
		catch (NumberFormatException ignored)
		{
			return 15;
		}
	}
	
	public void layout( HtmlPage doc )
	{
		// The width fits that many monospace characters plus 4 pixels: 15 characters 8 pixels wide
		// give 124. The height uses the default font rather than the field's own font.
		this.width = font.stringWidth(" ")*
			getFontSize()
			+4;
		this.height= Font.getDefaultFont().getHeight()+4;
		super.layout(doc);
	}
	
	public void paint( Graphics g )
	{
		int x=this.x;
		int y=this.y;
		int w=this.width;
		int h=this.height;
		
		// check out if it is visible
		if ( !Component.isVisible( g, y, h ) )
  		return;

    g.setColor(0xFFFFFF);
    g.fillRect(x,y,w-1,h-1);
    g.setColor(0xCCCCCC);
    g.drawRect(x,y,w-1,h-1);
		
  	String text = this.text;
  	if (text==null)
  		text=" ";
  	int size = getFontSize();
  	// Text longer than the count is cut to it, so only the leading characters show.
  	if (text.length()>size)
  		text=text.substring(0,size);
  	g.setColor(0x000000);
  	g.setFont(font);
		// The current clip is saved and restored, so clipping to the box does not affect later
		// painting.
		int cx=g.getClipX(),cy=g.getClipY(),cw=g.getClipWidth(),ch=g.getClipHeight();
		g.setClip(x,y,w-1,h-1);
		g.drawString(text,x+2,y+2,0);
    g.setClip(cx,cy,cw,ch);
    g.setColor(0, 0, 0);
	}
}
