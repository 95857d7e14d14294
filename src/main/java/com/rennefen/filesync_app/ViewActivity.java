/*
 * Answers Dart's "request" with the file this activity was opened with: its URI, whether it is a
 * video, and, for other types, the path of a copy in the cache. The URI comes from the intent data
 * or from EXTRA_STREAM. The type comes from the intent, or else from the content resolver. "close"
 * replies and then finishes the activity.
 */
package com.rennefen.filesync_app;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import unnamed.MethodChannel;
import unnamed.FlutterEngine;
import unnamed.FlutterHostActivity;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;

/**
 * Handles files opened with the app (VIEW intents). Hands the file to Dart
 * over the MethodChannel "filesync/view"; non-video files are copied into
 * the cache first.
 */
public final class ViewActivity extends FlutterHostActivity {

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        new MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "filesync/view")
                .setMethodCallHandler((call, result) -> {
                    if ("request".equals(call.method)) {
                        Uri uri = getIntent().getData();
                        // Covers intents that carry the file as a stream extra instead of as data;
                        // if neither is present, Dart gets null.
                        if (uri == null) uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                        if (uri == null) {
                            result.success(null);
                            return;
                        }
                        String type = getIntent().getType();
                        if (type == null) type = getContentResolver().getType(uri);
                        // An unknown type counts as not video, so such a file is copied.
                        if (type == null) type = "";
                        boolean video = type.startsWith("video/");
                        // Videos are passed on by URI only; other files are copied into the cache.
                        String local = null;
                        if (!video) {
                            try {
                                // The copy is named with a millisecond timestamp, so each request
                                // writes its own file in the cache directory.
                                File tmp = new File(getCacheDir(), "view-" + System.currentTimeMillis());
                                try (InputStream in = getContentResolver().openInputStream(uri)) {
                                    if (in != null) {
                                        try (FileOutputStream os = new FileOutputStream(tmp)) {
                                            ByteStreamsKt.copyTo(in, os, ConstantsKt.DEFAULT_BUFFER_SIZE);
                                        }
                                        local = tmp.getPath();
                                    }
                                }
                            } catch (Exception e) {
                                // If the open or copy fails, path is sent as null, while uri and
                                // video are still sent.
                                local = null;
                            }
                        }
                        result.success(MapsKt.mapOf(new Pair[]{
                                new Pair("uri", uri.toString()),
                                new Pair("video", video),
                                new Pair("path", local)}));
                    } else if ("close".equals(call.method)) {
                        result.success(null);
                        finish();
                    } else {
                        result.notImplemented();
                    }
                });
    }

    @Override
    public String getDartEntrypointFunctionName() {
        return "viewMain";
    }
}
