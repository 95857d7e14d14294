/* Stand-in for the coroutine library's internal undispatched marker key. */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class TrackingKey implements CoroutineContext.Key<CoroutineContext.Element> {
    public static final TrackingKey KEY = new TrackingKey();

    private TrackingKey() {
    }
}
