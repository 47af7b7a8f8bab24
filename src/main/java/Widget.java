/*
 * Base node of a widget tree with a parent, a kind code, bounds and optional children. Style
 * getters for fill, border, text color, font face and size walk up the parent chain until a
 * subclass override or the root supplies a default. Font style is built from the kinds of
 * ancestors. layout places widgets left to right on a Document cursor and wraps through newLine,
 * which bottom-aligns the finished line. paint draws borders and recurses into children, while
 * static parsers turn strings into MIDP values and throw when unrecognized.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {
	/**
	 * Strips a leading "0x" and then a "#", tries hex, and ORs in an opaque alpha byte. For
	 * example, "#ff8000" gives 0xffff8000. Text that is not hex is matched against 16 color names,
	 * and anything else throws.
	 */
	public static int parseColor(String colorString) throws Exception
	{
		if (colorString == null)
			throw new IllegalArgumentException();
		if (colorString.startsWith("0x"))
			colorString = colorString.substring(2);
		if (colorString.startsWith("#"))
			colorString = colorString.substring(1);
		try
		{
			return 0xff << 24 | Integer.parseInt(colorString,16);
		}
		catch (Exception e)
		{
		}
		if (Document.matchesName(colorString,"Black"))
			return 0xff<<24 | 0x000000;
		else if (Document.matchesName(colorString,"Green"))
			return 0xff<<24 | 0x008000;
		else if (Document.matchesName(colorString,"Silver"))
			return 0xff<<24 | 0xc0c0c0;
		else if (Document.matchesName(colorString,"Lime"))
			return 0xff<<24 | 0x00ff00;
		else if (Document.matchesName(colorString,"Gray"))
			return 0xff<<24 | 0x808080;
		else if (Document.matchesName(colorString,"Olive"))
			return 0xff<<24 | 0x808000;
		else if (Document.matchesName(colorString,"White"))
			return 0xff<<24 | 0xffffff;
		else if (Document.matchesName(colorString,"Maroon"))
			return 0xff<<24 | 0x800000;
		else if (Document.matchesName(colorString,"Yellow"))
			return 0xff<<24 | 0xffff00;
		else if (Document.matchesName(colorString,"Navy"))
			return 0xff<<24 | 0x000080;
		else if (Document.matchesName(colorString,"Red"))
			return 0xff<<24 | 0xff0000;
		else if (Document.matchesName(colorString,"Blue"))
			return 0xff<<24 | 0x0000ff;
		else if (Document.matchesName(colorString,"Purple"))
			return 0xff<<24 | 0x800080;
		else if (Document.matchesName(colorString,"Teal"))
			return 0xff<<24 | 0x008080;
		else if (Document.matchesName(colorString,"Fuchsia"))
			return 0xff<<24 | 0xff00ff;
		else if (Document.matchesName(colorString,"Aqua"))
			return 0xff<<24 | 0x00ffff;
		else
			throw new IllegalArgumentException();
	}
	/**
	 * A null face gives 0. Names other than the two listed throw, so callers such as
	 * FontStyledWidget fall back to the inherited face.
	 */
	public static int parseFace(String face) throws Exception
	{
		if (face == null)
			return 0;
		else if (Document.matchesName(face,"MONOSPACE"))
			return Font.FACE_MONOSPACE;
		else if (Document.matchesName(face,"PROPORTIONAL"))
			return Font.FACE_PROPORTIONAL;
		else
			throw new Exception();
	}
	/**
	 * Only large/3 and small/1 are recognized. Any other value, medium included, throws, so
	 * callers fall back to the inherited size, which is SIZE_MEDIUM at the root.
	 */
	public static int parseSize(String size) throws Exception
	{
		if (size == null)
			return 0;
		else if (Document.matchesName(size,"large") || Document.matchesName(size,"3"))
			return Font.SIZE_LARGE;
		else if (Document.matchesName(size,"small") || Document.matchesName(size,"1"))
			return Font.SIZE_SMALL;
		else
			throw new IllegalArgumentException();	
	}
	private Widget parent;
	private int x, y, height, width;
	public boolean filled;
	private int kind;
	public boolean indexed;
	/**
	 * Stays null until the first addChild, and every traversal checks for that.
	 */
	private Vector children;
	public Font font;
	public Widget(Widget parent, int kind)
	{
		this.parent = parent;
		this.kind = kind;
	}
	/**
	 * A null child is ignored, so the Vector never holds null from this path.
	 */
	public final void addChild(Widget child)
	{
		if (child == null)
			return;
		if (children == null)
			children = new Vector();
		children.addElement(child);
	}
	/**
	 * Largest getHeight() on the line, or 0 for none. newLine uses it as the line height.
	 */
	private static int maxHeight(Vector widgets)
	{
		if (widgets == null)
			return 0;
		int maxHeight = 0;
		int maxSize = widgets.size();
		for (int i = 0; i < maxSize; i++)
		{
			Widget w = (Widget)(widgets.elementAt(i));
			if (w == null)
				continue;
			final int widgetHeight = w.getHeight();
			if (widgetHeight > maxHeight)
				maxHeight = widgetHeight;
		}
		return maxHeight;
	}
	/**
	 * The root returns -1, which as ARGB is opaque white.
	 */
	public int getFillColor()
	{
		if (parent == null)
			return -1;
		return parent.getFillColor();
	}
	public final Vector getChildren()
	{
		return children;
	}
	public final Vector findChildren(Class theClass)
	{
		Vector found = new Vector();
		collectByClass(theClass, found, true);
		return found;
	}
	/**
	 * Depth-first, adding each child before its own descendants. The widget it is called on is
	 * never included.
	 */
	private final void collectByClass(Class theClass, Vector found, boolean recurse)
	{
		if (children == null || found == null || theClass == null)
			return;
		int iterations = children.size();
		for (int i = 0; i < iterations; i++)
		{
			Object child = children.elementAt(i);
			if (child == null)
				continue;
			if (theClass.isInstance(child))
				found.addElement(child);
			if (recurse && child instanceof Widget)
			{
				Widget childWidget = (Widget)child;
				childWidget.collectByClass(theClass, found, recurse);
			}
		}
	}
	public final Vector findChildrenByKind(int kind)
	{
		final Vector found = new Vector();
		collectByKind(kind, found, true);
		return found;
	}
	/**
	 * Children that are not Widgets are skipped along with anything beneath them.
	 */
	private final void collectByKind(int kind, Vector found, boolean recurse)
	{
		if (children == null || found == null)
			return;
		int iterations = children.size();
		for (int i = 0; i < iterations; i++)
		{
			Object child = children.elementAt(i);
			if (child == null)
				continue;
			if (child instanceof Widget)
			{
				Widget childWidget = (Widget)child;
				if (childWidget.getKind() == kind)
					found.addElement(childWidget);
				if (recurse)
					childWidget.collectByKind(kind, found, recurse);
			}
		}
	}
	public int getFontFace()
	{
		if (parent == null)
			return Font.FACE_SYSTEM;
		return parent.getFontFace();
	}
	/**
	 * Cached on first use and never rebuilt, so later style changes do not reach it. If
	 * Font.getFont rejects the combination, the default font is used.
	 */
	public Font getFont()
	{
		if (font == null)
			try
			{
				font = Font.getFont(getFontFace(), getFontStyle(), getFontSize());
			} catch (Exception e)
			{
				font = Font.getDefaultFont();
			}
		return font;
	}
	public final int getHeight()
	{
		return height;
	}
	/**
	 * The root supplies opaque blue.
	 */
	public int getBorderColor()
	{
		if (parent == null)
			return 0xff << 24 | 0x0000ff;
		return parent.getBorderColor();
	}
	public final Widget getParent()
	{
		return parent;
	}
	/**
	 * Starts at the parent, so this widget's own kind is never matched.
	 */
	public final Widget findAncestorOfKind(int theKind)
	{
		if (parent != null)
		{
			if (parent.getKind() == theKind)
				return parent;
			return parent.findAncestorOfKind(theKind);
		}
		return null;
	}
	public final Widget getRoot()
	{
		if (parent == null)
			return this;
		return parent.getRoot();
	}
	public int getFontSize()
	{
		if (parent == null)
			return Font.SIZE_MEDIUM;
		return parent.getFontSize();
	}
	/**
	 * Each style bit is ORed in when an ancestor of the matching kind exists, so the styles
	 * combine.
	 */
	public final int getFontStyle()
	{
		int style = Font.STYLE_PLAIN;
		if (findAncestorOfKind(13) != null)
			style = style | Font.STYLE_BOLD;
		if (findAncestorOfKind(54) != null)
			style = style | Font.STYLE_UNDERLINED;
		if (findAncestorOfKind(55) != null)
			style = style | Font.STYLE_ITALIC;
		return style;
	}
	/**
	 * Collects text in pre-order: a WordLabel's own text comes first, then its children's text.
	 */
	public final void appendText(StringBuffer text)
	{
		if (text == null)
			return;
		if (this instanceof WordLabel)
		{
			final WordLabel word = (WordLabel)this;
			text.append(word.getText());
		}
		if (children == null)
			return;
		for (int i = 0; i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if (child != null && child instanceof Widget)
			{
				Widget widget = (Widget)(child);
				widget.appendText(text);
			}
		}
	}
	public int getTextColor()
	{
		if (parent == null)
			return 0xff << 24 | 0x000000;
		return parent.getTextColor();
	}
	public final int getKind()
	{
		return kind;
	}
	public final int getWidth()
	{
		return width;
	}
	public final int getX()
	{
		return x;
	}
	public final int getY()
	{
		return y;
	}
	public final boolean isFilled()
	{
		return filled;
	}
	/**
	 * After placing the widget, the cursor advances by its width. y is set only later, when
	 * newLine closes the line.
	 */
	public void layout(Document layout)
	{
		int widgetX = layout.cursorX;
		// Wraps when getWidth would pass the max width. Kind 8 always starts a new line.
		if (widgetX + getWidth() > layout.getMaxWidth() || kind == 8)
		{
			newLine(layout);
			widgetX = layout.cursorX;
		}
		Vector lineItems = layout.lineItems;
		lineItems.addElement(this);
		setX(widgetX);
		layout.cursorX = (widgetX + getWidth());
		if (indexed)
			layout.addIndexed(this);
		layoutChildren(layout);
	}
	public final void layoutChildren(Document layout)
	{
		if (children != null)
		{
			int iterations = children.size();
			for (int i = 0; i < iterations; i++)
			{
				// The cast holds because addChild accepts only Widgets.
				Widget child = (Widget)(children.elementAt(i));
				child.layout(layout);
			}
		}
	}
	/**
	 * Bottom-aligns the line: each item gets y = topY + lineHeight - height. For example, topY 50,
	 * line height 20 and an item 12 tall give y 58. An empty line advances by the default font
	 * height, and every line adds 1 pixel of spacing.
	 */
	public final void newLine(Document layout)
	{
		final int topY = layout.cursorY;
		final Vector lineItems = layout.lineItems;
		int lineHeight = maxHeight(lineItems);
		int itemCount = lineItems.size();
		for (int i = 0; i < itemCount; i++)
		{
			Widget w = (Widget)(lineItems.elementAt(i));
			w.setY(topY + lineHeight - w.getHeight());
		}
		lineItems.removeAllElements();
		layout.cursorX = layout.getLeftMargin();
		if (lineHeight == 0)
			lineHeight = Font.getDefaultFont().getHeight();
		layout.cursorY = (topY + lineHeight + 1);
	}
	/**
	 * Only recurses here, drawing nothing itself; subclasses such as ImageWidget draw their own
	 * content.
	 */
	public void paintChildren(Graphics g)
	{
		if (children == null)
			return;
		for (Enumeration e = children.elements(); e.hasMoreElements();)
		{
			Widget child = (Widget)(e.nextElement());
			child.paintChildren(g);
		}
	}
	/**
	 * When filled, a rectangle one pixel larger on every side is painted in the border color
	 * before the children.
	 */
	public void paint(Graphics g)
	{
		if (filled)
		{
			g.setColor(getBorderColor());
			g.fillRect(getX()-1, getY()-1, getWidth()+2, getHeight()+2);
		}
		if (children == null)
			return;
		final int size = children.size();
		for (int i = 0; i < size; i++)
		{
			Widget w = (Widget)(children.elementAt(i));
			w.paint(g);
		}
	}
	public final void setHeight(int newHeight)
	{
		height = newHeight;
	}
	/**
	 * Propagates to every descendant.
	 */
	public void setFilled(boolean newFilled)
	{
		filled = newFilled;
		if (children == null)
			return;
		for (int i = 0; i < children.size(); i++)
		{
			Widget widget = (Widget)(children.elementAt(i));
			widget.setFilled(newFilled);
		}
	}
	public final void setWidth(int newWidth)
	{
		width = newWidth;
	}
	public final void setX(int newX)
	{
		x = newX;
	}
	public final void setY(int newY)
	{
		y = newY;
	}
	/**
	 * Returns false only when the span ends before clipY or starts after clipY + clipHeight, so
	 * touching an edge counts as inside. For example, with a clip of 0 to 100, y 95 and height 10
	 * give true.
	 */
	public static boolean isInClip(Graphics g, int y, int height)
	{
		int clipY = g.getClipY();
		int clipHeight = g.getClipHeight();
		boolean startsBelow = y + height < clipY;
		if (startsBelow)
			return false;
		boolean startsAbove = clipY + clipHeight < y;
		if (startsAbove)
			return false;
		return true;
	}
}
