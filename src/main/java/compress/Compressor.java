/*
 * Copies an input stream into a GZIP stream over the caller's output, in 4096-byte reads.
 */
package compress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP压缩
 */
public final class Compressor {

	public static void compress(InputStream in, OutputStream out) throws IOException {
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			gzip.write(buffer, 0, count);
		}
		// finish writes the GZIP trailer but does not close either stream; the caller still owns
		// and must close both.
		gzip.finish();
	}
}
