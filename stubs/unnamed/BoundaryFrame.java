/* Stand-in for the coroutine library's internal dispatched coroutine: the frame where the walk up the callers stops. */
package unnamed;

public interface BoundaryFrame {
}
