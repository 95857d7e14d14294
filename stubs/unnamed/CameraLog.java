/* Stand-in for CameraX's logger. */
package unnamed;

import android.util.Log;

public final class CameraLog {
    private CameraLog() {
    }

    /**
     * No tag truncation, unlike CameraX.
     */
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
