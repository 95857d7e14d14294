/* Stand-in for the coroutine library's Android main dispatcher (not on the class path): runs blocks on the main looper. */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

public final class Main extends CoroutineDispatcher {
    public static final Main MAIN = new Main();

    private Handler handler;

    private Main() {
    }

    @Override
    public synchronized void dispatch(CoroutineContext context, Runnable block) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(block);
    }
}
