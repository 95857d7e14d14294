/*
 * Stand-in for the Flutter embedding's host activity: onCreate creates the engine, lets the
 * activity configure it, then runs the entrypoint that getDartEntrypointFunctionName names.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class FlutterHostActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        FlutterLoader loader = FlutterState.instance().loader;
        loader.ensureInitializationComplete(getApplicationContext(), null);
        flutterEngine.dartExecutor.executeDartEntrypoint(new DartEntrypoint(
                loader.flutterApplicationInfo.bundlePath, getDartEntrypointFunctionName()), null);
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /**
     * Empty in this stub, unlike Flutter's FlutterActivity, which registers the app's generated
     * plugins here.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /**
     * This stub always gives "main"; FlutterActivity first checks the manifest metadata.
     */
    public String getDartEntrypointFunctionName() {
        return "main";
    }

    public WindowBackground getBackgroundMode() {
        return WindowBackground.opaque;
    }
}
