/*
 * Builds one fixed projective matrix at construction and returns it for every frame, so the warp
 * is the same over the whole stream. Frame size and timing pass through unchanged.
 */
package com.rennefen.filesync_app;

import android.graphics.Matrix;
import android.opengl.GLES20;

import unnamed.FrameMatrixTransformation;
import unnamed.FrameSize;

/**
 * 3x3 perspective (projective homography) warp as a matrix transformation. The
 * matrix maps the given quad (four x,y corners) onto the four corners of the
 * GL-normalized frame (±1), so that quad fills the whole output frame.
 */
public final class PerspectiveWarp implements FrameMatrixTransformation {
  private final Matrix matrix = new Matrix();

  public PerspectiveWarp(float[] quad) {
    // The quad's four points map in order to (-1,1), (1,1), (1,-1) and (-1,-1), so they must be
    // given as top-left, top-right, bottom-right and bottom-left in y-up GL space.
    matrix.setPolyToPoly(
        quad, 0, new float[] {-1f, 1f, 1f, 1f, 1f, -1f, -1f, -1f}, 0, 4);
  }

  @Override
  public Matrix getMatrix(long presentationTimeUs) {
    return matrix;
  }

  @Override
  public boolean isNoOp(int inWidth, int inHeight) {
    // Always reports work to do, so the transform is never skipped, even for a quad that already
    // matches the frame.
    return false;
  }

  @Override
  public long getDurationAfterEffectApplied(long durationUs) {
    return durationUs;
  }

  @Override
  public FrameSize configure(int inWidth, int inHeight) {
    return new FrameSize(inWidth, inHeight);
  }

  /** Bilinear (GL_LINEAR) texture filtering. */
  @Override
  public int getGlTextureMinFilter() {
    return GLES20.GL_LINEAR;
  }
}
