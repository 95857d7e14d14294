/* Stand-in for the coroutine library's internal blocking event loop: a loop bound to one thread. */
package unnamed;

public final class ThreadTaskLoop extends TaskLoop {
    public final Thread thread;

    public ThreadTaskLoop(Thread thread) {
        this.thread = thread;
    }
}
