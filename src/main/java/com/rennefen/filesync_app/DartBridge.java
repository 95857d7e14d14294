package com.rennefen.filesync_app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.DartEntrypoint;
import unnamed.FlutterEngine;
import unnamed.FlutterLoader;
import unnamed.FlutterState;
import unnamed.MethodChannel;
import unnamed.MethodResult;

/**
 * A second hidden engine, started on first use, that answers calls on the "filesync/docs" channel for code outside the app's
 * screens, such as {@link ConnectProvider}.
 *
 * <p>It is started the same way as {@link BackupWorker}'s engine and never shows a screen.
 */
public final class DartBridge {

    public static final DartBridge INSTANCE = new DartBridge();

    private final Handler main = new Handler(Looper.getMainLooper());
    private MethodChannel channel;

    private DartBridge() {}

    /**
     * Starts the engine on first use and waits up to half a minute for it to start and another half minute for Dart to report that it
     * is ready.
     */
    private synchronized MethodChannel ensure(Context context) throws FileNotFoundException, InterruptedException {
        if (channel != null) {
            return channel;
        }

        CountDownLatch started = new CountDownLatch(1);
        // Each attempt waits for its own engine's ready, so a late ready from an earlier one does not count.
        CountDownLatch ready = new CountDownLatch(1);
        final MethodChannel[] created = new MethodChannel[1];
        final FlutterEngine[] engines = new FlutterEngine[1];

        main.post(() -> {
            Context app = context.getApplicationContext();
            FlutterLoader loader = FlutterState.instance().loader;
            loader.startInitialization(app);
            loader.ensureInitializationComplete(app, null);
            FlutterEngine engine = new FlutterEngine(app);
            engines[0] = engine;
            MethodChannel ch = new MethodChannel(engine.dartExecutor.binaryMessenger, "filesync/docs");
            // Dart calls "ready" once it is listening.
            ch.setMethodCallHandler((call, reply) -> {
                if ("ready".equals(call.method)) {
                    ready.countDown();
                }
                reply.success(null);
            });
            engine.dartExecutor.executeDartEntrypoint(
                    new DartEntrypoint(loader.flutterApplicationInfo.bundlePath, "documentsMain"), null);
            created[0] = ch;
            started.countDown();
        });

        // A failed start is shut down, so that a later call starts afresh.
        if (!started.await(30, TimeUnit.SECONDS)) {
            main.post(() -> { if (engines[0] != null) engines[0].destroy(); });
            throw new FileNotFoundException("The app could not start.");
        }
        // Wait for Dart to report that it is listening before the first call goes out.
        if (!ready.await(30, TimeUnit.SECONDS)) {
            main.post(() -> { if (engines[0] != null) engines[0].destroy(); });
            throw new FileNotFoundException("The app did not start in time.");
        }
        channel = created[0];
        return channel;
    }

    /**
     * Calls a method on the Dart side and waits for its answer.
     *
     * @param timeoutSeconds how long to wait for the answer; when it runs out, null is returned.
     */
    public Object call(Context context, String method, Object arguments, long timeoutSeconds) {
        try {
            MethodChannel channel = ensure(context);
            CountDownLatch waiting = new CountDownLatch(1);
            final Object[] out = new Object[1];
            main.post(() -> channel.invokeMethod(method, arguments, new MethodResult() {
                @Override
                public void success(Object result) {
                    out[0] = result;
                    waiting.countDown();
                }

                @Override
                public void error(String code, String message, Object details) {
                    waiting.countDown();
                }

                @Override
                public void notImplemented() {
                    waiting.countDown();
                }
            }));
            // An error, no handler or a timeout all leave the answer null.
            waiting.await(timeoutSeconds, TimeUnit.SECONDS);
            return out[0];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any exception unchanged, checked ones included. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
