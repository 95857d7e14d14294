/* Stand-in for the Flutter engine: no Dart VM, only the executor and its messenger. */
package unnamed;

import android.content.Context;

public class FlutterEngine {
    public final Context context;
    public final DartExecutor dartExecutor = new DartExecutor();
    public boolean destroyed;

    public FlutterEngine(Context context) {
        this.context = context;
    }

    /** The engine stops, and its Dart entrypoint with it. */
    public void destroy() {
        destroyed = true;
        dartExecutor.entrypoint = null;
    }
}
