/*
 * Runnable base class: run wraps the overridable execute between the listener's start and end
 * callbacks. Any exception, even one thrown by those callbacks, goes to onError. Set the listener
 * before run is called.
 */
package unnamed;

class Task implements Runnable
{
	protected final Launcher owner;

	public Task(Launcher app)
	{
		owner=app;
	}
	
	public final void run()
	{
		try
		{
			if ( listener!=null )
				listener.onLoadStart();
			execute();
			if ( listener!=null )
				listener.onLoadEnd();
		}
		catch ( Exception e )
		{
			if ( listener!=null )
				listener.onError(e);
		}
	}
	
	protected void execute()
	{
	}
	
	private LoadListener listener;
	public final void setListener(LoadListener listener)
	{
		this.listener = listener;
	}
	
}
