/*
 * Command subclass that carries the link data a listener needs when the command fires: a URI, a
 * target name and a tag. Both public constructors delegate to one private constructor. The shorter
 * constructor leaves the tag and the target null, and its argument order differs: URI and title
 * come first, then type and priority.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class LinkCommand extends Command
{
  private final String uri;
  private final String target;
	private final String tag;
	private final Runnable runnable;
  
	private LinkCommand(String tag, int commandType, int priority, String uri, String target, String title, Runnable callback)
	{
	  super(title, commandType, priority);
		this.tag = tag;
		this.uri=uri;
		this.target=target;
    this.runnable=null;
	}
	public LinkCommand(String tag, int commandType, int priority, String uri, String target, String title)
	{
	  this(tag, commandType, priority, uri, target, title, null);
	}
	public LinkCommand(String uri, String title, int commandType, int priority)
	{
	  this(null, commandType, priority, uri, null, title, null);
	}

	public String getTag()
	{
		return tag;
	}
	public String getTarget()
	{
		return target;
	}
	public String getUri()
	{
		return uri;
	}
	public Runnable getRunnable()
	{
		return runnable;
	}
}
