package com.rennefen.filesync_app;

import android.graphics.Bitmap;

import unnamed.BitmapOverlayBase;
import unnamed.Checks;
import unnamed.OverlayConfig;
import unnamed.StaticOverlayConfig;

/**
 * Renders the fade as a video overlay: the given bitmap is drawn over the picture, fully opaque at the start and clearing over the
 * fade-in, then growing opaque again over the fade-out before the end, so the picture eases in from and out to the bitmap.
 *
 * <p>Times are relative to the clip's own timeline, so {@code presentationTimeUs} maps directly to time into the output.
 */
public final class FadeOverlay extends BitmapOverlayBase {

    private final Bitmap bitmap;
    private final long inUs;
    private final long outUs;
    private final long totalUs;

    /**
     * @param inUs    fade-in length (µs from clip start)
     * @param outUs   fade-out length (µs ending at clip end)
     * @param totalUs total clip duration (µs); the fade-out ramps toward this end
     */
    public FadeOverlay(Bitmap bitmap, long inUs, long outUs, long totalUs) {
        super();
        this.bitmap = bitmap;
        this.inUs = inUs;
        this.outUs = outUs;
        this.totalUs = totalUs;
    }

    @Override
    public Bitmap getBitmap(long presentationTimeUs) {
        return bitmap;
    }

    @Override
    public OverlayConfig getOverlaySettings(long presentationTimeUs) {
        float alpha = 0f;
        if (inUs > 0 && presentationTimeUs < inUs) {
            alpha = Math.max(alpha, 1f - (float) presentationTimeUs / inUs);
        }
        if (outUs > 0 && totalUs > 0 && presentationTimeUs > totalUs - outUs) {
            alpha = Math.max(alpha, (float) (presentationTimeUs - (totalUs - outUs)) / outUs);
        }
        // Keep the opacity within 0..1.
        if (alpha < 0f) {
            alpha = 0f;
        } else if (alpha > 1f) {
            alpha = 1f;
        }
        Checks.checkArgument("alphaScale needs to be greater than or equal to zero.", 0f <= alpha);
        return new StaticOverlayConfig(alpha, OverlayConfig.DEFAULT_SCALE, OverlayConfig.DEFAULT_OVERLAY_ANCHOR, OverlayConfig.DEFAULT_FRAME_ANCHOR);
    }
}
