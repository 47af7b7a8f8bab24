/**
 * Its own face, size and text color strings override the inherited ones. Null or unparsable values
 * fall back to the parent.
 */
public final class FontStyledWidget extends Widget {
	private String fontFace;
	private String fontSize;
	private String textColor;
	public FontStyledWidget(Widget parent, int kind)
	{
		super(parent, kind);
	}
	public final void setTextColor(String colorName)
	{
		this.textColor = colorName;
	}
	public final void setFontFace(String fontFace)
	{
		this.fontFace = fontFace;
	}
	public final void setFontSize(String fontSize)
	{
		this.fontSize = fontSize;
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
	public final int getFontFace()
	{
		if (fontFace != null)
			try
			{
				return parseFace(fontFace);
			}
			catch (Exception nfe)
			{
			}
		return super.getFontFace();
	}
	public final int getFontSize()
	{
		if (fontSize != null)
			try
			{
				return parseSize(fontSize);
			}
			catch (Exception nfe)
			{
			}
		return super.getFontSize();
	}
}
