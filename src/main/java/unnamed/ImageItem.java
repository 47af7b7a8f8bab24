/*
 * Component that shows an image loaded in the background, with a placeholder box until the image
 * arrives. run waits for an optional loader thread and resolves the URL against the owning page.
 * It then loads http URLs over the network and other URLs as application resources, and falls back
 * to a network fetch when no such resource exists. Failures show the bundled /broken.png picture.
 * setImage resizes the component to the image plus a 2-pixel border, after which run marks the
 * page for layout and repaints the canvas.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends Component implements Runnable
{
  public static final Class ownClass;
  public final String url;
  private Image image;
  public GameCanvas2 canvas;
  public HtmlPage document;
  /**
   * When this is set, run joins this thread before loading anything.
   */
  public Thread loader;

  public ImageItem(Component parent, String url)
  {
    super(parent, 46);
    Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    int w = f.stringWidth("    ");

    // This placeholder size is used until setImage replaces it with the image size.
    width = w + 50;
    height = f.getHeight() + 10;

    this.url = url;
  }

  /**
   * Resolves the URL against the root page when the root is one, then decodes the fetched bytes.
   * Any failure, including a failed fetch, yields the broken picture instead, or null if that
   * picture also fails to load.
   */
  private Image loadImage(String url)
  {
    Image image = null;
    Component parent;
    if ((parent = getRoot()) != null
      && parent instanceof HtmlPage)
    {
      HtmlPage doc = (HtmlPage)parent;
      url = doc.resolveUrl(url);
    }
    try
    {
      byte[] imageData = HtmlPage.fetchBytes(url);
      image = Image.createImage(imageData, 0, imageData.length);
    }
    catch (Exception e)
    {
      try
      {
        image = Image.createImage("/broken.png");
      }
      catch (Exception ee)
      {
      }
    }
    return image;
  }

  public void run()
  {
    if (loader != null)
    {
      try
      {
        // An interrupt while joining is ignored and loading goes ahead.
        loader.join();
      }
      catch (InterruptedException e)
      {
      }
    }
    if (document == null)
      document = (HtmlPage) getRoot();
    // The image loads only once; a later run finds it already set and does nothing.
    if (image == null)
    {
      image = null;
      String url = this.url;
      if (document != null)
        url = document.resolveUrl(this.url);
      // A null resolved URL stops loading and leaves the placeholder in place.
      if (url == null)
        return;
      if (url.startsWith("http://"))
        setImage(loadImage(url));
      else
      {
        // URLs that do not start with http are first tried as class-path resources.
        InputStream resource = getClass().getResourceAsStream(url);
        if (resource != null)
        {
          try
          {
            setImage(Image.createImage(resource));
          }
          catch (IOException e)
          {
            // A resource that fails to decode shows as broken, like a failed fetch.
            try
            {
              setImage(Image.createImage("/broken.png"));
            }
            catch (IOException ee)
            {
            }
          }
          finally
          {
            try
            {
              resource.close();
            }
            catch (IOException e)
            {
            }
          }
        }
        else
        {
          // When no such resource exists, the URL goes to the network fetch instead.
          setImage(loadImage(url));
        }
      }
      if (document != null)
        document.laidOut = false;
      if (canvas != null)
        canvas.repaint();
    }
  }

  public final Font getFont()
  {
    return Font.getFont(32, 1, 8);
  }

  public final void paint(Graphics g)
  {
    int x = this.x;
    int y = this.y;
    int w = this.width;
    int h = this.height;
    // Without an image, only a black box inset by one pixel is drawn, and highlighting is not
    // shown.
    if (image == null)
    {
      g.setColor(0x000000);
      g.fillRect(x + 1, y + 1, w - 1, h - 1);
      return;
    }
    if (highlighted)
    {
      g.setColor(getFillColor());
      g.fillRect(x, y, w, h);
    }
    // The image sits 2 pixels in from each edge, which matches the 4 pixels that setImage adds to
    // each dimension.
    g.drawImage(image, x + 2, y + 2, 0);
  }

  public final void setImage(Image image)
  {
    this.image = image;
    // A null image keeps the previous size.
    if (image != null)
    {
      width = image.getWidth() + 4;
      height = image.getHeight() + 4;
    }
  }

  static
  {
    try
    {
      ownClass = Class.forName("unnamed.ImageItem");
    }
    catch (Exception exception)
    {
      throw new Error(exception.getMessage());
    }
  }
}
