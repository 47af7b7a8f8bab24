/*
 * Immutable name-and-value pair implementing NamedValue; neither part is checked, so either may be
 * null.
 */
package unnamed;

public final class NameValuePair implements NamedValue
{
  private final String name,value;
  
  public NameValuePair( String name, String value )
  {
    this.name = name;
    this.value = value;
  }
  
  public final String getName()
  {
    return name;
  }
  public final String getValue()
  {
    return value;
  }
}
