/*
 * Exposes native Android features to the Flutter side through one method channel per area: face
 * detection, the share entry toggle, the nearby transfer overlay and multicast lock, Wi-Fi
 * joining, device and storage figures, opening and saving files, wallpapers, background scheduling
 * and autostart status. Every handler dispatches on the call's method name and answers
 * notImplemented for names it does not know. Slow work runs on a new thread and posts its answer
 * back to the main thread. The tap and connect bridges get the launch intent when the engine is
 * set up and later intents through onNewIntent. The overlay, multicast lock and Wi-Fi helper are
 * created on first use and kept for later calls.
 */
package com.rennefen.filesync_app;

import android.app.AppOpsManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.OfferedFile;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;
import unnamed.FlutterHostActivity;
import java.util.Collections;
import unnamed.MethodResult;
import unnamed.MethodChannel;
import kotlin.collections.CollectionsKt;
import unnamed.FlutterEngine;
import kotlin.io.FilesKt;
import unnamed.BinaryMessenger;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.Pair;

/**
 * Holds the state that outlives a single channel call: bridges built once per engine, and helpers
 * built lazily on first use.
 */
public final class MainActivity extends FlutterHostActivity {
    private ConnectBridge connect;
    private NearbyOverlay overlay;
    /**
     * Kept as a field so the overlay's answer callback can send results back on the same nearby
     * channel it was shown through.
     */
    private MethodChannel nearbyChannel;
    /**
     * Stays null until the first request to turn the lock on, then is reused for every later on or
     * off request.
     */
    private WifiManager.MulticastLock multicastLock;
    private WifiJoin wifiJoin;
    private TapBridge tap;

