/*
 * Stand-in for androidx.work's Constraints: what a request needs before it runs. WorkManager here
 * waits for the content URI triggers; the network, charging and battery needs are only kept.
 */
package androidx.work;

import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class Constraints {
    /** Null when no network is needed. */
    public final NetworkType requiredNetworkType;
    public final boolean requiresCharging;
    public final boolean requiresBatteryNotLow;
    /** Content URIs whose change lets the work run, each with whether changes below it count. */
    public final Map<Uri, Boolean> contentUriTriggers;
    public final long triggerContentUpdateDelayMillis;
    public final long triggerContentMaxDelayMillis;

    private Constraints(Builder builder) {
        requiredNetworkType = builder.requiredNetworkType;
        requiresCharging = builder.requiresCharging;
        requiresBatteryNotLow = builder.requiresBatteryNotLow;
        contentUriTriggers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.contentUriTriggers));
        triggerContentUpdateDelayMillis = builder.triggerContentUpdateDelayMillis;
        triggerContentMaxDelayMillis = builder.triggerContentMaxDelayMillis;
    }

    public static final class Builder {
        private NetworkType requiredNetworkType;
        private boolean requiresCharging;
        private boolean requiresBatteryNotLow;
        private final Map<Uri, Boolean> contentUriTriggers = new LinkedHashMap<>();
        private long triggerContentUpdateDelayMillis;
        private long triggerContentMaxDelayMillis;

        public Builder setRequiredNetworkType(NetworkType networkType) {
            requiredNetworkType = networkType;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
            this.requiresBatteryNotLow = requiresBatteryNotLow;
            return this;
        }

        public Builder addContentUriTrigger(Uri uri, boolean triggerForDescendants) {
            contentUriTriggers.put(uri, triggerForDescendants);
            return this;
        }

        /** How long the content must stay unchanged before the work runs. */
        public Builder setTriggerContentUpdateDelay(long duration, TimeUnit unit) {
            triggerContentUpdateDelayMillis = unit.toMillis(duration);
            return this;
        }

        /** The longest wait after the first change, however often the content keeps changing. */
        public Builder setTriggerContentMaxDelay(long duration, TimeUnit unit) {
            triggerContentMaxDelayMillis = unit.toMillis(duration);
            return this;
        }

        public Constraints build() {
            return new Constraints(this);
        }
    }
}
