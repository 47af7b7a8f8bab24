/*
 * Widget that holds a text string and paints in black at its own position. It draws only when it
 * has children, its vertical span lies in the clip and its parent is a Player3; the drawn string
 * is built by appendText.
 */
import javax.microedition.lcdui.Graphics;

public final class TextWidget extends Widget {

    private String text;

    public final String getText() {
        return this.text;
    }

    public final void setText(String t) {
        text = t;
    }

    public TextWidget(Widget parent) {
        super(parent, 38);
    }

    public final void paintChildren(Graphics gr) {
        if (getChildren() == null)
            return;
        int x = getX();        
        int y = getY();
        if (!isInClip(gr, y, getHeight()))
            return;
        gr.setColor(0, 0, 0);
        if (getParent() instanceof Player3) {
            StringBuffer sb = new StringBuffer();
            appendText(sb);
            gr.drawString(sb.toString(), x, y, 0);
        }
    }

}
