/* Stand-in for a cache of the display and its metrics, guarded by lock. */
package unnamed;

import android.util.DisplayMetrics;
import android.view.Display;

public class DisplayHolder {
    public final Object lock = new Object();
    public Display cachedDisplay;
    public DisplayMetrics cachedMetrics;
}
