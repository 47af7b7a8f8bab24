/*
 * A form input with no drawing of its own that only holds a name and a value, read back through
 * getName and getValue.
 */
package unnamed;

public final class HiddenInput extends ActionItem
{
	public String name;
	public String value;

	public final String getName ()
	{
		return name;
	}

	public final String getValue ()
	{
		return value;
	}

	public HiddenInput (Component parent)
	{
		super(parent, 36);
	}
}
