/*
 * Widget showing a single word, sized and painted with a font chosen by whether it sits under a
 * Link. splitWords creates the labels from a text and adds them to a parent. paintChildren skips
 * labels outside the clip. It draws link words in the border colour, over a filled box when the
 * link is filled, and plain words in the text colour.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WordLabel extends Widget
{	
	private final String text;
	private final Link parentLink;
	
	public final String getText()
	{
		return this.text;
	}
	
	/**
	 * Only created through splitWords. Inside a Link, the font comes from getFontSize,
	 * getFontStyle and getFontFace instead of getFont.
	 */
	private WordLabel( Widget parent, String text )
	{
		super( parent, -1 );
		
		this.text = text;
		
		// Calculate size
		this.parentLink = (Link)this.findAncestorOfKind( 28 );
		if( this.parentLink == null )
		{
			Font f = this.getFont();
			this.setWidth( f.stringWidth( text ) );
			this.setHeight( f.getHeight() );
		}
		else
		{
			int fontSize;
			int fontStyle;
			int fontFace;
			fontSize = this.getFontSize();
			fontStyle = this.getFontStyle();
			fontFace = this.getFontFace();
			Font f = Font.getFont( fontFace, fontStyle, fontSize );
			this.setWidth( f.stringWidth( text ) );
			this.setHeight( f.getHeight() );
		}
	}

	public final static void splitWords( String text, Widget parent )
	{
		// Check params
		if( text == null )
		{
			return;
		}
		if( parent == null )
		{
			return;
		}
		String tmp = text.trim();
		int idx = 0;
		int idx2;
		// Splits on single spaces and drops empty pieces. "a  b c" gives "a ", "b " and "c": every
		// piece gets a trailing space except the last.
		while( (idx2 = tmp.indexOf( " ", idx )) >= 0 )
		{
			String tmp2 = tmp.substring( idx, idx2 ).trim();
			if( tmp2.length() > 0 )
				parent.addChild( new WordLabel( parent, tmp2+" " ) );
			idx = idx2+1;
		}
		// The remainder after the last space becomes the final label, without a trailing space.
		tmp = tmp.substring( idx ).trim();
		if( tmp.length() > 0 )
			parent.addChild( new WordLabel( parent, tmp ) );
	}
	
	public final void paintChildren( Graphics g )
	{
		String text = this.getText();
		
		if( text == null )
		{
			return;
		}
		
		int x = this.getX();
		int y = this.getY();
		
		int w = this.getWidth();
		int h = this.getHeight();
		if( !Widget.isInClip( g, y, h ) )
			return;
		
		int fontSize, fontStyle, fontFace, fontColor;
		
		if( this.parentLink == null )
		{
			// Normal text
			Font f = this.getFont();
			g.setFont( f );
			
			fontColor = this.getTextColor();
		}
		else
		{
			fontSize = this.getFontSize();
			fontStyle = this.getFontStyle();
			fontFace = this.getFontFace();
			// Link words use the border colour as their text colour.
			fontColor = this.getBorderColor();
			// A filled parent link paints the box with getFillColor() behind the text.
			if( parentLink.isFilled() )
			{
				g.setColor( this.getFillColor() );
				g.fillRect( x, y, w, h );
			}
			Font f = Font.getFont( fontFace, fontStyle, fontSize );
			g.setFont( f );
		}
		
		// Draw string
		g.setColor( fontColor );
		// Anchor 0 draws from the top-left corner, 2 pixels below the label's top.
		g.drawString( text, x, y+2, 0 );
	}
}
