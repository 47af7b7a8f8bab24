import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SubmitButton extends AbstractWidget
{
	private String name;
	private String label;
	
	public final String getName()
	{
		return this.name;
	}
	
	public final String getValue()
	{
		return this.label;
	}
	public final void setLabel( String label )
	{
		this.label = label;
		Font f = Font.getDefaultFont();
		
		// Calculate size of button
		String tmp;
		if( label == null || label.length() == 0 )
			tmp = "Submit";
		else
			tmp = label;
		// A later label resizes it to its stringWidth plus 10, e.g. a label 40 px wide gives 50.
		// Null and empty labels measure as "Submit", the text they are painted with.
		this.setWidth( f.stringWidth( tmp ) +10 );
	}
	
	public final void setName( String name )
	{
		this.name = name;
	}
	
	/**
	 * Kind 36. Sized once here from labelOrDefault, which gives "Submit" because no label is set
	 * yet.
	 */
	public SubmitButton( Widget parent )
	{
		super( parent, 36 );
		
		String tmp = labelOrDefault();
		Font f = Font.getDefaultFont();
		
		// Calculate size of button
		this.setWidth( f.stringWidth( tmp ) +10 );
		this.setHeight( f.getHeight() );
		
		// Never change, use this size
		this.indexed = true;
	}
	/**
	 * Null and empty labels both fall back to "Submit", so this never returns null.
	 */
	private String labelOrDefault()
	{
		String label;
		if( (label = getValue()) != null && label.length() > 0 )
			return label;
		return "Submit";
	}

	public final void paintChildren( Graphics g )
	{
		int x = getX();
		int y = getY();
		
		int w = getWidth();
		int h = getHeight();
		if( !Widget.isInClip( g, y, h ) )
			return;

		// Fill button
		g.setColor( 244, 244, 244 );
		g.fillRect( x, y, w, h );
		
		g.setColor( 0,0,0 );
		
		// Draw border
		g.setColor( 160, 160, 160 );
		g.drawRoundRect( x, y, w, h, 4, 4 );
		g.setColor( 0,0,0 );
		
		// Draw the label
		String label;
		if( (label = this.labelOrDefault()) != null )
		{
			Font f2 = Font.getDefaultFont();
			g.setFont( f2 );
			// Anchor 0 is treated as TOP|LEFT, so the text starts 3 px in from the left edge.
			g.drawString( label, x+3, y, 0 );
		}
		
		// Focused
		if( this.filled )
		{
			// Draw outline
			g.setColor( 0, 0, 255 );
			g.drawRoundRect( x, y, w, h, 4, 4 );
			// The second rectangle is inset by 1 px, which makes the focus outline 2 px thick.
			g.drawRoundRect(x+1, y+1, w-2, h-2, 4, 4);
		}
		
		// Returning to black
		g.setColor( 0,0,0 );
	}
}
