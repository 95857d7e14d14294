/* Stand-in for androidx.work's PeriodicWorkRequest: work that runs at once and again each interval. */
package androidx.work;

import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest extends WorkRequest {
    public final long intervalMillis;

    private PeriodicWorkRequest(Builder builder) {
        super(builder.workerClass, builder.constraints, Data.EMPTY, 0);
        intervalMillis = builder.intervalMillis;
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private final long intervalMillis;
        private Constraints constraints = new Constraints.Builder().build();

        public Builder(Class<? extends ListenableWorker> workerClass, long repeatInterval, TimeUnit unit) {
            this.workerClass = workerClass;
            // There is no 15-minute floor here; the library raises shorter intervals to 15
            // minutes.
            intervalMillis = unit.toMillis(repeatInterval);
        }

        public Builder setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return this;
        }

        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(this);
        }
    }
}
