package com.rennefen.filesync_app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.BinaryMessenger;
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
        return await(send(channel, method, arguments));
    }

    static Object await(Object[] answer) {
        for (int i = 0; "no answer".equals(answer[0]) && i < 500; i++) idle(10);
        return answer[0];
    }

    static void idle(long sleepMs) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(sleepMs);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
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
