/* Stand-in for androidx.work's WorkRequest: the worker class to run and how to run it. */
package androidx.work;

public abstract class WorkRequest {
    public final Class<? extends ListenableWorker> workerClass;
    public final Constraints constraints;
    public final Data inputData;
    public final long initialDelayMillis;

    WorkRequest(Class<? extends ListenableWorker> workerClass, Constraints constraints, Data inputData,
            long initialDelayMillis) {
        this.workerClass = workerClass;
        this.constraints = constraints;
        this.inputData = inputData;
        this.initialDelayMillis = initialDelayMillis;
    }
}
