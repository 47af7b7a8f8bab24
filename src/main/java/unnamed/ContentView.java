package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * A screen that shows a response: its headers, its type, its length and its body.
 */
interface ContentView
{
	void loadContent(Hashtable headers, String mimeType, long length, InputStream content);

	void onShown();

	void onHidden();
}
