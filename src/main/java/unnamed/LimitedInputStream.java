/*
 * Wraps a stream and reports end of stream once length bytes have passed through read or skip.
 * Only bytes the source actually returned are counted, and getPosition gives that count.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends InputStream
{
	private final InputStream source;
	private final int length;

	private int bytesRead;

	public LimitedInputStream (InputStream in, long length)
	{
		source = in;
		// A length above the int range is truncated by this cast.
		this.length = (int)length;
	}

	public final int read () throws IOException
	{
		if (bytesRead >= length) {
			return -1;
		}
		int c = source.read();
		if (c >= 0) {
			bytesRead ++;
		}
		return c;
	}

	public final int read (byte[] buff, int ofs, int len) throws IOException
	{
		if (bytesRead >= length) {
			return -1;
		}
		// A read that would reach the limit is cut to the bytes left: with length 100, bytesRead
		// 95 and len 10, only 5 are requested.
		if (bytesRead + len >= length) {
			len = length - bytesRead;
		}
		int n = source.read(buff, ofs, len);
		if (n > 0) {
			bytesRead += n;
		}
		return n;
	}

	public final long skip (long n) throws IOException
	{
		if (n + bytesRead > length) {
			n = length - bytesRead;
		}
		n = source.skip(n);
		bytesRead += n;
		return n;
	}

	public final int getPosition ()
	{
		return bytesRead;
	}
}
