/*
 * Full-width, one-line-tall component that refuses highlighting, because setHighlighted always
 * passes false.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class WideItem extends Component
{
  public WideItem( Component parent)
  {
    super(parent,8);
    width = 9999;
    height = Font.getDefaultFont().getHeight();
  }
  public void setHighlighted( boolean highlighted )
  {
    super.setHighlighted(false);
  }
}
