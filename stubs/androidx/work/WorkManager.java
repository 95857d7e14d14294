/*
 * Stand-in for androidx.work's WorkManager: one per application, keeping unique work by name. A
 * request's worker is built reflectively with (Context, WorkerParameters) and given the request's
 * input data; it runs on a background thread after the request's initial delay, a periodic one
 * again each interval. A request whose constraints name content URIs first waits for a change under
 * one of them and for the content to settle. The other constraints are kept on the request, not
 * checked. Cancelling drops pending runs and interrupts a running worker.
 */
package androidx.work;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WorkManager {
    private static WorkManager instance;

    private final Context context;
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "WorkManager");
        thread.setDaemon(true);
        return thread;
    });
    /** The work each unique name holds now, enqueued or running; work appended to it hangs off it. */
    private final Map<String, Work> unique = new LinkedHashMap<>();

    private WorkManager(Context context) {
        this.context = context;
    }

    /** The application's WorkManager; another application (as in a new test) gets a new one. */
    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) instance.executor.shutdownNow();
            instance = new WorkManager(app);
        }
        return instance;
    }

    public synchronized void enqueueUniqueWork(String name, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        Work last = unique.get(name);
        while (last != null && last.next != null) last = last.next;
        Work work = new Work(name, request);
        if (policy == ExistingWorkPolicy.APPEND_OR_REPLACE && last != null) {
            // Runs once the unfinished work before it has succeeded.
            last.next = work;
        } else {
            cancelUniqueWork(name);
            unique.put(name, work);
            work.start();
        }
    }

    /** UPDATE: the new request takes over the schedule, its next run one new interval after the last start. */
    public synchronized void enqueueUniquePeriodicWork(String name, ExistingPeriodicWorkPolicy policy,
            PeriodicWorkRequest request) {
        Work old = unique.get(name);
        Work work = new Work(name, request);
        long delay = 0;
        if (old != null) {
            // A run in progress is left to finish.
            old.cancel(false);
            work.lastStart = old.lastStart;
            if (old.lastStart != 0) {
                delay = Math.max(0, old.lastStart + request.intervalMillis - System.currentTimeMillis());
            }
        }
        unique.put(name, work);
        work.schedule(delay);
    }

    public synchronized void cancelUniqueWork(String name) {
        for (Work work = unique.remove(name); work != null; work = work.next) {
            work.cancel(true);
        }
    }

    /** For tests: each unique name with its latest request (the last one appended), enqueued or running. */
    public synchronized Map<String, WorkRequest> getUniqueWork() {
        Map<String, WorkRequest> out = new LinkedHashMap<>();
        for (Map.Entry<String, Work> entry : unique.entrySet()) {
            Work work = entry.getValue();
            while (work.next != null) work = work.next;
            out.put(entry.getKey(), work.request);
        }
        return out;
    }

    /** One enqueued request; its state is guarded by the WorkManager. */
    private final class Work implements Runnable {
        final String name;
        final WorkRequest request;
        Work next;
        ScheduledFuture<?> future;
        ContentObserver observer;
        long firstChange;
        long lastStart;
        boolean cancelled;

        Work(String name, WorkRequest request) {
            this.name = name;
            this.request = request;
        }

        void start() {
            if (request.constraints.contentUriTriggers.isEmpty()) {
                schedule(request.initialDelayMillis);
                return;
            }
            observer = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    changed();
                }
            };
            for (Map.Entry<Uri, Boolean> trigger : request.constraints.contentUriTriggers.entrySet()) {
                context.getContentResolver().registerContentObserver(trigger.getKey(), trigger.getValue(), observer);
            }
        }

        /** A change under a trigger URI: run once nothing changed for the update delay, or at the max delay. */
        void changed() {
            synchronized (WorkManager.this) {
                if (cancelled || observer == null) return;
                long now = System.currentTimeMillis();
                if (firstChange == 0) firstChange = now;
                long delay = request.constraints.triggerContentUpdateDelayMillis;
                long max = request.constraints.triggerContentMaxDelayMillis;
                if (max > 0) delay = Math.min(delay, firstChange + max - now);
                if (future != null) future.cancel(false);
                schedule(Math.max(0, delay));
            }
        }

        void schedule(long delay) {
            future = request instanceof PeriodicWorkRequest
                    ? executor.scheduleAtFixedRate(this, delay, ((PeriodicWorkRequest) request).intervalMillis,
                            TimeUnit.MILLISECONDS)
                    : executor.schedule(this, delay, TimeUnit.MILLISECONDS);
        }

        void cancel(boolean interrupt) {
            cancelled = true;
            if (future != null) future.cancel(interrupt);
            stopWatching();
        }

        void stopWatching() {
            if (observer != null) context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        @Override
        public void run() {
            synchronized (WorkManager.this) {
                if (cancelled) return;
                stopWatching();
                lastStart = System.currentTimeMillis();
            }
            boolean succeeded;
            try {
                Worker worker = (Worker) request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters(request.inputData));
                succeeded = worker.doWork() != null;
            } catch (Throwable failure) {
                Log.w("WorkManager", "Work " + name + " failed", failure);
                succeeded = false;
            }
            if (request instanceof PeriodicWorkRequest) return;
            synchronized (WorkManager.this) {
                if (unique.get(name) != this) return;
                // Appended work runs after a success; a failure drops it with this one.
                if (succeeded && next != null) {
                    unique.put(name, next);
                    next.start();
                } else {
                    unique.remove(name);
                }
            }
        }
    }
}
