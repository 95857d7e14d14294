/* Stand-in for a reference to the frame processor. */
package unnamed;

public final class ProcessorRef {
    public final FrameProcessor processor;

    public ProcessorRef(FrameProcessor processor) {
        this.processor = processor;
    }
}
