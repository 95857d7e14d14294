package com.rennefen.filesync_app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Answers requests from other apps through {@link ContentProvider#call}.
 *
 * <p>A "request" call is passed to the Dart side through {@link DartBridge} as "courier", and the reply's status, body, type and error
 * come back in a bundle. When Dart does not answer, the bundle carries status 0 and an error message.
 */
public final class ConnectProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"request".equals(method) || extras == null) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        Bundle headerExtras = extras.getBundle("headers");
        if (headerExtras != null) {
            for (String key : headerExtras.keySet()) {
                String value = headerExtras.getString(key);
                if (value != null) {
                    headers.put(key, value);
                }
            }
        }
        Map<String, Object> request = new HashMap<>();
        request.put("method", extras.getString("method"));
        request.put("target", extras.getString("target"));
        request.put("headers", headers);
        request.put("body", extras.getByteArray("body") == null ? new byte[0] : extras.getByteArray("body"));
        Context context = Objects.requireNonNull(getContext());
        Object answer = null;
        try {
            answer = DartBridge.INSTANCE.call(context, "courier", request, 90);
        } catch (Exception e) {
            // The engine did not start or Dart did not report ready: answered below as no answer.
        }
        Map<?, ?> reply = answer instanceof Map ? (Map<?, ?>) answer : null;

        Bundle out = new Bundle();
        if (reply == null) {
            out.putInt("status", 0);
            out.putString("error", "DRL-FileSync did not answer. Open DRL-FileSync once and try again.");
            return out;
        }
        out.putInt("status", reply.get("status") instanceof Number ? ((Number) reply.get("status")).intValue() : 0);
        byte[] body = reply.get("body") instanceof byte[] ? (byte[]) reply.get("body") : null;
        if (body != null) {
            out.putByteArray("body", body);
        }
        String type = reply.get("type") instanceof String ? (String) reply.get("type") : null;
        if (type != null) {
            out.putString("type", type);
        }
        String errorText = reply.get("error") instanceof String ? (String) reply.get("error") : null;
        if (errorText != null) {
            out.putString("error", errorText);
        }
        return out;
    }

    /** Only call is used, so there is nothing to query, store or remove. */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
