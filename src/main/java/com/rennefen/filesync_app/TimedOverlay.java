/*
 * Supplies one fixed bitmap to a video overlay and switches it per frame between a shown and a
 * hidden setting, depending on the frame's presentation time.
 */
package com.rennefen.filesync_app;

import android.graphics.Bitmap;

import unnamed.BitmapOverlayBase;
import unnamed.OverlayConfig;
import unnamed.StaticOverlayConfig;

/** An image overlay that only shows from startUs up to (not including) endUs. */
public final class TimedOverlay extends BitmapOverlayBase {

    private final Bitmap bitmap;
    private final long startUs;
    private final long endUs;

    /**
     * Both settings are built once and reused for every frame; they differ only in their first
     * value, 1f here and 0f in hidden.
     */
    private final StaticOverlayConfig shown = new StaticOverlayConfig(
            1f, OverlayConfig.DEFAULT_SCALE, OverlayConfig.DEFAULT_OVERLAY_ANCHOR, OverlayConfig.DEFAULT_FRAME_ANCHOR);

    private final StaticOverlayConfig hidden = new StaticOverlayConfig(
            0f, OverlayConfig.DEFAULT_SCALE, OverlayConfig.DEFAULT_OVERLAY_ANCHOR, OverlayConfig.DEFAULT_FRAME_ANCHOR);

    public TimedOverlay(Bitmap bitmap, long startUs, long endUs) {
        this.bitmap = bitmap;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    @Override
    public OverlayConfig getOverlaySettings(long presentationTimeUs) {
        // The window is half-open. With startUs 1,000,000 and endUs 3,000,000, a frame at
        // 3,000,000 is hidden. If endUs is not greater than startUs, the bitmap is never shown.
        boolean show = presentationTimeUs >= startUs && presentationTimeUs < endUs;
        return show ? shown : hidden;
    }

    @Override
    public Bitmap getBitmap(long presentationTimeUs) {
        // Every frame gets the same bitmap; visibility depends only on getOverlaySettings.
        return bitmap;
    }
}
