/* Stand-in for the collection library's immutable list builder with a capacity (not public there). */
package unnamed;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;

public final class ListBuilder {
    public static final int CAPACITY_HINT = 4;

    private final ArrayList<Object> items;

    public ListBuilder(int capacity) {
        this.items = new ArrayList<>(capacity);
    }

    public ListBuilder addAll(Object[] values) {
        Collections.addAll(items, values);
        return this;
    }

    public ListBuilder addAllFrom(Iterable<?> values) {
        for (Object value : values) {
            items.add(value);
        }
        return this;
    }

    public ImmutableList<Object> build() {
        return ImmutableList.copyOf(items);
    }
}
