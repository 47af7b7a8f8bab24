/**
 * Widget of kind 28 holding a URL, a target and a type code taken from the URL scheme: 2 for tel:,
 * 1 for mailto: or emailto:, 3 for javascript:, 0 for anything else, and -1 when there is no URL.
 */
public final class Link extends Widget
{
	private int type;
	private String url;
	private String target;
	
	public final int getType()
	{
		return this.type;
	}
	public final String getUrl()
	{
		return this.url;
	}
	
	public final String getTarget()
	{
		return this.target;
	}

	public Link( Widget parent )
	{
		super( parent, 28 );
		
		this.type = -1;
		this.indexed = true;
	}
	
	public final void setUrl( String url )
	{
		if( url == null )
		{
			this.url = null;
			this.type = -1;
			return;
		}
		String url2 = url.trim();
		
		if( url2.startsWith( "tel:" ) )
			this.type = 2;
		else if( url2.startsWith( "emailto:" ) )
			this.type = 1;
		else if( url2.startsWith( "mailto:" ) )
			this.type = 1;
		else if( url2.startsWith( "javascript:" ) )
			this.type = 3;
		else
			this.type = 0;
		// Only the scheme test uses the trimmed copy, so the untrimmed string is stored, and
		// getUrlPath returns any trailing spaces.
		this.url = url;
	}
	
	/**
	 * Returns the part of the url after the first ':',
	 * or null if the url has no ':'.
	 */
	public final String getUrlPath()
	{
		if( this.url == null )
			return null;
		int idx = this.url.indexOf( ':' );
		if( idx == -1 )
			return null;
		return this.url.substring( idx + 1 );
	}

	public final void setTarget( String target )
	{
		this.target = target;
	}
}
