/* Stand-in for the encoder library's registry of per-class field settings, with its hash step. */
package unnamed;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class EncoderRegistry {
    public static final Map<Class<?>, EncoderConfig> CONFIGS = new ConcurrentHashMap<>();

    private EncoderRegistry() {
    }

    public static Map.Entry<Class<?>, EncoderConfig> config(Class<?> type, EncoderConfig config) {
        return new AbstractMap.SimpleImmutableEntry<>(type, config);
    }

    public static void register(Map.Entry<Class<?>, EncoderConfig> entry) {
        CONFIGS.put(entry.getKey(), entry.getValue());
    }

    /** One step of a field-by-field hash: (hash + the value's hash) * multiplier. */
    public static int addHash(int hash, int multiplier, Object value) {
        return (hash + Objects.hashCode(value)) * multiplier;
    }
}
