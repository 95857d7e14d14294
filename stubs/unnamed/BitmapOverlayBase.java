/* Stand-in for Media3's bitmap overlay: a bitmap and its settings for each frame's time. */
package unnamed;

import android.graphics.Bitmap;

public abstract class BitmapOverlayBase {
    public abstract Bitmap getBitmap(long presentationTimeUs);

    public abstract OverlayConfig getOverlaySettings(long presentationTimeUs);
}
