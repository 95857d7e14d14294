/* Stand-in for the task that closes a frame nobody will process. */
package unnamed;

public final class ClosingTask implements Runnable {
    private final FrameImage frame;

    /** kind is the decompiled code's task selector; this stand-in has one task. */
    public ClosingTask(int kind, FrameImage frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        frame.close();
    }
}
