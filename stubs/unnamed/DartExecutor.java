/*
 * Stand-in for the Flutter embedding's Dart executor. Running an entrypoint runs the Dart main
 * registered under its function name (by the start or a test), if any, with this executor.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class DartExecutor {
    /** The Dart program's mains, by entrypoint function name. */
    public static final Map<String, Consumer<DartExecutor>> DART_MAINS = new ConcurrentHashMap<>();

    public final BinaryMessenger binaryMessenger = new BinaryMessenger();
    public DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint entrypoint, List<String> arguments) {
        this.entrypoint = entrypoint;
        Consumer<DartExecutor> main = DART_MAINS.get(entrypoint.functionName);
        if (main != null) main.accept(this);
    }
}
