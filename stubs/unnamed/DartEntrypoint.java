/* Stand-in for the Flutter embedding's Dart entrypoint: a bundle path and a function name. */
package unnamed;

public final class DartEntrypoint {
    public final String bundlePath;
    public final String functionName;

    public DartEntrypoint(String bundlePath, String functionName) {
        this.bundlePath = bundlePath;
        this.functionName = functionName;
    }
}
