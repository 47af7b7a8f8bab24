/*
 * Closes a connection, an output stream and an input stream in order through Launcher, on a
 * separate thread; fields are read when it runs.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

final class StreamCloserThread extends Thread {
	HttpConnection connection;
	OutputStream outputStream;
	InputStream inputStream;

	public void run() {
		Launcher.closeConnection(connection);
		Launcher.closeOutput(outputStream);
		Launcher.closeStream(inputStream);
	}
}
