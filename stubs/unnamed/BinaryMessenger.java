/*
 * Stand-in for the Flutter embedding's messenger. There is no Dart VM here: the platform side sets
 * a handler per channel, and the Dart side (the start's calls file or a test) sets its own handler
 * per channel. A call is handed to the other side's handler; with none, it answers notImplemented.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    private final Map<String, MethodHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodHandler> dartHandlers = new ConcurrentHashMap<>();

    public void setPlatformHandler(String channel, MethodHandler handler) {
        if (handler == null) platformHandlers.remove(channel); else platformHandlers.put(channel, handler);
    }

    /** Sets the Dart side's handler for a channel, as the Dart program would. */
    public void setDartHandler(String channel, MethodHandler handler) {
        if (handler == null) dartHandlers.remove(channel); else dartHandlers.put(channel, handler);
    }

    /** A call from the Dart side to the platform side. */
    public void callPlatform(String channel, String method, Object arguments, MethodResult result) {
        deliver(platformHandlers.get(channel), new MethodCall(method, arguments), result);
    }

    /** A call from the platform side to the Dart side. */
    public void callDart(String channel, String method, Object arguments, MethodResult result) {
        deliver(dartHandlers.get(channel), new MethodCall(method, arguments), result);
    }

    private static void deliver(MethodHandler handler, MethodCall call, MethodResult result) {
        MethodResult answer = result != null ? result : NO_REPLY;
        if (handler == null) {
            answer.notImplemented();
        } else {
            handler.onMethodCall(call, answer);
        }
    }

    private static final MethodResult NO_REPLY = new MethodResult() {
        @Override public void success(Object result) {}

        @Override public void error(String code, String message, Object details) {}

        @Override public void notImplemented() {}
    };
}
