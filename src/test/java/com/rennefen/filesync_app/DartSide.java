package com.rennefen.filesync_app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.BinaryMessenger;
import unnamed.FlutterHostActivity;
import unnamed.MethodResult;

/** Plays the Dart side in the tests: launches MainActivity, calls its channels, hears what reaches Dart. */
final class DartSide {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final BinaryMessenger messenger;
    /** What reached the Dart side, as "channel method arguments". */
    final List<String> heard = new ArrayList<>();

    DartSide(Intent launch) {
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        messenger = activity.getFlutterEngine().dartExecutor.binaryMessenger;
    }

    DartSide() {
        this(null);
    }

    /** The Dart side answers calls on these channels, and each is recorded. */
    DartSide listen(String... channels) {
        for (String channel : channels) {
            messenger.setDartHandler(channel, (call, result) -> {
                heard.add(channel + " " + call.method + " " + call.arguments);
                result.success(null);
            });
        }
        return this;
    }

    /** Sends a call; the returned holder gets the answer: its value, "code:message" or "notImplemented". */
    Object[] send(String channel, String method, Object arguments) {
        return send(messenger, channel, method, arguments);
    }

    static Object[] send(BinaryMessenger messenger, String channel, String method, Object arguments) {
        Object[] answer = {"no answer"};
        messenger.callPlatform(channel, method, arguments, new MethodResult() {
            @Override public void success(Object result) { answer(answer, result); }

            @Override public void error(String code, String message, Object details) { answer(answer, code + ":" + message); }

            @Override public void notImplemented() { answer(answer, "notImplemented"); }
        });
        return answer;
    }

    private static void answer(Object[] holder, Object value) {
        // Flutter takes answers on the main thread only.
        holder[0] = Looper.myLooper() == Looper.getMainLooper() ? value : "answered off the main thread";
    }

    /** The answer to a call, waiting for a slow one on the main looper. */
    Object call(String channel, String method, Object arguments) {
        return dart(activity, channel, method, arguments);
    }

    /** Plays a Dart call on this screen's engine and waits for the answer. */
    static Object dart(FlutterHostActivity activity, String channel, String method, Object arguments) {
        return await(send(activity.getFlutterEngine().dartExecutor.binaryMessenger, channel, method, arguments));
    }

    static Object await(Object[] answer) {
        idleUntil(() -> !"no answer".equals(answer[0]));
        return answer[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleUntil(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 3000);
            idle();
            LockSupport.parkNanos(5_000_000);
        }
    }

    /** Runs a blocking task on another thread while the main looper is idled here. */
    static <T> T bg(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        new Thread(future).start();
        idleUntil(future::isDone);
        try {
            return future.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /** A file under filesDir, as the app's FileProvider serves it. */
    static Uri shared(Context ctx, String path, String text) throws Exception {
        File file = new File(ctx.getFilesDir(), path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return FileProvider.getUriForFile(ctx, "com.rennefen.filesync_app.share", file);
    }

    /** The view under root showing exactly this text, or null. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
