/*
 * Component that stores string attributes in a table created only on the first set, so items
 * without attributes allocate no table.
 */
package unnamed;

import java.util.Hashtable;

public class AttributeItem extends Component
{
  public static final Class ownClass;
  private Hashtable attributes;

  public AttributeItem(Component parent, int subTypeId)
  {
    super(parent, subTypeId);
    attributes = null;
  }

  /**
   * Returns null both when no attribute was ever set and when the key is absent; stored values
   * come back through toString.
   */
  public final String getAttribute(String key)
  {
    if (attributes == null)
      return null;
    Object result;
    if ((result = attributes.get(key)) == null)
      return null;
    return result.toString();
  }

  public final void setAttribute(String key, String value)
  {
    // A null value is dropped rather than stored, because Hashtable rejects null values, so
    // passing null never clears an existing attribute.
    if (value == null)
      return;
    if (attributes == null)
    {
      attributes = new Hashtable(5);
    }
    attributes.put(key, value);
  }

  /**
   * The class object is looked up once at load time; a failed lookup becomes an Error, so the
   * class cannot initialise.
   */
  static
  {
    try
    {
      ownClass = Class.forName("unnamed.AttributeItem");
    }
    catch (Exception exception)
    {
      throw new Error(exception.getMessage());
    }
  }
}
