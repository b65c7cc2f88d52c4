/*
 * Stream helpers. copy moves bytes through one 8 KB buffer until end of stream, and closeQuietly
 * closes a Closeable while discarding its IOException.
 */
package cn.com.ry.app.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Copies everything from in to out and returns the number of bytes copied. Neither stream is
     * closed.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        // A fresh buffer on each call, so concurrent copies share nothing.
        byte[] buffer = new byte[BUFFER_SIZE];
        long count = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            // read may fill less than the buffer, so only n bytes are written. A long total keeps
            // counts past 2 GB from overflowing.
            count += n;
        }
        out.flush();
        return count;
    }

    /**
     * Closes the stream and ignores any IOException. Null is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Ignored
            }
        }
    }
}
