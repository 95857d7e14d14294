/* Stand-in for androidx.work's WorkerParameters: what a worker is built with, here its input data. */
package androidx.work;

public final class WorkerParameters {
    final Data inputData;

    public WorkerParameters(Data inputData) {
        this.inputData = inputData;
    }
}
