/* Stand-in for Media3's matrix transformation: a per-frame 3x3 matrix and the output frame size. */
package unnamed;

import android.graphics.Matrix;

public interface FrameMatrixTransformation {
    Matrix getMatrix(long presentationTimeUs);

    boolean isNoOp(int inputWidth, int inputHeight);

    long getDurationAfterEffectApplied(long durationUs);

    FrameSize configure(int inputWidth, int inputHeight);

    /** The GL texture minification filter to sample with. */
    int getGlTextureMinFilter();
}
