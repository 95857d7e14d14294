/* Stand-in for a reader that reads a stream to its end and judges which failures to retry. */
package unnamed;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

public class StreamReader {
    /** Failures of this type are worth one more try. */
    public final Class<? extends Exception> retryOn;

    public StreamReader(Class<? extends Exception> retryOn) {
        this.retryOn = retryOn;
    }

    public static byte[] readAll(StreamReader reader, InputStream in) throws IOException {
        return ByteStreams.toByteArray(in);
    }

    public static boolean shouldRetry(StreamReader reader, String operation, Object detail, Exception e) {
        return reader.retryOn.isInstance(e);
    }
}
