package unnamed;

public class l extends Component
{
  public static final Class ownClass;

  public String href, label;

  public l(Component parent, String label, String href)
  {
    super(parent, 35);
    this.label = label;
    this.href = href;
  }

  /**
   * A failed lookup becomes an Error, so class initialization fails instead of leaving ownClass
   * null.
   */
  static
  {
    try
    {
      ownClass = Class.forName("l");
    }
    catch (Exception exception)
    {
      throw new Error(exception.getMessage());
    }
  }
}
