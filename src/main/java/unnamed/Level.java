package unnamed;

import java.io.InputStream;

/**
 * Receives the answer to a request that Launcher.fetchResource made.
 */
interface Level
{
	void onResponse(int code, String statusText, String mimeType, InputStream content);
}
