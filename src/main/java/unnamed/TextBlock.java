/*
 * Holds a block of words under a parent item and paints it as one black string only when it has
 * children, lies inside the clip and its parent is a SelectItem.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextBlock extends Component {

	public static final Class selfClass;
	static {
		try {
			selfClass = Class.forName("unnamed.TextBlock");
		} catch (Exception ex) {
			throw new Error(ex.getMessage());
		}
	}
	public String text;

	public TextBlock(Component parent) {
		super(parent, 38);
	}

	public final void paint(Graphics g) {
		if (children == null) {
			return;
		}
		int x = this.x;
		int y = this.y;
		if (!isVisible(g, y, height)) {
			return;
		}
		g.setColor(0, 0, 0);
		if (parent instanceof SelectItem) {
			StringBuffer sb = new StringBuffer();
			appendText(sb);
			String text = sb.toString();
			g.drawString(text, x, y, 0);
		}
	}


}
