/*
 * Widget that stores string settings in a Hashtable created on the first put. get returns null
 * before any put, or for an unknown name. put ignores a null name or value.
 */
import java.util.Hashtable;

public final class Settings extends Widget
{
	private Hashtable values = null;

	public Settings( Widget parent, int type )
	{
		super( parent, type );
	}

	public final String get( String name )
	{
		if( this.values == null )
			return null;
		
		Object value;

		if( (value = this.values.get( name )) == null )
			return null;
		
		return value.toString();
	}

	public final void put( String name, String value )
	{
		// Sanity check
		if( name == null || value == null )
		{
			return;
		}

		if( this.values == null )
			this.values = new Hashtable(5);
		
		this.values.put( name, value );
	}
}
