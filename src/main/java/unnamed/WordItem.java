package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WordItem extends Component
{
  public final String text;
  private final LinkItem cell;

  private WordItem(Component parent, String str)
  {
    super(parent, -1);
    text = str;
    // Inside a LinkItem, the font is built from the style values instead of getFont().
    cell = (LinkItem) findAncestorOfClass(LinkItem.selfClass);
    Font gg;
    if (cell == null)
    {
      gg = getFont();
      width = gg.stringWidth(text);
    }
    else
    {
      int c = getFontSize();
      int r = getFontStyle();
      gg = Font.getFont(getFontFace(), r, c);
      width = gg.stringWidth(text);
    }
    // 4 extra pixels give the 2-pixel margin used by drawString at y+2.
    height = gg.getHeight() + 4;
  }

  /**
   * Splits on single spaces and gives each word a trailing space. "a  b" yields "a ", " ", "b ".
   * Empty input yields one " " item, and null input or doc adds nothing.
   */
  public final static void splitWords(String input, Component doc)
  {
    if (input == null || doc == null)
      return;
    int q;
    int p = 0;
    input = input.trim();
    while ((q = input.indexOf(" ", p)) >= 0)
    {
      String word = input.substring(p, q).trim() + " ";
      doc.addChild(new WordItem(doc, word));
      p = q+1;
    }
    String word = input.substring(p).trim() + " ";
    doc.addChild(new WordItem(doc, word));
  }

  public final void paint(Graphics g)
  {
  	if (text==null)
  		return;
		
		int x=this.x;
		int y=this.y;
		int w=this.width;
		int h=this.height;
		
		// check out if it is visible
		if ( !Component.isVisible( g, y, h ) )
  		return;

    int color;
    Font gg;
    if (cell == null)
    {
      gg = getFont();
      color = getTextColor();
    }
    else
    {
      int c = getFontSize();
      int r = getFontStyle();
      int s = getFontFace();
      color = getColor();
      // The highlight fill follows the enclosing link's state, not this word's own state.
      if (cell.highlighted)
      {
        g.setColor(getFillColor());
        g.fillRect(x, y, w, h);
      }
      gg = Font.getFont(s, r, c);
    }
    g.setFont(gg);
    g.setColor(color);
    g.drawString(text, x, y+2, 0);
  }
}
