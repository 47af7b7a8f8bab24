import javax.microedition.lcdui.Graphics;

/**
 * Fill, background and foreground can each be a name or a hex string. An unparsable value falls
 * back to the inherited color.
 */
public final class ColorBox extends Widget {
	public static final int KIND_COLOR_BOX = 3;
	private String fillColor = null;
	private String backgroundColor = null;
	private String foregroundColor = null;
	public final void setFillColor(String colorName)
	{
		this.fillColor = colorName;
	}
	public final void setBackgroundColor(String colorName)
	{
		this.backgroundColor = colorName;
	}
	public ColorBox(Widget parent)
	{
		super(parent, KIND_COLOR_BOX);
	}
	public final void paint(Graphics g)
	{
		g.setColor(getLevel());
		// Covers the whole current clip, not just this widget's bounds.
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
	public final int getBackgroundColor()
	{
		if (backgroundColor != null)
			try
			{
				return parseColor(backgroundColor);
			}
			catch (Exception nfe)
			{
			}
		return super.getBackgroundColor();
	}
	public final int getLevel()
	{
		if (fillColor != null)
			try
			{
				return parseColor(fillColor);
			}
			catch (Exception nfe)
			{
			}
		return super.getLevel();
	}
}
