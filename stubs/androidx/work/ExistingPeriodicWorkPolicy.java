/*
 * Stand-in for androidx.work's ExistingPeriodicWorkPolicy: UPDATE gives the periodic work of that
 * name the new request and keeps its schedule (the next run comes a new period after the last start).
 */
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    UPDATE
}
