/*
 * Handles display events for one of two targets, chosen by kind. With kind 0 the target is an
 * OrientationTracker: it is updated when a display changes and refreshed twice more after 150 and
 * 500 ms, while added and removed events are ignored. With any other kind the target is a
 * DisplayHolder, and every added, removed or changed event clears its cached display and metrics
 * under its lock.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.os.Handler;

public final class DisplayChangeListener implements DisplayManager.DisplayListener {
   public final int kind;
   public final Object target;

   public DisplayChangeListener(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   private final void ignoreDisplayAdded(int displayId) {
   }

   private final void ignoreDisplayRemoved(int displayId) {
   }

   @Override
   public final void onDisplayChanged(int displayId) {
      switch(this.kind) {
      case 0: {
         OrientationTracker tracker = (OrientationTracker)this.target;
         tracker.update();
         Handler handler = tracker.handler;
         Runnable refresh = tracker.refresh;
         // The two delayed posts repeat the refresh after the immediate update, so the tracker is
         // refreshed again on its handler even if the display settles later.
         handler.postDelayed(refresh, 150L);
         handler.postDelayed(refresh, 500L);
         return;
      }
      default: {
         DisplayHolder holder = (DisplayHolder)this.target;
         // Both fields are cleared under the same lock, so readers that synchronise on it never
         // see one field cleared without the other.
         synchronized(holder.lock) {
            holder.cachedDisplay = null;
            holder.cachedMetrics = null;
         }
         return;
      }
      }
   }

   @Override
   public final void onDisplayAdded(int displayId) {
      switch(this.kind) {
      case 0:
         return;
      default: {
         DisplayHolder holder = (DisplayHolder)this.target;
         synchronized(holder.lock) {
            holder.cachedDisplay = null;
            holder.cachedMetrics = null;
         }
         return;
      }
      }
   }

   @Override
   public final void onDisplayRemoved(int displayId) {
      switch(this.kind) {
      case 0:
         return;
      default: {
         DisplayHolder holder = (DisplayHolder)this.target;
         synchronized(holder.lock) {
            holder.cachedDisplay = null;
            holder.cachedMetrics = null;
         }
         return;
      }
      }
   }
}
