/*
 * Component that only stores a link's label and href; the static block caches its class object and
 * fails class initialisation if the lookup fails.
 */
package unnamed;

public class LinkItem2 extends Component
{
  public static final Class ownClass;

  public String href, label;

  public LinkItem2(Component parent, String label, String href)
  {
    super(parent, 35);
    this.label = label;
    this.href = href;
  }

  static
  {
    try
    {
      ownClass = Class.forName("unnamed.LinkItem2");
    }
    catch (Exception exception)
    {
      throw new Error(exception.getMessage());
    }
  }
}
