/*
 * Load listener that adds one command to the launcher once loading ends, and hands any load error
 * to the launcher's error display.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class AddCommandTask implements LoadListener
{
  private final Launcher app;
  private final Command cmd;
  
  public AddCommandTask( Launcher app, Command cmd )
  {
    this.app = app;
    this.cmd = cmd;
  }
  
  public void onLoadStart()
  {
  }
  
  public void onLoadEnd()
  {
    app.addCommand( cmd );
  }
  
  public void onError( Exception e )
  {
    app.showError( e );
  }
  
}
