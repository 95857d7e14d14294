/* Stand-in for the Flutter embedding's global state: the one loader, and the app's bundle path. */
package unnamed;

public final class FlutterState {
    private static final FlutterState INSTANCE = new FlutterState();

    public final FlutterLoader loader = new FlutterLoader();
    public String bundlePath;

    public static FlutterState instance() {
        return INSTANCE;
    }
}
