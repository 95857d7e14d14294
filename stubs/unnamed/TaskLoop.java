/* Stand-in for the coroutine library's internal event loop. */
package unnamed;

public abstract class TaskLoop {
}
