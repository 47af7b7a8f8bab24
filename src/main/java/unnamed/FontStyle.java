/*
 * Overrides the inherited text color, font face and font size with values from its string fields;
 * any value that is absent or not recognised falls back to the parent chain through the Component
 * methods.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontStyle extends Component {

	public String fontFace;

	public String fontSize;

	public String colorName;

	public FontStyle(Component parent, int typeId) {
		super(parent, typeId);
	}

	/**
	 * Falls back to the inherited text color when colorName is absent or unparsable.
	 */
	public final int getTextColor() {
		if (colorName != null) {
			try {
				return Component.parseColor(colorName);
			} catch (Exception ex) {
			}
		}
		return super.getTextColor();
	}

	/**
	 * Only MONOSPACE and PROPORTIONAL are matched, ignoring case; any other face, such as SYSTEM,
	 * throws inside the try and so inherits.
	 */
	public final int getFontFace() {
		if (fontFace != null) {
			try {
				String fontFace = this.fontFace;
				if (fontFace == null) {
					return 0;
				}
				if (HtmlPage.equalsIgnoreCase(fontFace, "MONOSPACE")) {
					return Font.FACE_MONOSPACE;
				} else if (HtmlPage.equalsIgnoreCase(fontFace, "PROPORTIONAL")) {
					return Font.FACE_PROPORTIONAL;
				}
				throw new Exception();
			} catch (Exception ex) {
			}
		}
		return super.getFontFace();
	}

	/**
	 * Both names and numbers are accepted: "large" or "3" give SIZE_LARGE, "small" or "1" give
	 * SIZE_SMALL, and any other value, such as "2", inherits.
	 */
	public final int getFontSize() {
		if (fontSize != null) {
			try {
				String fontSize = this.fontSize;
				if (fontSize == null) {
					return 0;
				}
				if (HtmlPage.equalsIgnoreCase(fontSize, "large")) {
					return Font.SIZE_LARGE;
				} else if (HtmlPage.equalsIgnoreCase(fontSize, "3")) {
					return Font.SIZE_LARGE;
				} else if (HtmlPage.equalsIgnoreCase(fontSize, "small")) {
					return Font.SIZE_SMALL;
				} else if (HtmlPage.equalsIgnoreCase(fontSize, "1")) {
					return Font.SIZE_SMALL;
				} else {
					throw new IllegalArgumentException();
				}
			} catch (Exception ex) {
			}
		}
		return super.getFontSize();
	}

}
