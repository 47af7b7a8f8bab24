package unnamed;

public final class HiddenInput extends ActionItem
{
	public String name;
	public String value;

	public final String getTitle ()
	{
		return name;
	}

	public final String getLabel ()
	{
		return value;
	}

	public HiddenInput (Component parent)
	{
		super(parent, 36);
	}
}
