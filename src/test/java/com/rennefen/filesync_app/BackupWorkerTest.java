package com.rennefen.filesync_app;

import static com.rennefen.filesync_app.DartSide.bg;
import static com.rennefen.filesync_app.DartSide.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DartExecutor;

/** One backup pass in the worker's own engine; what Dart reports as finished decides what is queued. */
@RunWith(RobolectricTestRunner.class)
public class BackupWorkerTest {
    private static final String SHARE = "filesync-share-uploads";
    /** What the next backupMain reports as finished; one run takes it, later runs report nothing. */
    private static volatile Map<String, Object> report;

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void backupMain() {
        DartExecutor.DART_MAINS.put("backupMain", executor -> {
            Map<String, Object> finished = report;
            report = null;
            if (finished != null) executor.binaryMessenger.callPlatform("filesync/backupjob", "finished", finished, null);
        });
    }

    private Map<String, WorkRequest> queued() {
        return WorkManager.getInstance(ctx).getUniqueWork();
    }

    @Test
    public void workManagerRunQueuesShareUploadsWhenSharesWait() {
        report = Map.of("shareWait", true, "shareMobile", true);
        BackupScheduler.INSTANCE.continueSoon(ctx);
        idleUntil(() -> queued().containsKey(SHARE));
        WorkRequest share = queued().get(SHARE);
        assertEquals(List.of(15 * 60_000L, NetworkType.CONNECTED), List.of(share.initialDelayMillis, share.constraints.requiredNetworkType));
    }

    private void run(boolean media, Map<String, Object> finished) throws Exception {
        report = finished;
        bg(() -> new BackupWorker(ctx, new WorkerParameters(new Data(Map.of("media", media)))).doWork());
    }

    @Test
    public void anInterruptedRunStillShutsItsEngineDown() {
        DartExecutor[] engine = new DartExecutor[1];
        DartExecutor.DART_MAINS.put("backupMain", executor -> engine[0] = executor);
        Thread worker = new Thread(new FutureTask<>(() -> new BackupWorker(ctx, new WorkerParameters(new Data(Map.of()))).doWork()));
        worker.start();
        idleUntil(() -> engine[0] != null);
        worker.interrupt();
        idleUntil(() -> !worker.isAlive());
        DartSide.idle();
        assertNull(engine[0].entrypoint);
    }

    @Test
    public void moreContinuesSoonAndOnlyARegularRunWithoutSharesCancelsShareUploads() throws Exception {
        BackupScheduler.INSTANCE.shareUploads(ctx, true, false, 60);
        run(true, Map.of());
        assertEquals(Set.of(SHARE), queued().keySet());
        run(false, Map.of("more", true));
        assertEquals(Set.of("filesync-backup-again"), queued().keySet());
    }
}
