/*
 * Component for one word of text, created by splitWords, which breaks a string at spaces and adds
 * each word, with a trailing space, as a child of the given component. Each word checks once for
 * an enclosing link. Words inside a link use the component's face, style and size, take getColor
 * instead of getTextColor, and paint a fill behind themselves while that link is highlighted.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WordItem extends Component
{
  public final String text;
  private final LinkItem parentLink;

  /**
   * Width and height are measured once here with the same font that paint uses; the 4 extra pixels
   * of height match the 2-pixel offset in paint.
   */
  private WordItem(Component parent, String str)
  {
    super(parent, -1);
    text = str;
    parentLink = (LinkItem) findAncestorOfClass(LinkItem.selfClass);
    Font font;
    if (parentLink == null)
    {
      font = getFont();
      width = font.stringWidth(text);
    }
    else
    {
      int fontSize = getFontSize();
      int fontStyle = getFontStyle();
      font = Font.getFont(getFontFace(), fontStyle, fontSize);
      width = font.stringWidth(text);
    }
    height = font.getHeight() + 4;
  }

  public final static void splitWords(String input, Component doc)
  {
    if (input == null || doc == null)
      return;
    int q;
    int p = 0;
    input = input.trim();
    // Consecutive spaces yield words that are a lone space: "a  b" gives "a ", " " and "b ".
    while ((q = input.indexOf(" ", p)) >= 0)
    {
      String word = input.substring(p, q).trim() + " ";
      doc.addChild(new WordItem(doc, word));
      p = q+1;
    }
    // The last word is added even when the input is empty, which gives a single word made of one
    // space.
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
    Font font;
    if (parentLink == null)
    {
      font = getFont();
      color = getTextColor();
    }
    else
    {
      int fontSize = getFontSize();
      int fontStyle = getFontStyle();
      int fontFace = getFontFace();
      color = getColor();
      // The highlight follows the enclosing link, so all the words of one link light up together.
      if (parentLink.highlighted)
      {
        g.setColor(getFillColor());
        g.fillRect(x, y, w, h);
      }
      font = Font.getFont(fontFace, fontStyle, fontSize);
    }
    g.setFont(font);
    g.setColor(color);
    g.drawString(text, x, y+2, 0);
  }
}
