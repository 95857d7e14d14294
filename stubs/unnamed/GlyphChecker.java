/* Stand-in for the emoji library's glyph checker: asks the paint whether it can draw a text. */
package unnamed;

import android.graphics.Paint;

public final class GlyphChecker {
    /** One builder per thread, set on first use, for the text under check. */
    public static final ThreadLocal<StringBuilder> BUILDER = new ThreadLocal<>();

    public final Paint paint;

    public GlyphChecker(Paint paint) {
        this.paint = paint;
    }
}
