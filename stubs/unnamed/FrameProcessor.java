/* Stand-in for CameraX's frame processor: runs frame tasks on its executor until released. */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FrameProcessor {
    public final AtomicBoolean released = new AtomicBoolean();
    private final Executor executor;

    protected FrameProcessor(Executor executor) {
        this.executor = executor;
    }

    /** Handles one frame; it is then the processor's to close. */
    public abstract void process(FrameImage frame);

    /** Runs task on the executor, or onRejected when the executor refuses it. */
    public void submit(Runnable task, Runnable onRejected) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            onRejected.run();
        }
    }
}
