/*
 * Full-screen canvas that shows one image centred on black, with an optional title bar and a
 * numbered pop-up menu of link commands. loadContent reads up to ten link definitions from the
 * item table, adds them in priority order through addCommand, then decodes the image from the
 * stream. Key presses move a selection, open or close the menu, or fire a command. executeCommand
 * passes the chosen command to the listener registered through setCommandListener. paint draws
 * everything from the shared title, image, commands, menuOpen and selectedIndex fields.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BrowserCanvas extends Canvas implements ContentView
{
	private String title;
	/**
	 * While true, paint draws the command list and commands can be fired; while false, only a Menu
	 * tab is drawn at the bottom.
	 */
	private boolean menuOpen;
	private Image image;
  private Vector commands;
	/**
	 * Copy of the listener passed to setCommandListener, which executeCommand calls directly.
	 */
	private CommandListener commandListener;
	/**
	 * Index into commands of the highlighted menu entry; the UP and DOWN keys keep it within the
	 * list.
	 */
	private int selectedIndex;
	
	public BrowserCanvas( Launcher app )
	{
		commands=new Vector();
    // Full-screen mode takes the whole display, so the canvas draws its own title bar and menu.
    setFullScreenMode( true );
	}
  
  /**
   * Keeps commands sorted by ascending priority: a new command goes before the first one with a
   * strictly higher priority, so equal priorities keep insertion order. For example, adding
   * priority 2 to [1, 3] gives [1, 2, 3], and adding another 1 places it after the existing 1.
   * Commands that are not LinkCommands are ignored, because the list is cast back to LinkCommand
   * on every use.
   */
  public final void addCommand( Command c )
  {
    if ( c instanceof LinkCommand )
		{
      LinkCommand lc = (LinkCommand)c;
			for ( int i =0;i<commands.size();++i )
      {
        LinkCommand comp = (LinkCommand)commands.elementAt(i);
				if ( comp.getPriority()>lc.getPriority() )
				{
					commands.insertElementAt( lc, i );
					return;
				}
      }
      commands.addElement(lc);
		}
  }
	
	private void executeCommand( int index )
	{
		// A command fires only while the menu is open, a listener is set and the index is in
		// range; afterwards the menu closes and the canvas repaints.
		if ( menuOpen && commandListener!=null
				&& index>=0 && index<commands.size() )
		{
			LinkCommand c = (LinkCommand)commands.elementAt(index);
			commandListener.commandAction( c, this );
			menuOpen = false;
			this.repaint();
		}
	}
  
  public final void loadContent( Hashtable items, String mimeType, long len, InputStream inputStream )
  {
    // Only image MIME types are handled; other content leaves the canvas unchanged.
    if (mimeType.startsWith("image"))
    {
      // Links are read from the keys Text0/Uri0 up to Text9/Uri9, and reading stops at the first
      // index that lacks either a label or a URI, so a gap ends the list.
      for ( int i =0;i<10;++i )
      {
        String label = (String)items.get("Text"+i);
        String target = (String)items.get("Uri"+i);
        if ( label==null || target==null )
          break;
        int type = Launcher.parseInt((String)items.get("Type"+i),-1);
        // Any type outside the range 1 to Command.ITEM, including the default of -1, becomes
        // Command.ITEM.
        if ( type<=0||type>Command.ITEM)
          type = Command.ITEM;
        // The arguments are: no tag, the type, the priority (default 0), Uri as the URI, Target as
        // the target, and Text as the label.
        addCommand( new LinkCommand( 
          null,
          type,
          Launcher.parseInt((String)items.get("Priority"+i),0),
          target,
          (String)items.get("Target"+i),
          label
        ));
      }
      setTitle((String)items.get("Title"));
      try
      {
        // A decoding failure is swallowed and the image field keeps its previous value, so paint
        // may show only the bars.
        image = Image.createImage( inputStream );
      }
      catch( Exception e )
      {        
      }
    }
  }
  
  public final void onShown(){}
  public final void onHidden(){}

	/**
	 * With the menu open, keys 1 to 9 fire the entry with that number directly; for example, key 3
	 * fires the third command. A number beyond the list falls through. Game actions are checked
	 * first, so digits that the device maps to UP, DOWN or FIRE act as those actions. Other digits
	 * are swallowed, and any remaining key toggles the menu.
	 */
	protected void keyPressed(int key)
	{
		if (menuOpen)
		{
			if ( key>=KEY_NUM1 && key<=KEY_NUM9 )
			{
				int i = key-KEY_NUM1;
				if ( i>=0 && i<commands.size() )
				{
					executeCommand(i);
					return;
				}
			}
		}
    switch ( getGameAction(key) )
    {
			case UP:
				selectedIndex--;
				if (selectedIndex<0)
					selectedIndex=0;
				repaint();
				return;
			case DOWN:
				selectedIndex++;
				// With an empty list this sets selectedIndex to -1, which the range check in
				// executeCommand then rejects.
				if (selectedIndex>=commands.size())
					selectedIndex=commands.size()-1;
				repaint();
				return;
			case FIRE:
				// FIRE has an effect only while the menu is open, because executeCommand checks
				// menuOpen.
				executeCommand(selectedIndex);
				return;
			case LEFT:
			case RIGHT:
				return;
    }
    // Digits that reach this point, with the menu closed or a number beyond the list, are
    // swallowed so that they do not toggle the menu.
    switch ( key )
    {
      case '0':
      case '1':
      case '2':
      case '3':
			case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
        return;
    }
		// Every other key toggles the menu, so the same key both opens and closes it.
		menuOpen=!menuOpen;
		repaint();
	}	

  /**
   * Draws in layers: a black background, the centred image, a title bar across the top, then
   * either the menu list anchored to the bottom edge or the closed Menu tab.
   */
  protected final void paint( Graphics g )
  {
  	int w = getWidth();
  	int h = getHeight();
  	Font f = g.getFont();
  	// Bar height is the font height plus 3 pixels of padding above and below the text.
  	int barSize = f.getHeight()+6;

  	g.setColor(0);
  	g.fillRect(0,0,w,h); 
 
 	  if (image!=null)
  	{
  	  // Centring uses integer halves; an image larger than the screen gets negative offsets and is
  	  // cropped on both sides.
  	  g.drawImage(image,
  	    (w-image.getWidth())/2,
  	    (h-image.getHeight())/2,
  	    Graphics.TOP|Graphics.LEFT
  	  );
  	}
 
  	if ( title!=null )
  	{
  	  g.setColor( 0x333333 );
  	  g.fillRect(0,0,w,barSize);
  	  int titleWidth = f.stringWidth(title);
  	  g.setColor( 0xFFFFFF );
  	  g.drawString( title, (w-titleWidth)/2, 3, Graphics.TOP|Graphics.LEFT );
  	}
 
    if ( menuOpen )
    {
      // A first pass finds the widest numbered label so that every row shares one width.
      int maxWidth = 0;
      int itemHeight = f.getHeight()+6;
      for ( int i =0;i<commands.size();++i )
      {
        LinkCommand c = (LinkCommand)commands.elementAt(i);
        int cw;
        if ((cw=f.stringWidth((i+1)+".  "+c.getLabel()))>maxWidth)
          maxWidth=cw;
      }
      // Rows stack upward from the bottom edge: with 3 commands, an item height of 20 and a
      // 320-pixel screen, the first row starts at y=260.
      int y= h-( commands.size()*itemHeight );
      for ( int i =0;i<commands.size();++i )
      {
        LinkCommand c = (LinkCommand)commands.elementAt(i);
        // Labels are numbered from 1 to match the 1 to 9 shortcut keys.
        String label = (i+1)+".  "+c.getLabel();
        // draw background
        if ( selectedIndex==i )
          g.setColor(0xDDDDDD);
        else
          g.setColor(0xFFFFFF);
        // Each row is 10 pixels wider than the widest label, which leaves 5 pixels of margin on
        // each side because text starts at x=5.
        g.fillRect(0,y,maxWidth+10, itemHeight);
        if ( selectedIndex==i )
          g.setColor(0xFF0000);
        else
          g.setColor(0x888888);
        g.drawRect(0,y,maxWidth+10, itemHeight-1);
        if ( selectedIndex==i )
          g.setColor(0xFF000000);
        else
          g.setColor(0x000000);
        g.drawString(label,5,y+3, Graphics.TOP|Graphics.LEFT);
        
        y+=itemHeight;
      }
    }
    else
    {
    	// The bottom bar is cleared to black, then a grey tab 10 pixels wider than the word Menu
    	// is drawn with a 20-pixel triangle on its right.
    	g.setColor(0);
    	g.fillRect(0,h-barSize,w,barSize); 
      int menuWidth = f.stringWidth("Menu");
    	g.setColor(0x333333);
    	g.fillRect(0,h-barSize,menuWidth+10,barSize); 
    	g.fillTriangle(menuWidth+10,h-barSize,menuWidth+10,h,menuWidth+30,h); 
    	g.setColor(0xFFFFFF);
    	g.drawString("Menu",5,h-barSize+3,Graphics.TOP|Graphics.LEFT); 
    }
  }
  public void setCommandListener( CommandListener cl )
  {
  	// The listener is also kept in a field, because executeCommand calls it directly.
  	super.setCommandListener(cl);
  	commandListener=cl;
  }
  public final void setTitle( String title )
  {
  	this.title=title;
    // The title is painted by the canvas itself; the Displayable title is cleared so that the
    // platform shows none.
    super.setTitle(null);
  }
}
