/* Stand-in for the orientation tracker: follows the display's rotation. */
package unnamed;

import android.os.Handler;
import android.view.Display;

public class OrientationTracker {
    public final Display display;
    public final Handler handler;
    public final Runnable refresh = this::update;
    public int rotation;

    public OrientationTracker(Display display, Handler handler) {
        this.display = display;
        this.handler = handler;
    }

    /** Reads the display's current rotation. */
    public void update() {
        rotation = display.getRotation();
    }
}
