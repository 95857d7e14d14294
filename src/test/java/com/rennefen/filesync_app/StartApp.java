/*
 * The start: launches MainActivity, the manifest's launcher, under Robolectric and plays the Dart
 * side from the calls file named by -Dcalls (one call a line: channel, method, arguments as JSON).
 * Each call goes through the engine stand-in's messenger to the channel's handler, and each answer
 * is printed. Run by the README's start command; not a test of its own.
 */
package com.rennefen.filesync_app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.BinaryMessenger;
import unnamed.MethodResult;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().dartExecutor.binaryMessenger;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].isEmpty() || parts[0].startsWith("#")) continue;
            Object arguments = parts.length > 2 ? plain(new JSONTokener(parts[2]).nextValue()) : null;
            String[] answer = { null };
            messenger.callPlatform(parts[0], parts[1], arguments, new MethodResult() {
                @Override public void success(Object result) { answer[0] = "success: " + result; }

                @Override public void error(String code, String message, Object details) { answer[0] = "error " + code + ": " + message; }

                @Override public void notImplemented() { answer[0] = "notImplemented"; }
            });
            // Slow calls answer later on the main looper.
            for (int i = 0; answer[0] == null && i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            System.out.println(parts[0] + " " + parts[1] + " -> " + (answer[0] != null ? answer[0] : "no answer"));
        }
    }

    /** JSON values as the plain objects a channel carries. */
    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(plain(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
