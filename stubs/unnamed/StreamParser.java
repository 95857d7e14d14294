/* Stand-in for Media3's loadable parser: reads a result from a stream. */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface StreamParser {
    Object loadStream(Uri uri, InputStream stream) throws IOException;
}
