/* Stand-in for the collection library's one-element immutable list (not public there). */
package unnamed;

import java.util.AbstractList;

public final class SingletonSeq extends AbstractList<Object> {
    private final Object element;

    public SingletonSeq(Object element) {
        this.element = element;
    }

    @Override
    public Object get(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: 1");
        }
        return element;
    }

    @Override
    public int size() {
        return 1;
    }
}
