/*
 * Stand-in for Media3's base audio processor. configure hands the input format to onConfigure and
 * keeps both formats; queueInput writes into the buffer that replaceOutputBuffer gives, and
 * getOutput hands that buffer on once; flush drops pending output and calls onFlush.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class BaseAudioProcessor {
    private static final ByteBuffer EMPTY = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());

    protected AudioFormat inputAudioFormat;
    protected AudioFormat outputAudioFormat;
    private ByteBuffer buffer = EMPTY;
    private ByteBuffer outputBuffer = EMPTY;

    public final AudioFormat configure(AudioFormat input) throws UnhandledAudioFormatException {
        outputAudioFormat = onConfigure(input);
        inputAudioFormat = input;
        return outputAudioFormat;
    }

    /** Returns the output format for the given input format, or throws when it is not handled. */
    protected abstract AudioFormat onConfigure(AudioFormat input) throws UnhandledAudioFormatException;

    public abstract long getDurationAfterProcessorApplied(long durationUs);

    /** Consumes input and leaves the result, flipped, in the buffer from replaceOutputBuffer. */
    public abstract void queueInput(ByteBuffer input);

    /** A cleared buffer in native byte order holding at least size bytes; it becomes the next output. */
    protected final ByteBuffer replaceOutputBuffer(int size) {
        if (buffer.capacity() < size) {
            buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        } else {
            buffer.clear();
        }
        outputBuffer = buffer;
        return buffer;
    }

    /** The output written since the last call; an empty buffer when there is none. */
    public ByteBuffer getOutput() {
        ByteBuffer out = outputBuffer;
        outputBuffer = EMPTY;
        return out;
    }

    public final void flush() {
        outputBuffer = EMPTY;
        onFlush();
    }

    protected void onFlush() {
    }
}
