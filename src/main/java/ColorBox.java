/*
 * Paints a box that covers the whole current clip with its own fill color, then lets Widget.paint
 * draw the border and children on top. Each color getter parses the matching stored string with
 * parseColor. When that string is null or parseColor throws, the getter defers to the inherited
 * lookup, which walks up the parent chain. The border color is driven by the foreground string.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Fill, text and foreground colors can each be a name or a hex string. An unparsable value falls
 * back to the inherited color.
 */
public final class ColorBox extends Widget {
	public static final int KIND_COLOR_BOX = 3;
	private String fillColor = null;
	private String textColor = null;
	private String foregroundColor = null;
	public final void setFillColor(String colorName)
	{
		this.fillColor = colorName;
	}
	public final void setTextColor(String colorName)
	{
		this.textColor = colorName;
	}
	public ColorBox(Widget parent)
	{
		super(parent, KIND_COLOR_BOX);
	}
	public final void paint(Graphics g)
	{
		g.setColor(getFillColor());
		// Fills the clip rectangle rather than this widget's bounds, so everything inside the clip
		// is covered before super.paint draws over it.
		g.fillRect(g.getClipX(),g.getClipY(),g.getClipWidth(),g.getClipHeight());
		super.paint(g);
	}
	public final int getBorderColor()
	{
		if (foregroundColor != null)
			try
			{
				return parseColor(foregroundColor);
			}
			catch (Exception nfe)
			{
			}
		return super.getBorderColor();
	}
	public final int getTextColor()
	{
		if (textColor != null)
			try
			{
				return parseColor(textColor);
			}
			catch (Exception nfe)
			{
			}
		return super.getTextColor();
	}
	public final int getFillColor()
	{
		if (fillColor != null)
			try
			{
				return parseColor(fillColor);
			}
			catch (Exception nfe)
			{
			}
		return super.getFillColor();
	}
}
