package com.rennefen.filesync_app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.BinaryMessenger;
import unnamed.MethodChannel;

/**
 * Carries a {@code filesync://connect/...} link from an incoming intent to the Dart side over the "filesync/connect" channel.
 *
 * <p>A link may arrive before Dart is listening, so it is kept and handed over when Dart asks for it with "initial".
 */
public final class ConnectBridge {

    /** Set on an intent once it has been handled, so the same intent is not handled twice. */
    private static final String HANDLED = "filesync_connect_handled";

    private final Activity activity;
    private final MethodChannel channel;

    private boolean dartListening;
    private Map<String, String> pending;

    public ConnectBridge(Activity activity, BinaryMessenger messenger) {
        this.activity = activity;

        channel = new MethodChannel(messenger, "filesync/connect");
        channel.setMethodCallHandler((call, result) -> {
            if ("initial".equals(call.method)) {
                dartListening = true;
                result.success(pending);
                pending = null;
            } else {
                result.notImplemented();
            }
        });
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null
                || !Intent.ACTION_VIEW.equals(intent.getAction())
                || !"filesync".equals(uri.getScheme())
                || !"connect".equals(uri.getHost())) {
            return;
        }
        // Skip an intent that was already handled or that is replayed from the recent apps list.
        if (intent.getBooleanExtra(HANDLED, false)
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return;
        }
        intent.putExtra(HANDLED, true);
        String caller = null;
        try {
            Uri ref = activity.getReferrer();
            caller = ref == null ? null : ref.getHost();
        } catch (Exception ignored) {
            // No caller is reported then.
        }
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("link", uri.toString());
        payload.put("caller", caller);
        if (dartListening) {
            channel.invokeMethod("link", payload, null);
        } else {
            pending = payload;
        }
    }
}
