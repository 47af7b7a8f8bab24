/*
 * Task whose execute asks the launcher to fetch a URL, with an optional POST body, passing itself
 * as the callback. onResponse forwards the code, status, MIME type and content to the launcher.
 */
package unnamed;

import java.io.InputStream;

final class ResourceTask extends Task implements Level
{
  private final String url;
	private final String postBody;
	
	public ResourceTask( Launcher app, String url, String postBody )
	{
	  super(app);
		this.url=url;
    this.postBody = postBody;
	}	
    
  protected void execute()
  {
  	Launcher.fetchResource(owner, this, url, postBody);
  }

	public void onResponse(int code, String statusText, String mimeType, InputStream content)
	{
	  owner.handleResponse(code, statusText, mimeType, content);
	}
}
