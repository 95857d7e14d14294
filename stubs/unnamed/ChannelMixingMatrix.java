/* Stand-in for Media3's channel mixing matrix: coefficients[in * outputChannelCount + out]. */
package unnamed;

public final class ChannelMixingMatrix {
    public final int inputChannelCount;
    public final int outputChannelCount;
    public final float[] coefficients;

    public ChannelMixingMatrix(int inputChannelCount, int outputChannelCount, float[] coefficients) {
        this.inputChannelCount = inputChannelCount;
        this.outputChannelCount = outputChannelCount;
        this.coefficients = coefficients;
    }

    /** Each input channel to the output channel of the same index (mono fills every output). */
    public static ChannelMixingMatrix create(int inputChannelCount, int outputChannelCount) {
        // For stereo to mono this gives {1, 0}, keeping only channel 0, while Media3 averages both
        // channels at 0.5.
        float[] c = new float[inputChannelCount * outputChannelCount];
        for (int i = 0; i < inputChannelCount; i++) {
            for (int o = 0; o < outputChannelCount; o++) {
                c[i * outputChannelCount + o] = (i == o || inputChannelCount == 1) ? 1f : 0f;
            }
        }
        return new ChannelMixingMatrix(inputChannelCount, outputChannelCount, c);
    }

    public ChannelMixingMatrix scaleBy(float scale) {
        float[] c = new float[coefficients.length];
        for (int i = 0; i < c.length; i++) c[i] = coefficients[i] * scale;
        return new ChannelMixingMatrix(inputChannelCount, outputChannelCount, c);
    }
}
