/* Stand-in for androidx.work's OneTimeWorkRequest: work that runs once. */
package androidx.work;

import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest extends WorkRequest {
    private OneTimeWorkRequest(Builder builder) {
        super(builder.workerClass, builder.constraints, builder.inputData, builder.initialDelayMillis);
    }

    /**
     * Unlike the library's builder, this one has no tags, backoff or expedited settings.
     */
    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private Constraints constraints = new Constraints.Builder().build();
        private Data inputData = Data.EMPTY;
        private long initialDelayMillis;

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setInitialDelay(long duration, TimeUnit unit) {
            initialDelayMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
