/*
 * A body element that fills its whole clip area with its fill color before painting its children.
 * Its text and fill colors come from the bgColor and textColor strings when they parse, and
 * otherwise from the inherited values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BodyItem extends Component
{
	public String bgColor = null;
	public String textColor = null;
	private String linkColor = null;

	public BodyItem (Component parent)
	{
		super(parent, 3);
	}

	public final void paintAll (Graphics g)
	{
		g.setColor(getFillColor());
		g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		super.paintAll(g);
	}

	public final int getColor ()
	{
		return super.getColor();
	}

	/**
	 * A null textColor, or one that parseColor rejects with any exception, falls back to the
	 * inherited text color. getFillColor treats bgColor the same way.
	 */
	public final int getTextColor ()
	{
		if (textColor != null) {
			try {
				return parseColor(textColor);
			}
			catch (Exception ignore) {
			}
		}
		return super.getTextColor();
	}

	public final int getFillColor ()
	{
		if (bgColor != null) {
			try {
				return parseColor(bgColor);
			}
			catch (Exception ignore) {
			}
		}
		return super.getFillColor();
	}
}