    @Override
    public void configureFlutterEngine(FlutterEngine engine) {
        super.configureFlutterEngine(engine);
        // Every channel registered below shares this messenger, so they all talk to the same
        // Flutter engine.
        BinaryMessenger messenger = engine.dartExecutor.binaryMessenger;

        // Tap-to-share: the launch intent is handed over, later intents follow in onNewIntent.
        tap = new TapBridge(this, Objects.requireNonNull(messenger));
        // The bridge is built before the launch intent is passed in, so onNewIntent must
        // null-check it if an intent arrives before the engine is configured.
        tap.handleIntent(getIntent());

        // Cable connections read the launch intent the same way.
        connect = new ConnectBridge(this, Objects.requireNonNull(messenger));
        connect.handleIntent(getIntent());

        // Video editing.
        new VideoEdit(Objects.requireNonNull(getApplicationContext()), Objects.requireNonNull(messenger));

        // Faces — detection with Android's own detector.
        new MethodChannel(messenger, "filesync/faces").setMethodCallHandler((call, result) -> {
            if (!"detect".equals(call.method)) {
                result.notImplemented();
                return;
            }
            byte[] rgba = call.argument("rgba");
            Integer argW = call.argument("width");
            Integer argH = call.argument("height");
            // A missing width or height becomes 0, which the size check below then rejects.
            int w = argW != null ? argW : 0;
            int h = argH != null ? argH : 0;
            // Images under 8 pixels on either side, or with no pixel data, are answered at once
            // without starting a thread.
            if (rgba == null || w < 8 || h < 8) {
                result.success(Collections.EMPTY_LIST);
                return;
            }
            new Thread(() -> {
                ArrayList<List<Double>> boxes = new ArrayList<>();
                try {
                    // If rgba holds fewer than w*h*4 bytes, copyPixelsFromBuffer throws, the catch
                    // swallows it, and the caller gets an empty list.
                    Bitmap full = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    full.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
                    // The face detector only takes an even width in RGB_565.
                    int ew = w - (w % 2);
                    Bitmap bmp = Bitmap.createBitmap(full, 0, 0, ew, h)
                            .copy(Bitmap.Config.RGB_565, false);
                    // At most 12 faces are reported per image, whatever the photo holds.
                    FaceDetector.Face[] faces = new FaceDetector.Face[12];
                    int found = new FaceDetector(bmp.getWidth(), bmp.getHeight(), faces.length)
                            .findFaces(bmp, faces);
                    for (int i = 0; i < found; i++) {
                        FaceDetector.Face f = faces[i];
                        // Slots past found may still be null, and faces under 0.4 confidence are
                        // skipped, so the reply can hold fewer boxes than found.
                        if (f == null || f.confidence() < 0.4f) continue;
                        PointF mid = new PointF();
                        f.getMidPoint(mid);
                        double eye = f.eyesDistance();
                        // A face box around the eyes midpoint, shifted down a little: 2.4x the
                        // inter-eye distance wide and 3x high, as fractions of the image.
                        double left = (mid.x - eye * 2.4 / 2) / ew;
                        double right = (mid.x + eye * 2.4 / 2) / ew;
                        double top = (mid.y + eye * 0.45 - eye * 3.0 / 2) / h;
                        double bottom = (mid.y + eye * 0.45 + eye * 3.0 / 2) / h;
                        boxes.add(CollectionsKt.listOf(left, top, right, bottom));
                    }
                } catch (Throwable ignored) {
                }
                // The answer is always posted back on the main looper, whether detection
                // succeeded, failed part way, or found nothing.
                new Handler(Looper.getMainLooper()).post(() -> result.success(boxes));
            }).start();
        });

        // Share target — turns the ShareToPc share entry on or off.
        new MethodChannel(messenger, "filesync/sharetarget").setMethodCallHandler((call, result) -> {
            if ("setEnabled".equals(call.method)) {
                // Anything other than a literal true, including a missing argument, disables the
                // share entry.
                boolean on = Boolean.TRUE.equals(call.argument("enabled"));
                try {
                    // DONT_KILL_APP keeps the running process alive when the component state
                    // changes, so the toggle does not end the current session.
                    getPackageManager().setComponentEnabledSetting(
                        new ComponentName(this, "com.rennefen.filesync_app.ShareToPc"),
                        on
                            ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                    result.success(null);
                } catch (Exception e) {
                    result.error("failed", e.getMessage(), null);
                }
                return;
            }
            result.notImplemented();
        });

        // Nearby — the incoming-transfer overlay and the multicast lock for discovery.
        // Answers given in the overlay come back on this channel.
        nearbyChannel = new MethodChannel(messenger, "filesync/nearby");
        nearbyChannel.setMethodCallHandler((call, result) -> {
            if (call.method == null) {
                result.notImplemented();
                return;
            }
            switch (call.method) {
                // nearbyOverlay() builds the overlay on first use, so asking canOverlay also
                // creates it.
                case "canOverlay" -> result.success(nearbyOverlay().canDraw());
                case "showOverlay" -> {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> filesMaps =
                        (List<Map<String, Object>>) call.argument("files");
                    List<OfferedFile> files = new ArrayList<>();
                    @SuppressWarnings("unchecked")
                    Iterable<Map<String, Object>> entries =
                        filesMaps != null ? filesMaps : (Iterable<Map<String, Object>>) Collections.EMPTY_LIST;
                    // Each file entry must carry a numeric size; a missing size fails the unboxing
                    // and the call ends in an exception instead of an answer.
                    for (Map<String, Object> m : entries) {
                        files.add(new OfferedFile(
                            (String) m.get("name"),
                            ((Number) m.get("size")).longValue(),
                            Boolean.TRUE.equals(m.get("risky"))));
                    }
                    String id = call.argument("id");
                    String name = call.argument("name");
                    String fingerprint = call.argument("fingerprint");
                    Number total = call.argument("total");
                    Integer seconds = call.argument("seconds");
                    // Missing strings become empty, a missing total becomes 0 bytes, and a missing
                    // countdown becomes 90 seconds.
                    nearbyOverlay().show(
                        id != null ? id : "",
                        name != null ? name : "",
                        fingerprint != null ? fingerprint : "",
                        files,
                        total != null ? total.longValue() : 0L,
                        seconds != null ? seconds : 90);
                    result.success(true);
                }
                case "hideOverlay" -> {
                    nearbyOverlay().hide();
                    result.success(true);
                }
                case "multicastLock" -> {
                    // Held only while asked for; not reference-counted.
                    boolean on = Boolean.TRUE.equals(call.argument("on"));
                    WifiManager wifi = (WifiManager)
                        getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiManager.MulticastLock lock = multicastLock;
                    if (on) {
                        if (lock == null) {
                            lock = wifi.createMulticastLock("filesync-nearby");
                            // Not reference-counted, so one release undoes any number of acquires;
                            // the isHeld checks keep repeated on or off calls harmless.
                            lock.setReferenceCounted(false);
                            multicastLock = lock;
                        }
                        if (!lock.isHeld()) lock.acquire();
                    } else if (lock != null && lock.isHeld()) {
                        lock.release();
                    }
                    result.success(true);
                }
                default -> result.notImplemented();
            }
        });

        // Wi-Fi — join or leave a network by SSID and password.
        new MethodChannel(messenger, "filesync/wifi").setMethodCallHandler((call, result) -> {
            // The helper is created on the first call of any method, even one answered
            // notImplemented, and then reused for join and leave.
            if (wifiJoin == null) {
                wifiJoin = new WifiJoin(Objects.requireNonNull(getApplicationContext()));
            }
            if (call.method == null) {
                result.notImplemented();
                return;
            }
            switch (call.method) {
                case "join" -> {
                    String ssid = call.argument("ssid");
                    String password = call.argument("password");
                    // The answer comes later through the callback: a null error answers true, and
                    // any message is reported as a join error with that text.
                    wifiJoin.join(
                        ssid != null ? ssid : "", password != null ? password : "",
                        (error) -> {
                            if (error == null) result.success(true);
                            else result.error("join", error, null);
                            return Unit.INSTANCE;
                        });
                }
                case "leave" -> {
                    wifiJoin.leave();
                    result.success(true);
                }
                default -> result.notImplemented();
            }
        });

        // Device — the hardware id and storage figures.
        new MethodChannel(messenger, "filesync/device").setMethodCallHandler((call, result) -> {
            if ("hardwareId".equals(call.method)) {
                result.success(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                return;
            }
            if (!"storage".equals(call.method)) {
                result.notImplemented();
                return;
            }
            try {
                // Total and free come from the external storage volume; free uses available bytes,
                // the space this app may actually use.
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long media = 0;
                // The media figure sums the SIZE column of every image and video row the resolver
                // returns, e.g. rows of 1000, 2000 and 3000 bytes add up to 6000.
                for (Uri collection : CollectionsKt.listOf(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                    try (Cursor c = getContentResolver().query(collection,
                        new String[] {MediaStore.MediaColumns.SIZE}, null, null, null)) {
                        while (c != null && c.moveToNext()) media += c.getLong(0);
                    } catch (SecurityException ignored) {}
                }
                result.success(MapsKt.mapOf(
                    new Pair("total", stat.getTotalBytes()),
                    new Pair("free", stat.getAvailableBytes()),
                    new Pair("media", media)));
            } catch (Exception e) {
                result.error("failed", e.getMessage(), null);
            }
        });

        // System — media management access, opening and saving files, and wallpapers.
        // Media management is asked for on Android 12+; older versions always pass.
        new MethodChannel(messenger, "filesync/system").setMethodCallHandler((call, result) -> {
            if (call.method == null) {
                result.notImplemented();
                return;
            }
            switch (call.method) {
                // API 31 is Android 12; before it there is no separate media management grant, so
                // the answer is always true.
                case "canManageMedia" -> result.success(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S || MediaStore.canManageMedia(getApplicationContext()));
                case "openManageMedia" -> {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        startActivity(new Intent(Settings.ACTION_REQUEST_MANAGE_MEDIA, Uri.parse("package:" + getPackageName())));
                    }
                    // Answers null right after starting the settings screen, without waiting for
                    // the user's choice; on older versions it starts nothing.
                    result.success(null);
                }
                // Hand a file to another app that can open it.
                case "openWith" -> {
                    String path = call.argument("path");
                    String mime = call.argument("mime");
                    if (mime == null) mime = "*/*";
                    if (path == null) { result.error("no_path", "No file given.", null); return; }
                    try {
                        // The authority is the package name plus .share; a path outside the
                        // provider's configured folders makes getUriForFile throw, which is
                        // answered as failed.
                        Uri uri = FileProvider.getUriForFile(
                            getApplicationContext(), getPackageName() + ".share", new File(path));
                        Intent open = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(uri, mime)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Any app able to view this file, besides ourselves.
                        List<android.content.pm.ResolveInfo> viewers =
                            getPackageManager()
                                .queryIntentActivities(open, PackageManager.MATCH_DEFAULT_ONLY);
                        boolean any = false;
                        for (android.content.pm.ResolveInfo r : viewers) {
                            // Viewers in this app's own package do not count, so a file only this
                            // app could open answers false instead of showing a chooser.
                            if (!r.activityInfo.packageName.equals(getPackageName())) { any = true; break; }
                        }
                        if (!any) { result.success(false); return; }
                        // The read grant is set on the chooser too, so the app picked from it can
                        // read the content URI.
                        startActivity(Intent.createChooser(open, "Open with")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                        result.success(true);
                    } catch (Exception e) {
                        result.error("failed", e.getMessage(), null);
                    }
                }
                // Keep a file in Downloads > FileSync. The copy runs off the main thread.
                case "saveToDownloads" -> {
                    String path = call.argument("path");
                    String name = call.argument("name");
                    if (name == null) name = "file";
                    String mime = call.argument("mime");
                    if (mime == null) mime = "application/octet-stream";
                    if (path == null) { result.error("no_path", "No file given.", null); return; }
                    String fileName = name;
                    String mimeType = mime;
                    // The copy runs on its own thread; saveToDownloadsFile posts the answer back
                    // to the UI thread itself.
                    new Thread(() -> saveToDownloadsFile(fileName, path, mimeType, result)).start();
                }
                // Save into the Gallery, as a photo or a video.
                case "saveToMedia" -> {
                    String path = call.argument("path");
                    String name = call.argument("name");
                    if (name == null) name = "file";
                    String mime = call.argument("mime");
                    if (mime == null) mime = Boolean.TRUE.equals(call.argument("video")) ? "video/mp4" : "image/jpeg";
                    Boolean videoArg = call.argument("video");
                    boolean video = videoArg != null ? videoArg : false;
                    if (path == null) { result.error("no_path", "No file given.", null); return; }
                    String mediaName = name;
                    String mediaMime = mime;
                    // A missing video flag saves as a photo; the MIME type defaults to JPEG, or to
                    // MP4 for a video.
                    new Thread(() -> saveMediaFile(video, mediaName, path, mediaMime, result)).start();
                }
                // Set a photo as wallpaper — onto the home screen, the lock screen, or both.
                case "setWallpaper" -> {
                    String path = call.argument("path");
                    String target = call.argument("target");
                    // Only home and lock pick a single screen in setWallpaper; a missing target,
                    // or any other value, sets both.
                    if (target == null) target = "both";
                    if (path == null) { result.error("no_path", "No photo given.", null); return; }
                    String choice = target;
                    new Thread(() -> setWallpaper(choice, path, result)).start();
                }
                default -> result.notImplemented();
            }
        });

        // Background — scheduled backups and share uploads.
        new MethodChannel(messenger, "filesync/background").setMethodCallHandler((call, result) -> {
            if ("schedule".equals(call.method)) {
                // Defaults when an argument is missing: every 60, Wi-Fi only on, charging off,
                // battery-not-low on, instant on, instantDelay 15. Only an explicit false turns
                // off the options that default to on.
                BackupScheduler.INSTANCE.apply(
                    getApplicationContext(),
                    Boolean.TRUE.equals(call.argument("enabled")),
                    call.argument("every") != null ? (int) call.argument("every") : 60,
                    !Boolean.FALSE.equals(call.argument("wifiOnly")),
                    Boolean.TRUE.equals(call.argument("charging")),
                    !Boolean.FALSE.equals(call.argument("batteryNotLow")),
                    !Boolean.FALSE.equals(call.argument("instant")),
                    call.argument("instantDelay") != null ? (int) call.argument("instantDelay") : 15);
                result.success(null);
            } else if ("shareUploads".equals(call.method)) {
                // Mobile-data uploads stay off unless explicitly true, and the delay defaults to
                // 0.
                BackupScheduler.INSTANCE.shareUploads(
                    getApplicationContext(),
                    Boolean.TRUE.equals(call.argument("enabled")),
                    Boolean.TRUE.equals(call.argument("mobile")),
                    call.argument("delay") != null ? (int) call.argument("delay") : 0);
                result.success(null);
            } else {
                result.notImplemented();
            }
        });

        // Autostart — MIUI keeps its own autostart list; its state is read through
        // the hidden app-op 10008.
        new MethodChannel(messenger, "filesync/keepalive").setMethodCallHandler((call, result) -> {
            if ("autostart".equals(call.method)) {
                result.success(autostartState());
            } else if ("openAutostart".equals(call.method)) {
                result.success(openAutostart());
            } else {
                result.notImplemented();
            }
        });
    }

    /** Copy a file into Downloads > FileSync and answer the name it carries. */
    private void saveToDownloadsFile(
        String fileName, String path, String mime, MethodResult result) {
        try {
            String saved;
            // Q is API 29. Before it, the file goes into this app's own Downloads folder, or its
            // internal files folder when external storage is missing, and the name asked for is
            // answered as saved.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (dir == null) dir = getFilesDir();
                FilesKt.copyTo(
                    new File(path),
                    new File(dir, fileName), false, ConstantsKt.DEFAULT_BUFFER_SIZE);
                saved = fileName;
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                values.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS + "/FileSync");
                // IS_PENDING 1 keeps the new row hidden from other apps while the bytes are still
                // being written.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                Uri uri = getContentResolver()
                    .insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                if (uri == null) throw new Exception("Android would not create the file.");
                // Both streams close before the pending flag is cleared, so the file only becomes
                // visible once every byte is written.
                try (java.io.OutputStream out = getContentResolver().openOutputStream(uri);
                     java.io.FileInputStream in = new java.io.FileInputStream(new File(path))) {
                    ByteStreamsKt.copyTo(
                        in, out, ConstantsKt.DEFAULT_BUFFER_SIZE);
                } catch (Exception e) {
                    // A copy that fails leaves no hidden half-written file behind.
                    getContentResolver().delete(uri, null, null);
                    throw e;
                }
                values.clear();
                // Clearing IS_PENDING publishes the finished file in Downloads > FileSync.
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                getContentResolver().update(uri, values, null, null);

                // Android may have given the file another name than asked for —
                // answer the name actually used.
                String actual = null;
                try (Cursor c = getContentResolver().query(uri,
                        new String[] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
                    if (c != null && c.moveToFirst()) actual = c.getString(0);
                }
                saved = actual != null ? actual : fileName;
            }
            final String name = saved;
            // Every outcome is answered on the UI thread, because this method runs on a worker
            // thread started by the saveToDownloads handler.
            runOnUiThread(() -> result.success(name));
        } catch (Exception e) {
            runOnUiThread(() -> result.error("failed", e.getMessage(), null));
        }
    }

    /** Put one photo on the home screen, the lock screen, or both. */
    private void setWallpaper(String target, String path, MethodResult result) {
        try {
            // Home and lock map to one flag each; every other target ORs both, so one image goes
            // to both screens in one call.
            int which = switch (target) {
                case "home" -> WallpaperManager.FLAG_SYSTEM;
                case "lock" -> WallpaperManager.FLAG_LOCK;
                default -> WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
            };
            try (java.io.FileInputStream in = new java.io.FileInputStream(new File(path))) {
                // A null crop hint uses the whole image, and true allows the wallpaper to be
                // backed up.
                WallpaperManager.getInstance(getApplicationContext())
                    .setStream(in, null, true, which);
            }
            runOnUiThread(() -> result.success(null));
        } catch (Exception e) {
            runOnUiThread(() -> result.error("failed", e.getMessage(), null));
        }
    }

    /** Save one file into Pictures or Movies > FileSync, where the gallery sees it. */
    private void saveMediaFile(
        boolean video, String name, String path, String mime, MethodResult result) {
        try {
            String saved;
            // Before Q the file goes into this app's own Movies or Pictures folder, or the
            // internal files folder, and only the bare name is answered.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                File dir = getExternalFilesDir(
                    video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
                if (dir == null) dir = getFilesDir();
                FilesKt.copyTo(
                    new File(path),
                    new File(dir, name), false, ConstantsKt.DEFAULT_BUFFER_SIZE);
                saved = name;
            } else {
                String folder =
                    video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
                Uri collection = video
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder + "/FileSync");
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                // Videos go into the video collection and photos into the image collection,
                // matching the folder chosen above.
                Uri uri = getContentResolver().insert(collection, values);
                if (uri == null) throw new Exception("Android would not create the file.");
                try (java.io.OutputStream out = getContentResolver().openOutputStream(uri);
                     java.io.FileInputStream in = new java.io.FileInputStream(new File(path))) {
                    ByteStreamsKt.copyTo(
                        in, out, ConstantsKt.DEFAULT_BUFFER_SIZE);
                } catch (Exception e) {
                    getContentResolver().delete(uri, null, null);
                    throw e;
                }
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                getContentResolver().update(uri, values, null, null);

                String actual = null;
                try (Cursor c = getContentResolver().query(uri,
                        new String[] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
                    if (c != null && c.moveToFirst()) actual = c.getString(0);
                }
                // Unlike the Downloads save, the answer carries the folder, e.g.
                // Pictures/FileSync/photo.jpg, using the name the system actually gave the file.
                saved = folder + "/FileSync/" + (actual != null ? actual : name);
            }
            final String savedPath = saved;
            runOnUiThread(() -> result.success(savedPath));
        } catch (Exception e) {
            runOnUiThread(() -> result.error("failed", e.getMessage(), null));
        }
    }

    /** Whether this is a Xiaomi, Redmi or POCO phone. */
    private boolean isXiaomi() {
        // Checks both the manufacturer and the brand fields against each of the three names, so a
        // device counts if either field matches.
        return CollectionsKt.listOf("xiaomi", "redmi", "poco")
            .stream().anyMatch(m -> StringsKt.equals(Build.MANUFACTURER, m, true) || StringsKt.equals(Build.BRAND, m, true));
    }

    /**
     * Answers one of three strings: unsupported on other makers or on any failure, allowed when
     * the op mode is MODE_ALLOWED, blocked for any other mode.
     */
    private String autostartState() {
        if (!isXiaomi()) {
            return "unsupported";
        }
        AppOpsManager ops = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        try {
            // checkOpNoThrow with an int op code is not public API, so it is reached by
            // reflection; a missing method or a failed call falls into the catch.
            Object value = AppOpsManager.class
                .getMethod("checkOpNoThrow", int.class, int.class, String.class)
                .invoke(ops, 10008, android.os.Process.myUid(), getPackageName());
            return (Integer) Objects.requireNonNull(value) == AppOpsManager.MODE_ALLOWED
                ? "allowed" : "blocked";
        } catch (Exception e) {
            return "unsupported";
        }
    }

    /**
     * Tries the vendor's autostart screen first, then this app's system settings page; answers
     * false only when neither can be started.
     */
    private boolean openAutostart() {
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start in its own task.
        Intent intent = new Intent().setComponent(new ComponentName(
            "com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            try {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            } catch (Exception ignored) {
                return false;
            }
        }
    }

    /**
     * The overlay is created once per activity and reused, so shows and hides always act on the
     * same instance.
     */
    private NearbyOverlay nearbyOverlay() {
        if (overlay == null) {
            overlay = new NearbyOverlay(
                Objects.requireNonNull(getApplicationContext()),
                (id, decision) -> {
                    // Reads the channel at answer time, so answers are dropped quietly if the
                    // nearby channel was never set up.
                    MethodChannel channel = nearbyChannel;
                    if (channel != null) {
                        // The decision goes back to Flutter as overlayAnswer with the transfer id
                        // and decision; null means no reply is awaited.
                        channel.invokeMethod(
                            "overlayAnswer",
                            MapsKt.mapOf(new Pair("id", id), new Pair("decision", decision)),
                            null);
                    }
                    return Unit.INSTANCE;
                });
        }
        return overlay;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both bridges are null until configureFlutterEngine runs, so an early intent is ignored
        // here and only the launch intent is read at setup.
        if (tap != null) tap.handleIntent(intent);
        if (connect != null) connect.handleIntent(intent);
    }

    @Override
    public void onPause() {
        // The tap bridge pauses before the activity does and resumes only after super.onResume, so
        // it is active only while the activity is in the foreground.
        if (tap != null) tap.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tap != null) tap.resume();
    }
}
