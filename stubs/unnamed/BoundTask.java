/* Stand-in for the task that hands a frame to the processor. */
package unnamed;

public final class BoundTask implements Runnable {
    private final FrameProcessor processor;
    private final FrameImage frame;

    /** kind is the decompiled code's task selector; this stand-in has one task. */
    public BoundTask(FrameProcessor processor, int kind, FrameImage frame) {
        this.processor = processor;
        this.frame = frame;
    }

    @Override
    public void run() {
        processor.process(frame);
    }
}
