/* Stand-in for the Flutter embedding's method channel: a named channel on a messenger. */
package unnamed;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodHandler handler) {
        messenger.setPlatformHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments, MethodResult result) {
        messenger.callDart(name, method, arguments, result);
    }
}
