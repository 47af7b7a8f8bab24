/*
 * Forms a tree of page items where each node links to its parent and keeps its children in an
 * optional Vector. Font face, size and the fill, text and highlight colors are found by walking up
 * the parent chain until an override or the root default answers, while the font style comes from
 * the type ids of the ancestors. Layout runs through layout and layoutChildren, placing each item
 * on the page's current line and calling newLine when the next item would pass the scrollbar.
 * Painting and highlighting recurse from a node to all its descendants.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Component {
	/**
	 * Cached on the first getFont call, so later changes to the ancestors' face, style or size do
	 * not reach an existing font.
	 */
	private Font font;

	public Font getFont() {
		if (font == null) {
			try {
				// If the device rejects the requested combination, the default font is cached
				// instead.
				font = Font.getFont(getFontFace(), getFontStyle(), getFontSize());
			} catch (Exception ex) {
				font = Font.getDefaultFont();
			}
		}
		return font;
	}

	public Component parent;

	public Vector children;

	public int width;

	public int height;

	public int x;

	public int y;

	public boolean focusable;

	public boolean highlighted;

	public int typeId;

	public Component(Component parent, int typeId) {
		this.parent = parent;
		this.typeId = typeId;
	}

	public final void addChild(Component child) {
		if (child == null) {
			return;
		}
		if (children == null) {
			children = new Vector();
		}
		children.addElement(child);
	}

	public int getFillColor() {
		if (parent == null) {
			return -1;
		} else {
			return parent.getFillColor();
		}
	}

	/**
	 * The result lists matches depth-first, each child before its own descendants; this node
	 * itself is never tested.
	 */
	public final Vector findChildren(Class clazz) {
		Vector result = new Vector();
		collectChildren(clazz, result, true);
		return result;
	}

	private void collectChildren(Class clazz, Vector result, boolean recurse) {
		if (children == null || result == null || clazz == null) {
			return;
		}
		for (int i = 0, len = children.size(); i < len; i++) {
			Object child = children.elementAt(i);
			if (child != null) {
				if (clazz.isInstance(child)) {
					result.addElement(child);
				}
				if (recurse) {
					if (child instanceof Component) {
						((Component) child).collectChildren(clazz, result, recurse);
					}
				}
			}
		}
	}

	public int getFontFace() {
		if (parent == null) {
			return Font.FACE_SYSTEM;
		} else {
			return parent.getFontFace();
		}
	}

	public int getColor() {
		if (parent == null) {
			return 0xff0000ff;
		} else {
			return parent.getColor();
		}
	}

	/**
	 * Searches strictly above this node, nearest ancestor first, and returns null once the root is
	 * passed without a match.
	 */
	private Component findAncestorByType(int typeId) {
		if (parent != null) {
			if (parent.typeId == typeId) {
				return parent;
			}
			return parent.findAncestorByType(typeId);
		}
		return null;
	}

	public final Component findAncestorOfClass(Class clazz) {
		if (parent != null) {
			if (clazz.isInstance(parent)) {
				return parent;
			}
			return parent.findAncestorOfClass(clazz);
		}
		return null;
	}

	public final Component getRoot() {
		if (parent == null) {
			return this;
		}
		return parent.getRoot();
	}

	public int getFontSize() {
		if (parent == null) {
			return Font.STYLE_PLAIN;
		} else {
			return parent.getFontSize();
		}
	}

	/**
	 * Each style bit is added when any ancestor carries the matching type id: 13 adds bold, 54
	 * underline and 55 italic, so an item under both 13 and 55 gets bold italic.
	 */
	public final int getFontStyle() {
		int fontStyle = Font.STYLE_PLAIN;
		if (findAncestorByType(13) != null) {
			fontStyle |= Font.STYLE_BOLD;
		}
		if (findAncestorByType(54) != null) {
			fontStyle |= Font.STYLE_UNDERLINED;
		}
		if (findAncestorByType(55) != null) {
			fontStyle |= Font.STYLE_ITALIC;
		}
		return fontStyle;
	}

	/**
	 * Appends the text of every WordItem in this subtree depth-first, so nested words come out in
	 * tree order with no separators added.
	 */
	public final void appendText(StringBuffer sb) {
		if (sb == null) {
			return;
		}
		if (this instanceof WordItem) {
			WordItem child = (WordItem) this;
			sb.append(child.text);
		}
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			if (child != null && child instanceof Component) {
				((Component) child).appendText(sb);
			}
		}
	}

	/**
	 * Parses the given text as a 24-bit hex color or a color name.
	 */
	public static int parseColor(String text) {
		if (text == null) {
			throw new IllegalArgumentException();
		}
		// Prefixes are stripped in this order, then the rest is read as hex with the alpha byte
		// forced on: "#ff8800" gives 0xffff8800.
		if (text.startsWith("0x")) {
			text = text.substring(2);
		}
		if (text.startsWith("#")) {
			text = text.substring(1);
		}
		try {
			return Integer.parseInt(text, 16) | 0xff000000;
		} catch (Exception ex) {
		}
		// Only text that is not valid hex reaches the named colors, matched without regard to
		// case; an unknown name throws IllegalArgumentException.
		if (HtmlPage.equalsIgnoreCase(text, "Black")) {
			return 0xff000000;
		} else if (HtmlPage.equalsIgnoreCase(text, "Green")) {
			return 0xff008000;
		} else if (HtmlPage.equalsIgnoreCase(text, "Silver")) {
			return 0xffc0c0c0;
		} else if (HtmlPage.equalsIgnoreCase(text, "Lime")) {
			return 0xff00ff00;
		} else if (HtmlPage.equalsIgnoreCase(text, "Gray")) {
			return 0xff808080;
		} else if (HtmlPage.equalsIgnoreCase(text, "Olive")) {
			return 0xff808000;
		} else if (HtmlPage.equalsIgnoreCase(text, "White")) {
			return 0xffffffff;
		} else if (HtmlPage.equalsIgnoreCase(text, "Maroon")) {
			return 0xff800000;
		} else if (HtmlPage.equalsIgnoreCase(text, "Yellow")) {
			return 0xffffff00;
		} else if (HtmlPage.equalsIgnoreCase(text, "Navy")) {
			return 0xff000080;
		} else if (HtmlPage.equalsIgnoreCase(text, "Red")) {
			return 0xffff0000;
		} else if (HtmlPage.equalsIgnoreCase(text, "Blue")) {
			return 0xff0000ff;
		} else if (HtmlPage.equalsIgnoreCase(text, "Purple")) {
			return 0xff800080;
		} else if (HtmlPage.equalsIgnoreCase(text, "Teal")) {
			return 0xff008080;
		} else if (HtmlPage.equalsIgnoreCase(text, "Fuchsia")) {
			return 0xffff00ff;
		} else if (HtmlPage.equalsIgnoreCase(text, "Aqua")) {
			return 0xff00ffff;
		}
		throw new IllegalArgumentException();
	}

	public int getTextColor() {
		if (parent == null) {
			return 0xff000000;
		} else {
			return parent.getTextColor();
		}
	}

	/**
	 * Places this item on the current line at cursorX. With cursorX
	 * 100, width 40 and scrollbar x 130 the line is ended first and the item starts at the content
	 * right.
	 */
	public void layout(HtmlPage parent) {
		int x = parent.cursorX;
		if (x + width > parent.getScrollbarX()) {
			newLine(parent);
			x = parent.cursorX;
		}
		// The item joins the open line so newLine can later align it; only focusable items are
		// also registered with the page through addItem.
		parent.items.addElement(this);
		this.x = x;
		parent.cursorX = x + width;
		if (focusable) {
			parent.addItem(this);
		}
		layoutChildren(parent);
	}

	public final void layoutChildren(HtmlPage parent) {
		if (children == null) {
			return;
		}
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Component child = (Component) children.elementAt(i);
			child.layout(parent);
		}
	}

	// Ends the current line: aligns its items to the bottom of the tallest one.
	public static void newLine(HtmlPage parent) {
		// Example: contentHeight 20 with items of heights 10 and 14 gives a line height of 14, so
		// the first item gets y 24 and the second y 20, and contentHeight becomes 35.
		int contentHeight = parent.contentHeight;
		Vector items = parent.items;
		int itemsHeight = 0;
		if (items != null) {
			for (int i = 0, itemsSize = items.size(); i < itemsSize; i++) {
				Component item = (Component) items.elementAt(i);
				if (item != null) {
					int h = item.height;
					if (h > itemsHeight) {
						itemsHeight = h;
					}
				}
			}
		}
		int size = items.size();
		for (int i = 0; i < size; i++) {
			Component item = (Component) items.elementAt(i);
			item.y = contentHeight + itemsHeight - item.height;
		}
		items.removeAllElements();
		parent.cursorX = parent.getContentRight();
		// An empty line still advances by the default font height, plus the 1-pixel gap added
		// below.
		if (itemsHeight == 0) {
			itemsHeight = Font.getDefaultFont().getHeight();
		}
		contentHeight += itemsHeight + 1;
		parent.contentHeight = contentHeight;
	}

	public void paint(Graphics g) {
		if (children == null) {
			return;
		}
		Enumeration e = children.elements();
		while (e.hasMoreElements()) {
			Component item = (Component) e.nextElement();
			item.paint(g);
		}
	}

	public void paintAll(Graphics g) {
		// A highlighted item gets a rectangle one pixel larger on every side in the inherited
		// color, before its children draw theirs.
		if (highlighted) {
			g.setColor(getColor());
			g.fillRect(x - 1, y - 1, width + 2, height + 2);
		}
		if (children != null) {
			for (int i = 0, len = children.size(); i < len; i++) {
				Component child = (Component) children.elementAt(i);
				child.paintAll(g);
			}
		}
	}

	/**
	 * The flag is pushed down to every descendant so the whole subtree highlights together.
	 */
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		if (children != null) {
			for (int i = 0, len = children.size(); i < len; i++) {
				Component child = (Component) children.elementAt(i);
				child.setHighlighted(highlighted);
			}
		}
	}

	/**
	 * Returns false only when the band lies wholly above or below the clip; touching edges count
	 * as visible, so y 10 and height 5 with clipY 15 is drawn.
	 */
	public static boolean isVisible(Graphics g, int y, int height) {
		int clipY = g.getClipY();
		int clipHeight = g.getClipHeight();
		if (y + height < clipY) {
			return false;
		}
		if (clipY + clipHeight < y) {
			return false;
		}
		return true;
	}

}
