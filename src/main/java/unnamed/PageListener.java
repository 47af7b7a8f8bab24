/*
 * Callback interface for page progress; of its methods, only onLoad, which receives a string and a
 * Hashtable, may throw IOException.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public interface PageListener
{
  public abstract void onLink(String s);
  public abstract void onBegin();
  public abstract void onFinish();
  public abstract void onLoad(String s, Hashtable hashtable) throws IOException;
  public abstract void onMessage(String s);
}
