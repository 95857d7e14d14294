/* Stand-in for the coroutine library's internal default scheduler: the default dispatcher. */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class DispatcherPool {
    public static final CoroutineDispatcher DEFAULT = Dispatchers.getDefault();

    private DispatcherPool() {
    }
}
