/**
 * Checked exception holding a reason, or another exception's message; its run method does nothing.
 */
public class AppException extends Exception implements Runnable
{
	public AppException( String reason )
	{
		super( reason );
	}
	
	public AppException( Exception e )
	{
		super( e.getMessage() );
                
	}
        public void run()
        {
        }
}
