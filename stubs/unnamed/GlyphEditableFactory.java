/* Stand-in for the emoji library's shared editable factory. */
package unnamed;

import android.text.Editable;

public final class GlyphEditableFactory extends Editable.Factory {
    public static final Object LOCK = new Object();
    public static volatile GlyphEditableFactory instance;
    public static Class<?> watcherClass;
}
