/*
 * Shows an image loaded on a background thread through run(), from an http URL or a bundled
 * resource, with "/broken.png" as the fallback. run first waits for any earlier loader thread. It
 * resolves the URL against the root Document, loads and stores the image, then clears the
 * document's loading flag and repaints the display. Until an image arrives, paintChildren draws a
 * black placeholder sized by the constructor. setImage resizes the widget to the image plus 2
 * pixels on every side.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageWidget extends Widget implements Runnable {
	public static final int KIND_IMAGE = 46;
	private final String url;
	private Image image;
	public Document document;
	public Browser display;
	public Thread loader;
	/**
	 * Resolves the URL against the root when the root is a Document, then fetches and decodes it.
	 * Any failure returns the broken-image placeholder, or null if that also fails.
	 */
	private final Image loadImage(String url)
	{
		Widget parent = getRoot();
		if (parent != null && parent instanceof Document)
		{
			Document doc = (Document)(parent);
			url = doc.resolveUrl(url);
		}
		try
		{
			byte data[] = Document.fetchBytes(url);
			return Image.createImage(data, 0, data.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				return Image.createImage("/broken.png");
			}
			catch (Exception e2)
			{
			}
		}
		return null;
	}
	public final void run() {
		if (loader != null)
			try {
				// Waiting on the earlier loader makes this load start only after that thread has
				// finished.
				loader.join();
			} catch (InterruptedException e) {
			}
		if (document == null)
			document = (Document)(getRoot());
		if (image == null)
		{
			image = null;
			String newUrl = url;
			if (document != null)
			newUrl = document.resolveUrl(url);
			if (newUrl == null)
				return;
			// http URLs are always fetched, while other paths try the bundled resource first and
			// fetch only when no resource is found.
			if (newUrl.startsWith("http://"))
				setImage(loadImage(newUrl));
			else
			{
				InputStream imageStream = null;
				if ((imageStream = getClass().getResourceAsStream(newUrl)) != null)
				{
					try
					{
						setImage(Image.createImage(imageStream));
					}
					catch (IOException e)
					{
						// A resource that fails to decode shows as broken, like a failed fetch.
						try
						{
							setImage(Image.createImage("/broken.png"));
						}
						catch (IOException e2)
						{
						}
					}
					finally
					{
						try
						{
							imageStream.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				else
					setImage(loadImage(newUrl));
			}
			// Runs whether or not an image was obtained, so the loading flag is cleared even for a
			// null result.
			if (document != null)
				document.setLoading(false);
			if (display != null)
				((Canvas) display).repaint();
		}
	}
	public ImageWidget(Widget parent, String url)
	{
		super(parent, KIND_IMAGE);
		Font image_font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// Placeholder size is the width of four spaces plus 50, by the font height plus 10.
		setWidth(image_font.stringWidth("    ") + 50);
		setHeight(image_font.getHeight() + 10);
		this.url = url;
	}
	public final Font getFont()
	{
		return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}
	public final void paintChildren(Graphics g)
	{
		final int x = getX();
		final int y = getY();
		final int width = getWidth();
		final int height = getHeight();
		if (image == null)
		{
			// Opaque black, drawn one pixel in from the top-left edge.
			g.setColor(0xff << 24 | 0x000000);
			g.fillRect(x+1,y+1,width-1,height-1);
		}
		else
		{
			if (filled)
			{
				g.setColor(getFillColor());
				g.fillRect(x, y, width, height);
			}
			// The 2-pixel inset matches the 4 pixels setImage adds to each dimension. Anchor 0 is
			// treated as top-left.
			g.drawImage(image, x + 2, y + 2, 0);
		}
	}
	public final void setImage(Image image)
	{
		this.image = image;
		if (image != null)
		{
			// For example, a 40x30 image gives a 44x34 widget. A null image leaves the size
			// unchanged.
			setWidth(image.getWidth() + 4);
			setHeight(image.getHeight() + 4);
		}
	}
	public final String getUrl()
	{
		return url;
	}
}
