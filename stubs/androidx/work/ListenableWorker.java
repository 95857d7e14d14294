/* Stand-in for androidx.work's ListenableWorker: a worker built with (Context, WorkerParameters), and its Result. */
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final WorkerParameters params;

    public ListenableWorker(Context context, WorkerParameters params) {
        this.params = params;
    }

    public final Data getInputData() {
        return params.inputData;
    }

    /** The outcome of one run. */
    public static final class Result {
        private static final Result SUCCESS = new Result();

        private Result() {
        }

        public static Result success() {
            return SUCCESS;
        }
    }
}
