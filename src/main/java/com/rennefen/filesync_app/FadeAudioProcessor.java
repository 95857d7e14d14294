package com.rennefen.filesync_app;

import java.nio.ByteBuffer;

import unnamed.AudioFormat;
import unnamed.BaseAudioProcessor;
import unnamed.UnhandledAudioFormatException;

/**
 * Linear fade-in at the start and fade-out at the end of an audio segment. Times are in the segment's own timeline (0 = the first
 * frame this processor sees).
 *
 * <p>Each sample's gain is computed from its position in the output clock (frame index ÷ sample rate), so the fade needs no timestamps
 * from the media itself and stays correct across buffer boundaries. Only 16-bit PCM is accepted.
 */
public final class FadeAudioProcessor extends BaseAudioProcessor {

    private final long fadeInUs;
    private final long fadeOutUs;
    /** Duration of the segment, in microseconds. The fade-out ramps up to this end. */
    private final long totalUs;
    /** Output frames produced so far, used to derive the current segment time without a timestamp. */
    private long frames;

    /**
     * @param totalUs the segment's total duration. The fade-out ramps from {@code totalUs - fadeOutUs} to {@code totalUs}, so it fades
     *                to silence at the very end. 0 disables the fade-out.
     */
    public FadeAudioProcessor(long fadeInUs, long fadeOutUs, long totalUs) {
        this.fadeInUs = fadeInUs;
        this.fadeOutUs = fadeOutUs;
        this.totalUs = totalUs;
    }

    @Override
    public long getDurationAfterProcessorApplied(long durationUs) {
        // Fades don't change length.
        return durationUs;
    }

    @Override
    public AudioFormat onConfigure(AudioFormat inputAudioFormat) throws UnhandledAudioFormatException {
        if (inputAudioFormat.encoding != android.media.AudioFormat.ENCODING_PCM_16BIT) {
            // Anything but 16-bit PCM is refused.
            throw new UnhandledAudioFormatException(inputAudioFormat);
        }
        return inputAudioFormat;
    }

    @Override
    public void onFlush() {
        frames = 0;
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        AudioFormat fmt = inputAudioFormat;
        ByteBuffer out = replaceOutputBuffer(inputBuffer.remaining());
        int bytesPerFrame = fmt.channelCount * 2;
        int rate = fmt.sampleRate;

        while (inputBuffer.remaining() >= bytesPerFrame) {
            long tUs = frames * 1_000_000L / rate;
            float gain = 1f;
            if (fadeInUs > 0 && tUs < fadeInUs) {
                gain = Math.min(gain, (float) tUs / fadeInUs);
            }
            if (fadeOutUs > 0 && totalUs > 0 && tUs > totalUs - fadeOutUs) {
                gain = Math.min(gain, Math.max(0f, (float) (totalUs - tUs) / fadeOutUs));
            }
            for (int i = 0; i < fmt.channelCount; i++) {
                short sample = inputBuffer.getShort();
                out.putShort((short) (sample * gain));
            }
            frames++;
        }
        // Copy any trailing partial frame unchanged.
        while (inputBuffer.hasRemaining()) {
            out.put(inputBuffer.get());
        }
        out.flip();
    }
}
