/**
 * Widget of kind 8 whose setFilled always passes false to the superclass.
 */
public final class Spacer extends Widget
{
	public Spacer( Widget parent )
	{
		super( parent, 8 );	
	}

	@Override
	public final void setFilled( boolean filled )
	{
		super.setFilled( false );
	}
}
