/* Stand-in for the image library's pool of freed write locks. */
package unnamed;

import java.util.ArrayDeque;

public final class LockPool {
    public final ArrayDeque<WriteLock> locks;

    public LockPool(int capacity) {
        this.locks = new ArrayDeque<>(capacity);
    }
}
