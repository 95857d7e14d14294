/* Stand-in for a plugin request: its state and the file it reads. */
package unnamed;

import java.io.File;

public class ScanRequest {
    public final RequestState state;
    public final File file;

    public ScanRequest(RequestState state, File file) {
        this.state = state;
        this.file = file;
    }
}
