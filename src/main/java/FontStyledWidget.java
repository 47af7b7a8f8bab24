/**
 * Its own face, size and background strings override the inherited ones. Null or unparsable values
 * fall back to the parent.
 */
public final class FontStyledWidget extends Widget {
	private String fontFace;
	private String fontSize;
	private String backgroundColor;
	public FontStyledWidget(Widget parent, int kind)
	{
		super(parent, kind);
	}
	public final void setBackgroundColor(String colorName)
	{
		this.backgroundColor = colorName;
	}
	public final void setFontFace(String fontFace)
	{
		this.fontFace = fontFace;
	}
	public final void setFontSize(String fontSize)
	{
		this.fontSize = fontSize;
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
	/**
	 * Widget.getFont passes getBorder as the font face.
	 */
	public final int getBorder()
	{
		if (fontFace != null)
			try
			{
				return parseFace(fontFace);
			}
			catch (Exception nfe)
			{
			}
		return super.getBorder();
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
