/* Stand-in for a key-value data object (string keys), equal when its entries are. */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class KeyValueData {
    public static final KeyValueData EMPTY = new KeyValueData(new HashMap<>());

    public final Map<String, Object> map;

    public KeyValueData(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KeyValueData && map.equals(((KeyValueData) other).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }
}
