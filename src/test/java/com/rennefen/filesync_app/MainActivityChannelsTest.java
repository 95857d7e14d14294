package com.rennefen.filesync_app;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity's channels, each called as the Dart side calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityChannelsTest.Detector.class, MainActivityChannelsTest.Wallpapers.class})
public class MainActivityChannelsTest {
    private static final String NEARBY = "filesync/nearby", WIFI = "filesync/wifi", SYSTEM = "filesync/system",
            BACKGROUND = "filesync/background";

    /** The face detector's native part: finds a face (and a doubtful one) when the middle pixel is set. */
    @Implements(FaceDetector.class)
    public static class Detector {
        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            return bitmap.getWidth() == 16 && bitmap.getPixel(8, 8) != bitmap.getPixel(0, 0) ? 2 : 0;
        }

        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int i) {
            ReflectionHelpers.setField(face, "mConfidence", i == 0 ? 0.9f : 0.3f);
            ReflectionHelpers.setField(face, "mMidPointX", 8f);
            ReflectionHelpers.setField(face, "mMidPointY", 8f);
            ReflectionHelpers.setField(face, "mEyesDist", 4f);
        }
    }

    /** The wallpaper service: Robolectric's own shadow of it needs an SDK 36 class. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        static int which;
        static Bitmap set;

        @Implementation
        protected int setStream(InputStream in, Rect crop, boolean backup, int which) {
            Wallpapers.which = which;
            set = BitmapFactory.decodeStream(in);
            return 1;
        }
    }

    private DartSide d;
    private ContentResolver resolver;

    @Before
    public void launch() {
        d = new DartSide().listen(NEARBY);
        resolver = d.activity.getContentResolver();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void facesFindBoxesInThePixels() {
        byte[] rgba = new byte[17 * 16 * 4];
        rgba[(8 * 17 + 8) * 4] = rgba[(8 * 17 + 8) * 4 + 3] = (byte) 255;
        Object[] answer = d.send("filesync/faces", "detect", Map.of("rgba", rgba, "width", 17, "height", 16));
        assertEquals("no answer", answer[0]);
        // Only the confident face, its box as fractions of the even 16-pixel width.
        List<List<Double>> boxes = (List<List<Double>>) DartSide.await(answer);
        assertEquals(1, boxes.size());
        assertArrayEquals(new double[] {0.2, 0.2375, 0.8, 0.9875}, boxes.get(0).stream().mapToDouble(x -> x).toArray(), 1e-9);
    }

    @Test
    public void facesTooSmallOrWithoutPixelsAnswerEmptyAtOnce() {
        for (Map<String, ?> args : List.of(Map.of("rgba", new byte[16 * 7 * 4], "width", 16, "height", 7), Map.of("width", 16, "height", 16))) {
            assertEquals(List.of(), d.send("filesync/faces", "detect", args)[0]);
        }
    }

    @Test
    public void shareTargetTurnsTheShareEntryOnAndOff() {
        ComponentName entry = new ComponentName(d.activity, "com.rennefen.filesync_app.ShareToPc");
        assertNull(d.call("filesync/sharetarget", "setEnabled", Map.of("enabled", true)));
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, d.activity.getPackageManager().getComponentEnabledSetting(entry));
        d.call("filesync/sharetarget", "setEnabled", Map.of());
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, d.activity.getPackageManager().getComponentEnabledSetting(entry));
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(d.activity.getApplicationContext().getSystemService("window"))).getViews();
    }

    private View show(String id, int seconds) {
        d.call(NEARBY, "showOverlay", Map.of("id", id, "name", "Pat's laptop", "fingerprint", "AB12", "total", 2010, "seconds", seconds,
                "files", List.of(Map.of("name", "notes.txt", "size", 10), Map.of("name", "setup.exe", "size", 2000, "risky", true))));
        return windows().get(windows().size() - 1);
    }

    @Test
    public void nearbyCardAnswersThroughDart() {
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, d.call(NEARBY, "canOverlay", null));
        View card = show("t1", 90);
        assertTrue(DartSide.find(card, "wants to send you 2 files  ·  2.0 KB") != null && DartSide.find(card, "⚠  setup.exe   (2.0 KB)") != null);
        DartSide.find(card, "Accept").performClick();
        assertEquals(List.of(NEARBY + " overlayAnswer {id=t1, decision=accept}"), d.heard);
        assertFalse(windows().contains(card));
    }

    @Test
    public void nearbyDecisionsHideAndMulticastLock() {
        ShadowSettings.setCanDrawOverlays(true);
        View card = show("a", 90);
        ((CheckBox) DartSide.find(card, "Always accept from this device")).setChecked(true);
        DartSide.find(card, "Accept").performClick();
        DartSide.find(show("d", 90), "Decline").performClick();
        DartSide.find(show("b", 90), "Block").performClick();
        show("t", 0);
        DartSide.idle();
        card = show("h", 90);
        d.call(NEARBY, "hideOverlay", null);
        DartSide.idle();
        assertFalse(windows().contains(card));
        String answer = NEARBY + " overlayAnswer {id=";
        assertEquals(List.of(answer + "a, decision=acceptAlways}", answer + "d, decision=decline}", answer + "b, decision=block}",
                answer + "t, decision=decline}"), d.heard);

        d.call(NEARBY, "multicastLock", Map.of("on", true));
        WifiManager.MulticastLock lock = ReflectionHelpers.getField(d.activity, "multicastLock");
        assertTrue(lock.isHeld());
        d.call(NEARBY, "multicastLock", Map.of("on", false));
        assertFalse(lock.isHeld());
    }

    private ConnectivityManager.NetworkCallback request() {
        Set<ConnectivityManager.NetworkCallback> callbacks =
                shadowOf(d.activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks();
        assertEquals(1, callbacks.size());
        return callbacks.iterator().next();
    }

    @Test
    public void wifiJoinsAndLeaves() {
        ConnectivityManager connectivity = d.activity.getSystemService(ConnectivityManager.class);
        Object[] answer = d.send(WIFI, "join", Map.of("ssid", "FileSync-PC", "password", "secret123"));
        Network network = ShadowNetwork.newInstance(7);
        request().onAvailable(network);
        assertEquals(true, DartSide.await(answer));
        assertEquals(network, connectivity.getBoundNetworkForProcess());
        assertEquals(true, d.call(WIFI, "leave", null));
        assertNull(connectivity.getBoundNetworkForProcess());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void wifiRefusalsAnswerJoinErrors() {
        WifiManager wifi = d.activity.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        assertEquals("join:Wi-Fi is switched off on this phone. Switch it on (the panel that just opened), then scan the code again.",
                d.call(WIFI, "join", Map.of("ssid", "PC")));
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(d.activity.getApplication()).getNextStartedActivity().getAction());
        wifi.setWifiEnabled(true);
        Object[] answer = d.send(WIFI, "join", Map.of("ssid", "PC"));
        request().onUnavailable();
        assertEquals("join:Could not join \"PC\". Is the hotspot on, and is the phone close to the PC?", DartSide.await(answer));
    }

    @Test
    public void deviceGivesIdAndStorage() {
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 40, 30);
        Robolectric.setupContentProvider(MediaSizes.class, MediaStore.AUTHORITY);
        assertEquals("a1b2", d.call("filesync/device", "hardwareId", null));
        assertEquals(Map.of("total", 409600L, "free", 122880L, "media", 6000L), d.call("filesync/device", "storage", null));
    }

    /** A media store holding two photos and a video, of 1000, 2000 and 3000 bytes. */
    public static class MediaSizes extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            for (long size : uri.getPath().contains("images") ? new long[] {1000, 2000} : new long[] {3000}) rows.addRow(new Object[] {size});
            return rows;
        }

        @Override public boolean onCreate() { return true; }

        @Override public String getType(Uri uri) { return null; }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private File file(File dir, String name) throws Exception {
        return Files.write(new File(dir, name).toPath(), "hello".getBytes()).toFile();
    }

    private void viewer(String pkg) {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = pkg;
        shadowOf(d.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("content://com.rennefen.filesync_app.share/files/doc.pdf"), "application/pdf"), viewer);
    }

    @Test
    public void systemOpensWithAnotherApp() throws Exception {
        viewer("com.example.viewer");
        File doc = file(d.activity.getFilesDir(), "doc.pdf");
        assertEquals(true, d.call(SYSTEM, "openWith", Map.of("path", doc.getPath(), "mime", "application/pdf")));
        Intent chooser = shadowOf(d.activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("content://com.rennefen.filesync_app.share/files/doc.pdf", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** Where a saved file landed: folder, pending flag and bytes of the row with this name. */
    private String landed(Uri collection, String name) throws Exception {
        try (Cursor c = resolver.query(collection, new String[] {"_display_name", "relative_path", "is_pending", "_data"}, null, null, null)) {
            while (c.moveToNext()) {
                if (name.equals(c.getString(0))) {
                    return c.getString(1) + " " + c.getInt(2) + " " + new String(Files.readAllBytes(new File(c.getString(3)).toPath()));
                }
            }
        }
        return null;
    }

    @Test
    public void systemSavesOpensAndSetsWallpapers() throws Exception {
        String path = file(d.activity.getCacheDir(), "src").getPath();
        // The system names the file: an octet stream gets .bin, a JPEG photo .jpg.
        assertEquals("notes.txt.bin", d.call(SYSTEM, "saveToDownloads", Map.of("path", path, "name", "notes.txt")));
        assertEquals("Download/FileSync 0 hello", landed(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "notes.txt.bin"));
        assertEquals("Pictures/FileSync/photo.jpg", d.call(SYSTEM, "saveToMedia", Map.of("path", path, "name", "photo")));
        assertEquals("Pictures/FileSync 0 hello", landed(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo.jpg"));
        assertEquals("Movies/FileSync/clip.mp4",
                d.call(SYSTEM, "saveToMedia", Map.of("path", path, "name", "clip.mp4", "video", true, "mime", "video/mp4")));
        assertEquals("Movies/FileSync 0 hello", landed(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4"));
        assertTrue(((String) d.call(SYSTEM, "saveToMedia", Map.of("path", "/missing.jpg"))).startsWith("failed:"));

        Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        File png = new File(d.activity.getCacheDir(), "w.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNull(d.call(SYSTEM, "setWallpaper", Map.of("path", png.getPath(), "target", "lock")));
        assertEquals(WallpaperManager.FLAG_LOCK, Wallpapers.which);
        assertEquals(4, Wallpapers.set.getWidth());
        d.call(SYSTEM, "setWallpaper", Map.of("path", png.getPath()));
        assertEquals(WallpaperManager.FLAG_LOCK | WallpaperManager.FLAG_SYSTEM, Wallpapers.which);

        // Only this app views it: false; a file outside share_paths: failed.
        viewer(d.activity.getPackageName());
        assertEquals(false, d.call(SYSTEM, "openWith", Map.of("path", file(d.activity.getFilesDir(), "doc.pdf").getPath(),
                "mime", "application/pdf")));
        assertEquals("failed:Failed to find configured root that contains /etc/hosts", d.call(SYSTEM, "openWith", Map.of("path", "/etc/hosts")));
        for (String method : List.of("openWith", "saveToDownloads", "saveToMedia")) {
            assertEquals("no_path:No file given.", d.call(SYSTEM, method, Map.of("name", "x")));
        }
        assertEquals("no_path:No photo given.", d.call(SYSTEM, "setWallpaper", Map.of()));
    }

    private Map<String, WorkRequest> work() {
        return WorkManager.getInstance(d.activity).getUniqueWork();
    }

    @Test
    public void backgroundSchedulesBackups() {
        assertNull(d.call(BACKGROUND, "schedule", Map.of("enabled", true, "every", 5, "charging", true)));
        assertTrue(d.activity.getSharedPreferences("filesync_backup", 0).getBoolean("charging", false));
        PeriodicWorkRequest periodic = (PeriodicWorkRequest) work().get("filesync-backup-periodic");
        assertEquals(15 * 60_000L, periodic.intervalMillis);
        assertEquals(NetworkType.UNMETERED, periodic.constraints.requiredNetworkType);
        assertTrue(periodic.constraints.requiresCharging && periodic.constraints.requiresBatteryNotLow);
        WorkRequest media = work().get("filesync-backup-media");
        assertEquals(Set.of(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI),
                media.constraints.contentUriTriggers.keySet());
        assertEquals(15_000L, media.constraints.triggerContentUpdateDelayMillis);
        assertTrue(media.inputData.getBoolean("media", false));
    }

    @Test
    public void backgroundOffLeavesShareUploads() {
        d.call(BACKGROUND, "shareUploads", Map.of("enabled", true, "mobile", true, "delay", 30));
        WorkRequest share = work().get("filesync-share-uploads");
        assertEquals(NetworkType.CONNECTED, share.constraints.requiredNetworkType);
        assertEquals(30 * 60_000L, share.initialDelayMillis);
        d.call(BACKGROUND, "schedule", Map.of("enabled", true, "instant", false));
        assertEquals(Set.of("filesync-share-uploads", "filesync-backup-periodic"), work().keySet());
        d.call(BACKGROUND, "schedule", Map.of("enabled", false));
        assertEquals(Set.of("filesync-share-uploads"), work().keySet());
        d.call(BACKGROUND, "shareUploads", Map.of("enabled", false));
        assertTrue(work().isEmpty());
    }

    @Test
    public void keepaliveReadsAutostartOnXiaomi() {
        assertEquals("unsupported", d.call("filesync/keepalive", "autostart", null));
        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals("allowed", d.call("filesync/keepalive", "autostart", null));
        d.activity.getSystemService(AppOpsManager.class).setMode(10008, android.os.Process.myUid(), d.activity.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        assertEquals("blocked", d.call("filesync/keepalive", "autostart", null));
        assertEquals(true, d.call("filesync/keepalive", "openAutostart", null));
        assertEquals("com.miui.securitycenter", shadowOf(d.activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
