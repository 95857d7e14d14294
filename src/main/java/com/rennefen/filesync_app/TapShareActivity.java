/*
 * Adds a TapBridge to the share screen and ties it to the activity lifecycle. The bridge is
 * created once the engine is configured, resumed and paused with the screen, and stopped before
 * the base class deletes the shared files. The Dart side starts at tapShareMain.
 */
package com.rennefen.filesync_app;

import java.util.Objects;

import unnamed.FlutterEngine;

/**
 * Share sheet used by the tap flow: same as ShareActivity, but it also runs
 * a [TapBridge] while the screen is in front.
 */
public final class TapShareActivity extends ShareActivity {

    private TapBridge tap;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Created here because the bridge needs the engine's messenger; until then tap is null,
        // which every lifecycle method checks.
        tap = new TapBridge(this, Objects.requireNonNull(flutterEngine.dartExecutor.binaryMessenger));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tap != null) tap.resume();
    }

    @Override
    public void onPause() {
        if (tap != null) tap.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (tap != null) tap.stop();
        super.onDestroy();
    }

    @Override
    public String getDartEntrypointFunctionName() {
        return "tapShareMain";
    }
}
