/*
 * Draws a focusable push control whose submitted name and value are its name and label fields; the
 * constructor sizes it from the default font, and paint draws a light fill, a grey rounded border,
 * the label text and, while highlighted, a double blue border.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Button extends ActionItem {

	public String label;

	public String name;

	public final String getName() {
		return name;
	}

	public final String getValue() {
		return label;
	}

	public Button(Component parent) {
		super(parent, 36);
		// No label has been assigned when the constructor runs, so the size comes from the
		// "Submit" text plus 10 pixels of padding; a 30-pixel text gives width 40.
		String label = getLabelOrDefault();
		Font font = Font.getDefaultFont();
		width = font.stringWidth(label) + 10;
		height = font.getHeight();
		focusable = true;
	}

	private String getLabelOrDefault() {
		if (label == null || label.length() <= 0) {
			return "Submit";
		} else {
			return label;
		}
	}

	public final void paint(Graphics g) {
		int left = x;
		int top = y;
		int width = this.width;
		int height = this.height;
		if (!isVisible(g, top, height)) {
			return;
		}
		g.setColor(244, 244, 244);
		g.fillRect(left, top, width, height);
		g.setColor(0, 0, 0);
		g.setColor(0xa0, 0xa0, 0xa0);
		g.drawRoundRect(left, top, width, height, 4, 4);
		g.setColor(0, 0, 0);
		String label = getLabelOrDefault();
		if (label != null) {
			Font font = Font.getDefaultFont();
			g.setFont(font);
			g.drawString(label, left + 3, top, 0);
		}
		if (highlighted) {
			g.setColor(0, 0, 0xff);
			g.drawRoundRect(left, top, width, height, 4, 4);
			g.drawRoundRect(left + 1, top + 1, width - 2, height - 2, 4, 4);
		}
		g.setColor(0, 0, 0);
	}

}
