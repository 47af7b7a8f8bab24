/*
 * The select widget of a form: it finds its TextWidget options anew on each call, and Browser sets
 * selectedIndex from a List editor. layout sizes a box to the widest option's text and places it
 * on the current line of the document cursor, wrapping when it would pass the right edge, and
 * registers it for focus. paintChildren draws the box, a down arrow and the selected option's
 * text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The select widget of a form: its options are TextWidget children, and its value is the value of
 * the selected one.
 */
public final class Player3 extends AbstractWidget
{
	private final String name;
	public int selectedIndex = 0;

	private Font font2 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public Player3(Widget parent, String name)
	{
		super(parent, 39);
		this.name = name;
		this.indexed = true;
	}

	/** Keeps the focus fill to itself: its options are never laid out, so they paint no box. */
	public final void setFilled(boolean newFilled)
	{
		filled = newFilled;
	}

	public final String getName()
	{
		return name;
	}

	public final String getValue()
	{
		TextWidget option = getSelected();
		return option == null ? null : option.getText();
	}

	public final Vector getOptions()
	{
		return findChildren(TextWidget.class);
	}

	private TextWidget getSelected()
	{
		Vector options = getOptions();
		// An index outside the options gives null, so getValue is null and Browser.send skips this
		// field.
		if (selectedIndex >= 0 && selectedIndex < options.size())
			return (TextWidget)options.elementAt(selectedIndex);
		return null;
	}

	public final void layout(Document doc)
	{
		int widest = 0;
		Vector options = getOptions();
		for (int i = 0; i < options.size(); i++) {
			StringBuffer text = new StringBuffer();
			((TextWidget)options.elementAt(i)).appendText(text);
			widest = Math.max(widest, font2.stringWidth(text.toString()));
		}
		// The 20 extra pixels leave room for the arrow, drawn from 12 to 4 pixels left of the
		// right edge.
		setWidth(widest + 20);
		setHeight(font2.getHeight() + 2);
		int x = doc.cursorX;
		// A box that would pass the right edge starts a new line.
		if (x + getWidth() > doc.getMaxWidth()) {
			newLine(doc);
			x = doc.cursorX;
		}
		doc.lineItems.addElement(this);
		setX(x);
		doc.cursorX = x + getWidth();
		doc.addIndexed(this);
	}

	public final void paintChildren(Graphics g)
	{
		int x = getX(), y = getY(), w = getWidth() - 2, h = getHeight() - 1;
		if (!isInClip(g, y, h))
			return;
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, w, h);
		// A blue border marks the focused select; grey otherwise.
		g.setColor(filled ? 0x0000FF : 0xA0A0A0);
		g.drawRect(x, y, w, h);
		g.setColor(0);
		g.fillTriangle(x + w - 12, y + h / 2 - 2, x + w - 4, y + h / 2 - 2, x + w - 8, y + h / 2 + 2);
		TextWidget option = getSelected();
		if (option != null) {
			StringBuffer text = new StringBuffer();
			option.appendText(text);
			g.setFont(font2);
			g.drawString(text.toString(), x + 5, y + 1, 0);
		}
	}
}
