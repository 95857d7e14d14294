package com.rennefen.filesync_app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.DartEntrypoint;
import unnamed.FlutterEngine;
import unnamed.FlutterLoader;
import unnamed.FlutterState;
import unnamed.MethodChannel;

/**
 * One scheduled backup pass. Runs the backup in a short-lived headless Flutter engine and waits for it to finish.
 *
 * <p>The Dart side does the real work; this only starts it and then decides what follows, based on what the run reported: watch the
 * media folders again after a media-triggered run, continue soon when there was more to do, or queue share uploads.
 *
 * <p>If the run does not finish within nine minutes it is asked to stop and given forty more seconds; the engine is then shut down.
 */
public final class BackupWorker extends Worker {

    public static final String KIND_MEDIA = "media";

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public BackupWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public Result doWork() {
        boolean mediaTrigger = getInputData().getBoolean(KIND_MEDIA, false);

        CountDownLatch done = new CountDownLatch(1);
        final boolean[] more = { false };
        final boolean[] shareWait = { false };
        final boolean[] shareMobile = { false };
        final FlutterEngine[] engineRef = { null };
        final MethodChannel[] channelRef = { null };

        main.post(() -> {
            Context app = context.getApplicationContext();
            FlutterLoader loader = FlutterState.instance().loader;
            loader.startInitialization(app);
            loader.ensureInitializationComplete(app, null);
            FlutterEngine engine = new FlutterEngine(app);
            engineRef[0] = engine;
            MethodChannel ch = new MethodChannel(engine.dartExecutor.binaryMessenger, "filesync/backupjob");
            channelRef[0] = ch;
            ch.setMethodCallHandler((call, result) -> {
                if ("finished".equals(call.method)) {
                    more[0] = Boolean.TRUE.equals(call.argument("more"));
                    shareWait[0] = Boolean.TRUE.equals(call.argument("shareWait"));
                    shareMobile[0] = Boolean.TRUE.equals(call.argument("shareMobile"));
                    done.countDown();
                }
                result.success(null);
            });
            engine.dartExecutor.executeDartEntrypoint(
                    new DartEntrypoint(loader.flutterApplicationInfo.bundlePath, "backupMain"), null);
        });

        boolean finished;
        try {
            finished = done.await(9, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // An interrupted wait still shuts the engine down before leaving.
            main.post(() -> { if (engineRef[0] != null) engineRef[0].destroy(); });
            throw sneakyThrow(e);
        }

        if (!finished) {
            // Ask the run to wind down and give it a short moment to stop cleanly, then shut the engine off.
            main.post(() -> {
                if (channelRef[0] != null) {
                    channelRef[0].invokeMethod("stop", null, null);
                }
            });
            try {
                done.await(40, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                main.post(() -> { if (engineRef[0] != null) engineRef[0].destroy(); });
                throw sneakyThrow(e);
            }
        }

        main.post(() -> {
            if (engineRef[0] != null) {
                engineRef[0].destroy();
            }
        });

        if (mediaTrigger) {
            // Set up the media folder watch again.
            BackupScheduler.INSTANCE.watchMedia(context, false);
        }
        if (more[0]) {
            // The run reported more to do; carry on promptly instead of waiting for the next interval.
            BackupScheduler.INSTANCE.continueSoon(context);
        }
        if (shareWait[0]) {
            // The run reported shares waiting; queue an upload for them.
            BackupScheduler.INSTANCE.shareUploads(context, true, shareMobile[0], 15);
        } else if (!mediaTrigger) {
            // A regular background run finished; queue a share upload.
            BackupScheduler.INSTANCE.shareUploads(context, false, false, 0);
        }

        return Result.success();
    }

    /** Rethrows a checked exception unchanged, so it leaves doWork as it is. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
