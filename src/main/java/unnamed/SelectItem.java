/*
 * A drop-down form field whose options are its TextBlock children. getValue returns the text of
 * the option at selectedIndex, or null when the index is out of range. layout sizes the field to
 * its widest option and places it on the page's line, wrapping first if it would reach the
 * scrollbar. It then adds itself to the page's items and focus list. paint draws a white box, an
 * arrow button and the selected option's text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SelectItem extends ActionItem
{
	public String name;
	public int selectedIndex = 0;

	private Font font2 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public final String getName ()
	{
		return name;
	}

	public final String getValue ()
	{
		TextBlock option = getSelectedOption();
		return (option == null) ? null : option.text;
	}

	private TextBlock getSelectedOption ()
	{
		// Options are looked up on every call, so index 0 is always the first TextBlock that
		// findChildren currently returns.
		Vector options = findChildren(TextBlock.selfClass);
		if (selectedIndex >= 0 && selectedIndex < options.size()) {
			return (TextBlock)options.elementAt(selectedIndex);
		}
		return null;
	}

	public SelectItem (Component parent, String name)
	{
		super(parent, 39);
		this.name = name;
		focusable = true;
	}

	public final void layout (HtmlPage renderer)
	{
		Vector options = findChildren(TextBlock.selfClass);
		width = 0;
		for (int i = 0; i < options.size(); i ++) {
			TextBlock option = (TextBlock)options.elementAt(i);
			StringBuffer buff = new StringBuffer();
			option.appendText(buff);
			int w = font2.stringWidth(buff.toString());
			if (w > width) {
				width = w;
			}
		}
		// Adds 20 pixels to the widest option, room for the 15-pixel arrow box: options 60 and 80
		// pixels wide give a width of 100.
		width += 20;
		height = font2.getHeight() + 2;

		int cursorX = renderer.cursorX;
		int width = this.width;
		// If the field would reach the scrollbar, it moves to a new line and starts at the fresh
		// cursorX.
		if (cursorX + width > renderer.getScrollbarX()) {
			newLine(renderer);
			cursorX = renderer.cursorX;
		}
		renderer.items.addElement(this);
		x = cursorX;
		renderer.cursorX += width;

		if (focusable) {
			renderer.addItem(this);
		}
	}

	public final void setHighlighted (boolean selected)
	{
		highlighted = selected;
	}

	public final void paint(Graphics g)
	{
		int width = this.width - 2;
		int height = this.height - 1;
		int x = this.x;
		int y = this.y;

		g.setColor(0xFF0000);
		g.fillRect(x, y, width, height);

		// Nothing more is drawn when the field lies outside the visible clip.
		if (!isVisible(g, y, height)) {
			return;
		}

		// The arrow box takes the rightmost 15 pixels, with a downward triangle centered in it.
		int x2 = x + width - 15;
		int y2 = y;
		int w = 15;
		int h = height;
		int cx = x2 + w/2;
		int cy = y2 + h/2;

		g.setColor(0xFFFFFF);
		g.fillRect(x, y, width, height);
		g.setColor(0xA0A0A0);
		g.drawRect(x, y, width, height);
		g.drawRect(x2, y2, w, h);
		g.setColor(0xE0E0E0);
		g.fillRect(x2+1, y2+1, w-1, h-1);
		g.setColor(0);
		g.fillTriangle(cx-4, cy-2, cx+4, cy-2, cx, cy+2);

		g.setColor(0x000000);

		TextBlock text = getSelectedOption();
		String textValue = null;
		if (text != null) {
			StringBuffer buff = new StringBuffer();
			text.appendText(buff);
			textValue = buff.toString();
		}
		if (textValue != null) {
			g.setFont(getFont());
			// Graphics.setColor uses only the low 24 bits, so this sets black.
			g.setColor(0xFF000000);
			g.drawString(textValue, x + 5, y + 2, 0);
		}
	}
}
