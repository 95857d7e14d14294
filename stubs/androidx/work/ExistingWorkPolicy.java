/*
 * Stand-in for androidx.work's ExistingWorkPolicy: REPLACE cancels the unique work of that name and
 * enqueues the new one; APPEND_OR_REPLACE runs the new one after the unfinished work of that name,
 * or at once when there is none.
 */
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE,
    APPEND_OR_REPLACE
}
