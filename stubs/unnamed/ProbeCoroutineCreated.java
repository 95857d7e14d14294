/* Stand-in for the coroutine library's internal undispatched coroutine: a frame that keeps the context and state to restore. */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public class ProbeCoroutineCreated {
    public CoroutineContext savedContext;
    public Object savedState;

    public void recordCreation(CoroutineContext context, Object state) {
        this.savedContext = context;
        this.savedState = state;
    }
}
