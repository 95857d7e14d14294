/* Stand-in for the Flutter embedding's loader: initialization finds the app's bundle path. */
package unnamed;

import android.content.Context;

public final class FlutterLoader {
    public FlutterState flutterApplicationInfo;

    public void startInitialization(Context context) {
        if (flutterApplicationInfo == null) {
            FlutterState info = new FlutterState();
            info.bundlePath = context.getApplicationInfo().dataDir + "/flutter_assets";
            flutterApplicationInfo = info;
        }
    }

    public void ensureInitializationComplete(Context context, String[] args) {
        startInitialization(context);
    }
}
