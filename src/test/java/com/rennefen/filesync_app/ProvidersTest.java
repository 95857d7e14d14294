/*
 * Exercises the app's content providers and its Dart bridge under Robolectric, with a scripted
 * Dart side. A before-hook registers a "documentsMain" entry point. Each engine the bridge starts
 * with it records itself in docsEngine and forwards "filesync/docs" calls to whatever handler sits
 * in docs. That handler is looked up per call, so a test can swap answers midway. holdReady lets a
 * test hold back the engine's "ready" and send it by hand, and provider tests build the PC library
 * by writing index.json and backup_cache.json under the files directory.
 */
package com.rennefen.filesync_app;

import static com.rennefen.filesync_app.DartSide.bg;
import static com.rennefen.filesync_app.DartSide.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.DartExecutor;
import unnamed.MethodCall;
import unnamed.MethodHandler;

/** The connect, documents and cloud-media providers, PcIndex and DartBridge. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * Authority of the documents provider, used to build roots, document and child-document URIs.
     */
    private static final String DOCS = "com.thedrlinitiative.filesync.documents";
    /**
     * Base URI of the cloud-media provider; tests append paths such as "media", "media/h1",
     * "preview/h1", "album" or "deleted_media".
     */
    private static final Uri CLOUD = Uri.parse("content://com.rennefen.filesync_app.cloud");

    /** The Dart side of the bridge's "filesync/docs" channel; the engine keeps its channel, each test sets this. */
    private static volatile MethodHandler docs;
    /**
     * When true, a new engine wires its handler but stays silent, so the test decides when "ready"
     * reaches the bridge.
     */
    private static volatile boolean holdReady;
    /**
     * The newest engine the entry point ran for; tests null it and then poll until it is set
     * again, which tells them the bridge started an engine.
     */
    private static volatile DartExecutor docsEngine;

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = ctx.getContentResolver();

    /**
     * holdReady is reset before each test so a held ready cannot leak into the next one; docs is
     * left for each test to set.
     */
    @Before
    public void documentsMain() {
        holdReady = false;
        DartExecutor.DART_MAINS.put("documentsMain", executor -> {
            docsEngine = executor;
            executor.binaryMessenger.setDartHandler("filesync/docs", (call, result) -> docs.onMethodCall(call, result));
            // The ready call passes null arguments and a null result, so nothing waits on an
            // answer to it.
            if (!holdReady) executor.binaryMessenger.callPlatform("filesync/docs", "ready", null, null);
        });
    }

    /**
     * Writes the items JSON wrapped as {"items": ...} and the hashes text as it is, unchecked, so
     * a test can feed broken JSON on purpose.
     */
    private void index(String items, String hashes) throws Exception {
        File index = new File(ctx.getFilesDir(), "pc_library/index.json");
        // pc_library may not exist yet in a fresh files directory, and writeString would fail
        // without it.
        index.getParentFile().mkdirs();
        Files.writeString(index.toPath(), "{\"items\":" + items + "}");
        Files.writeString(new File(ctx.getFilesDir(), "backup_cache.json").toPath(), hashes);
    }

    /**
     * Reads from the cursor's current position to its end, leaving it past the last row; callers
     * must reposition before reading it again.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> out = new ArrayList<>();
        while (cursor.moveToNext()) out.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        return out;
    }

    @Test
    public void connectRequestReachesDartAsCourier() throws Exception {
        // One-slot array so the lambda can hand the received call back to the test.
        MethodCall[] seen = new MethodCall[1];
        docs = (call, result) -> {
            seen[0] = call;
            result.success(Map.of("status", 201, "body", new byte[] {7}, "type", "text/plain"));
        };
        Bundle headers = new Bundle();
        headers.putString("Accept", "*/*");
        Bundle request = new Bundle();
        request.putString("method", "GET");
        request.putString("target", "/x");
        request.putBundle("headers", headers);
        Uri connect = Uri.parse("content://com.rennefen.filesync_app.connect");
        // The request bundle holds no body, so the call to Dart carries an empty byte array,
        // checked as length 0 below.
        Bundle reply = bg(() -> resolver.call(connect, "request", null, request));
        Map<?, ?> args = (Map<?, ?>) seen[0].arguments;
        // The provider's "request" reaches Dart as method "courier", with the nested headers
        // bundle flattened into a plain map.
        assertEquals("courier", seen[0].method);
        assertEquals(List.of("GET", "/x", Map.of("Accept", "*/*"), 0),
                List.of(args.get("method"), args.get("target"), args.get("headers"), ((byte[]) args.get("body")).length));
        // The Dart map comes back as the reply bundle: status 201, type text/plain and body byte
        // 7.
        assertEquals(List.of(201, "text/plain", 7), List.of(reply.getInt("status"), reply.getString("type"), (int) reply.getByteArray("body")[0]));

        // A Dart error turns into status 0 with an error text rather than an exception from call.
        docs = (call, result) -> result.error("down", null, null);
        reply = bg(() -> resolver.call(connect, "request", null, request));
        assertEquals(0, reply.getInt("status"));
        assertTrue(reply.getString("error").contains("did not answer"));
    }

    @Test
    public void connectAnswersStatusZeroWhenDartIsNotReadyAndARetryWaitsForItsOwnEngine() throws Exception {
        // Clearing the shared bridge's channel forces a fresh engine, so one left ready by an
        // earlier test cannot answer.
        ReflectionHelpers.setField(DartBridge.INSTANCE, "channel", null);
        docs = (call, result) -> result.success(Map.of("status", 204));
        holdReady = true;
        docsEngine = null;
        Uri connect = Uri.parse("content://com.rennefen.filesync_app.connect");
        // The request blocks, so it runs on its own thread while this thread idles the looper.
        FutureTask<Bundle> first = new FutureTask<>(() -> resolver.call(connect, "request", null, new Bundle()));
        new Thread(first).start();
        idleUntil(() -> docsEngine != null);
        // Kept so the test can check its shutdown and replay its ready afterwards.
        DartExecutor late = docsEngine;
        Bundle reply = first.get(45, TimeUnit.SECONDS); // the ready wait runs out after thirty seconds
        assertEquals(0, reply.getInt("status"));
        assertTrue(reply.getString("error").contains("did not answer"));
        DartSide.idle();
        assertNull(late.entrypoint); // the engine that never got ready is shut down

        // Its ready comes late; the retry starts a new engine and waits for that one's ready.
        late.binaryMessenger.callPlatform("filesync/docs", "ready", null, null);
        // Nulled so the poll below waits for the retry's new engine instead of seeing the old one.
        docsEngine = null;
        FutureTask<Bundle> retry = new FutureTask<>(() -> resolver.call(connect, "request", null, new Bundle()));
        new Thread(retry).start();
        idleUntil(() -> docsEngine != null);
        // Counts 20 down to 0, so idleUntil checks 21 times; had the retry taken the stale ready,
        // it would be done by then.
        int[] rounds = {20};
        idleUntil(() -> rounds[0]-- <= 0);
        assertFalse(retry.isDone());
        // Only the ready of the retry's own engine releases it, and Dart's 204 then comes through.
        docsEngine.binaryMessenger.callPlatform("filesync/docs", "ready", null, null);
        idleUntil(retry::isDone);
        assertEquals(204, retry.get().getInt("status"));
    }

    /** MediaStore as the documents provider queries it: one photo, one video. */
    public static final class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        /**
         * The caller's projection becomes the columns and the row values fill them by position, so
         * they must follow the order the documents provider asks for; the photo's MIME type is
         * null on purpose.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean video = uri.getPath().contains("video");
            // Rows come back for the whole collection (last segment "media") or for the matching
            // id, 2 for the video and 1 for the photo; any other id gives an empty cursor.
            if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(video ? "2" : "1")) {
                cursor.addRow(video ? new Object[] {2, "v.mp4", "video/mp4", 20, 3000} : new Object[] {1, "a.jpg", null, 10, 1000});
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void documentsListRootPhoneAndPcOnlyItemsNewestFirst() throws Exception {
        // Registers the fake MediaStore under the "media" authority so the documents provider's
        // queries land in Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // backup_cache.json lists h2, so only h1 counts as PC-only and shows among the children.
        index("[[\"h1\",\"p.jpg\",2000000,5,0],[\"h2\",\"q.jpg\",9000000,6,0]]", "{\"k\":[\"h2\"]}");
        try (Cursor roots = resolver.query(DocumentsContract.buildRootsUri(DOCS), null, (Bundle) null, null)) {
            assertEquals(List.of("root"), column(roots, DocumentsContract.Root.COLUMN_DOCUMENT_ID));
        }
        try (Cursor root = resolver.query(DocumentsContract.buildDocumentUri(DOCS, "root"), null, (Bundle) null, null)) {
            assertEquals(List.of(DocumentsContract.Document.MIME_TYPE_DIR), column(root, DocumentsContract.Document.COLUMN_MIME_TYPE));
        }
        try (Cursor kids = resolver.query(DocumentsContract.buildChildDocumentsUri(DOCS, "root"), null, (Bundle) null, null)) {
            // Newest first: the photo's 1000 is reported below as 1000000, so on the same scale
            // the video's 3000 leads, h1's 2000000 follows, then the photo; local ids read
            // l:<id>:v or l:<id>:i, PC ids r:<hash>.
            assertEquals(List.of("l:2:v", "r:h1", "l:1:i"), column(kids, DocumentsContract.Document.COLUMN_DOCUMENT_ID));
            // Position 2 is the photo: its null MIME type has become image/jpeg, worked out from
            // a.jpg.
            kids.moveToPosition(2);
            assertEquals(List.of("a.jpg", "image/jpeg", "1000000"), List.of(kids.getString(1), kids.getString(2), kids.getString(5)));
        }
        // Single-document queries resolve both a local and a PC id back to exactly one row.
        for (String id : new String[] {"l:1:i", "r:h1"}) {
            try (Cursor one = resolver.query(DocumentsContract.buildDocumentUri(DOCS, id), null, (Bundle) null, null)) {
                assertEquals(List.of(id), column(one, DocumentsContract.Document.COLUMN_DOCUMENT_ID));
            }
        }
    }

    /**
     * Asks for a 64 by 64 image and reports whether a descriptor came back, closing it at once; a
     * null descriptor, not an exception, means no thumbnail.
     */
    private boolean thumbnail(String id) throws Exception {
        Bundle size = new Bundle();
        size.putParcelable(ContentResolver.EXTRA_SIZE, new Point(64, 64));
        AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(DocumentsContract.buildDocumentUri(DOCS, id), "image/*", size);
        if (fd != null) fd.close();
        return fd != null;
    }

    @Test
    public void documentsRefuseWritesAndThumbnailsOutsideTheirFolder() throws Exception {
        // Documents are read-only: opening a PC document in "w" mode throws SecurityException.
        assertThrows(SecurityException.class, () -> resolver.openFileDescriptor(DocumentsContract.buildDocumentUri(DOCS, "r:h1"), "w"));
        File dir = new File(ctx.getFilesDir(), "pc_library/t");
        dir.mkdirs();
        Files.writeString(new File(dir, "h1_256.jpg").toPath(), "thumb");
        // This file sits in pc_library itself, one level above t, which is where the id r:../x
        // would lead if taken as a path.
        Files.writeString(new File(dir, "../x_256.jpg").toPath(), "outside");
        // Thumbnails are found as t/<hash>_256.jpg, so h1 gets its file while ../x, leaving the
        // folder, gets no descriptor.
        assertEquals(List.of(true, false), List.of(thumbnail("r:h1"), thumbnail("r:../x")));
    }

    @Test
    public void cloudServesPcOnlyMediaAndOpensItThroughTheBridge() throws Exception {
        // Maps png so "p.PNG" can resolve; the upper-case extension still ends up as image/png
        // below.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        // h3 is listed in backup_cache.json, so h1 and h2 are the PC-only items; the fifth field 1
        // marks h2 as video.
        index("[[\"h1\",\"p.PNG\",2000,5,0,0,7],[\"h2\",\"clip\",3000,6,1,0,9],[\"h3\",\"k.jpg\",1,1,0,0,99]]", "{\"k\":[\"h3\"]}");
        // The expected id joins "filesync-2-" with the XOR of the String hash codes of h1 and h2,
        // the PC-only items; h3 is left out.
        String id = "filesync-2-" + ("h1".hashCode() ^ "h2".hashCode());
        Bundle info = resolver.call(CLOUD, "android:getMediaCollectionInfo", null, null);
        // 9 is h2's last field; h3's 99 does not count because h3 is not PC-only.
        assertEquals(List.of(id, 9L), List.of(info.getString("media_collection_id"), info.getLong("last_media_sync_generation")));
        try (Cursor media = resolver.query(CLOUD.buildUpon().path("media").build(), null, (Bundle) null, null)) {
            assertEquals(id, media.getExtras().getString("android.provider.extra.MEDIA_COLLECTION_ID"));
            // h2 comes first, its 3000 being larger than h1's 2000.
            assertEquals(List.of("video/mp4", "image/png"), column(media, "mime_type"));
            media.moveToFirst();
            // Columns 0, 3 and 4 carry h2's hash, its last field 9 and its fourth field 6.
            assertEquals(List.of("h2", "9", "6"), List.of(media.getString(0), media.getString(3), media.getString(4)));
        }
        File thumb = new File(ctx.getFilesDir(), "pc_library/t/h1_256.jpg");
        thumb.getParentFile().mkdirs();
        Files.writeString(thumb.toPath(), "t");
        // Previews come from the same t/<hash>_256.jpg file; a null descriptor would fail here at
        // close.
        resolver.openTypedAssetFileDescriptor(CLOUD.buildUpon().path("preview/h1").build(), "image/*", null).close();
        // Albums and deleted media answer empty here yet still carry the collection id in their
        // extras.
        for (String path : new String[] {"album", "deleted_media"}) {
            try (Cursor empty = resolver.query(CLOUD.buildUpon().path(path).build(), null, (Bundle) null, null)) {
                assertEquals(0, empty.getCount());
                assertEquals(id, empty.getExtras().getString("android.provider.extra.MEDIA_COLLECTION_ID"));
            }
        }

        File fetched = new File(ctx.getCacheDir(), "fetched");
        Files.writeString(fetched.toPath(), "data");
        // Dart answers "fetch" for h1 with a local file path and null otherwise; the provider
        // opens that file for the picker.
        docs = (call, result) -> result.success("fetch".equals(call.method) && "h1".equals(call.arguments) ? fetched.getPath() : null);
        Uri h1 = CLOUD.buildUpon().path("media/h1").build();
        ContentProviderClient picker = resolver.acquireContentProviderClient(CLOUD);
        try (ParcelFileDescriptor fd = bg(() -> picker.openFile(h1, "r"));
                FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            assertEquals("data", new String(in.readAllBytes()));
        }
        docs = (call, result) -> result.error("offline", null, null);
        // A Dart error leaves no file to open, so openFile throws FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> bg(() -> picker.openFile(h1, "r")));
        picker.close();
    }

    @Test
    public void pcIndexParsesBothFilesCachesUntilChangeAndTreatsBrokenAsEmpty() throws Exception {
        // Item a has seven fields, b and c only five; the cache lists b and c plus an unknown "?",
        // leaving a as the only PC-only item.
        index("[[\"a\",\"n.mp4\",5,1,1,0,3],[\"b\",\"m.jpg\",9,2,0],[\"c\",\"o.jpg\",7,4,0]]", "{\"x\":[\"b\",\"?\"],\"y\":[\"c\"]}");
        PcIndex.Snapshot first = PcIndex.INSTANCE.snapshot(ctx);
        assertEquals(new PcIndex.Remote("a", "n.mp4", 5, 1, true, 3), first.getByHash().get("a"));
        // Ordered by the third field, largest first: b 9, c 7, a 5.
        assertEquals(List.of("b", "c", "a"), first.getOrdered().stream().map(PcIndex.Remote::getHash).toList());
        assertEquals(List.of("a"), first.getPcOnly().stream().map(PcIndex.Remote::getHash).toList());
        // With the files unchanged, a second snapshot is the very same object.
        assertSame(first, PcIndex.INSTANCE.snapshot(ctx));

        // Rewriting the files replaces the cached snapshot; a broken index gives an empty map
        // while the cache is still read.
        index("{broken", "{\"x\":[\"b\"]}");
        PcIndex.Snapshot broken = PcIndex.INSTANCE.snapshot(ctx);
        assertEquals(List.of(Map.of(), Set.of("b")), List.of(broken.getByHash(), broken.getKnown()));
        // Unreadable cache JSON counts as no known hashes, so a is PC-only again.
        index("[[\"a\",\"n.mp4\",5,1,1]]", "[");
        assertEquals(List.of("a"), PcIndex.INSTANCE.snapshot(ctx).getPcOnly().stream().map(PcIndex.Remote::getHash).toList());
    }

    @Test
    public void bridgeWaitsForReadyAndAnswersNullWhenDartDoesNot() throws Exception {
        // The private constructor gives a bridge of its own, apart from DartBridge.INSTANCE, which
        // must start its own engine.
        Constructor<DartBridge> make = DartBridge.class.getDeclaredConstructor();
        make.setAccessible(true);
        DartBridge bridge = make.newInstance();
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        docs = (call, result) -> {
            calls.add(call.method);
            if ("echo".equals(call.method)) result.success(call.arguments);
            else if ("fail".equals(call.method)) result.error("x", null, null);
        };
        holdReady = true;
        docsEngine = null;
        FutureTask<Object> echo = new FutureTask<>(() -> bridge.call(ctx, "echo", "hi", 5));
        new Thread(echo).start();
        idleUntil(() -> docsEngine != null);
        // 21 checks with ready held back: the bridge must neither finish nor pass echo to Dart
        // before ready.
        int[] rounds = {20};
        idleUntil(() -> rounds[0]-- <= 0);
        assertEquals(List.of(false, List.of()), List.of(echo.isDone(), calls));
        docsEngine.binaryMessenger.callPlatform("filesync/docs", "ready", null, null);
        idleUntil(echo::isDone);
        assertEquals("hi", echo.get());

        // An error from Dart and a call Dart never answers both give null; "silent" still reaches
        // Dart, as the recorded calls show.
        assertNull(bg(() -> bridge.call(ctx, "fail", null, 5)));
        assertNull(bg(() -> bridge.call(ctx, "silent", null, 1)));
        assertEquals(List.of("echo", "fail", "silent"), calls);
    }
}
