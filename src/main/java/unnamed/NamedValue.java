package unnamed;

/**
 * A form value with the name it is sent under.
 */
public interface NamedValue
{
  public String getName();
  public String getValue();
}
