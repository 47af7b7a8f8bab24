/*
 * Pop-up choice group that keeps a hidden submit value beside each visible label and reports the
 * selected one as a NamedValue.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

public final class ValueChoiceGroup extends ChoiceGroup implements NamedValue
{
  private final Vector values;
  private final String name;
  
  public ValueChoiceGroup( String name )
  {
    super(null,Choice.POPUP);
    values = new Vector();
    this.name = name;
  }
  
  public final int append( String label, Image imag )
  {
    return appendWithValue( label, imag, label );
  }
  /**
   * Values are appended in the same order as the choices, so their indices match; an item added
   * through append uses its label as its value.
   */
  public final int appendWithValue( String label, Image imag, String value )
  {
    values.addElement(value);
    return super.append(label,imag);
  }
  
  public final String getValue()
  {
    int idx;
    // When nothing is selected, the value is the empty string rather than null.
    if ((idx = getSelectedIndex())==-1)
      return "";
    return values.elementAt(idx).toString();
  }
  public final String getName()
  {
    return name;
  }
}
