/*
 * Runnable that configures an already opened HTTP connection and reads its response code on a
 * separate thread, while getResponseCode blocks the caller until that thread signals. The caller
 * sets the screen, url, body, connection and method fields before calling getResponseCode. run
 * stores either the response code or the exception, then sets done and notifies under the object
 * lock.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

final class HttpRequest implements Runnable
{
  Launcher screen;
  String url;
  String body;
  private int responseCode;
  

  OutputStream output = null;
  HttpConnection connection = null;
  int mode;
  String method;

  private boolean done = false;
  private Exception error;

  // runs the request on a worker thread and waits until it has finished
  public final int getResponseCode() throws Exception
  {
    synchronized ( this )
    {
      try
      {
        new Thread(this).start();
        // The worker is started while this thread holds the lock, so the worker's final
        // synchronized block cannot notify before wait releases the lock.
        wait(0);
      }
      catch ( Exception ignored ) {}
    }
    // If the wait ends without done being set, the request is reported as a timeout.
    if ( done )
    {
      if ( error!=null )
        throw error;
      return responseCode;
    }
    throw new IOException("TIMEOUT");
  }
  
  public final void run()
  {
    try
    {
      screen.setTitle(UiStrings.sendingText);
      connection.setRequestMethod( method );
      StringBuffer headerBuffer = new StringBuffer();
      Launcher.encodeUrl( url, headerBuffer );
      // The target URL is passed, encoded, in a Url request header.
      connection.setRequestProperty( "Url", headerBuffer.toString() );
      connection.setRequestProperty( "X-Hovr-User-Agent", "HovrBrowserV3.3" );
      String device = Launcher.getMidlet( screen).
        getAppProperty("Device");
      // A Device application property, when present, replaces the fixed user-agent value set just
      // above.
      if (device!=null)
        connection.setRequestProperty( "X-Hovr-User-Agent",
          device);
      if (Launcher.getContentTypeHack( screen)!=null)
        connection.setRequestProperty("Content-Type-Hack", 
          Launcher.getContentTypeHack( screen));
      // A body turns the request into a form-encoded upload; the body is written as bytes in the
      // platform's default charset.
      if ( body!=null )
      {
        connection.setRequestProperty("Content-Type",
          "application/x-www-form-urlencoded");
        output = connection.openOutputStream();
        output.write( body.getBytes() );
      }
      // Reading the response code is what sends the request and waits for the reply.
      responseCode = connection.getResponseCode();
    }
    catch ( Exception e )
    {
      error = e;
    }
    synchronized ( this )
    {
      try
      {
        done = true;
        notifyAll();
      }
      catch ( Exception ignored ) {}
    }
  }
}
