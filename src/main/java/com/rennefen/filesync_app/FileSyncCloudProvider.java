/*
 * Answers the system photo picker's cloud-media queries from the PC-only list in PcIndex's
 * snapshot, so only items that exist on the PC but not on the phone are offered. Every query
 * cursor carries the same collection id derived from that list, which lets the picker tell when
 * the set has changed. Opening full media always goes through DartBridge's "fetch" call. Previews
 * prefer a cached 256 thumbnail and fall back to a "thumb" bridge call. Bridge failures become
 * FileNotFoundException.
 */
package com.rennefen.filesync_app;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.CloudMediaProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

/**
 * Cloud media provider that exposes PC-only items to the Photo Picker.
 *
 * Queries are answered from {@link PcIndex}'s snapshot. Thumbnails come from
 * the on-disk cache under pc_library/t/ or are fetched through
 * {@link DartBridge}; full media is always fetched through {@link DartBridge},
 * which hands back a local file path. An unreachable PC surfaces as
 * FileNotFoundException from onOpen*.
 */
public final class FileSyncCloudProvider extends CloudMediaProvider {

    /**
     * The id depends only on the list size and the XOR of the hash strings' hashCodes, so the same
     * set in any order yields the same id; e.g. two items with hashCodes 5 and 3 give
     * "filesync-2-6".
     */
    private String collectionId(List<PcIndex.Remote> pcOnly) {
        int h = 0;
        for (PcIndex.Remote r : pcOnly) h ^= r.getHash().hashCode();
        return "filesync-" + pcOnly.size() + "-" + h;
    }

    /**
     * Attaches the collection id under the MEDIA_COLLECTION_ID extra key so the cursor reports
     * which collection version it belongs to, then returns the same cursor for chaining.
     */
    private MatrixCursor tag(MatrixCursor c, String id) {
        Bundle extras = new Bundle();
        extras.putString("android.provider.extra.MEDIA_COLLECTION_ID", id);
        c.setExtras(extras);
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle onGetMediaCollectionInfo(Bundle extras) {
        Context ctx = getContext();
        // Each call takes a fresh snapshot, so the id and generation here match the query cursors
        // only while the index is unchanged between calls.
        List<PcIndex.Remote> pcOnly = PcIndex.INSTANCE.snapshot(ctx).getPcOnly();
        Bundle info = new Bundle();
        info.putString("media_collection_id", collectionId(pcOnly));
        // Highest sync generation in the list, or 0 when there is none.
        Long lastSeq = null;
        for (PcIndex.Remote r : pcOnly) {
            if (lastSeq == null || lastSeq < r.getSeq()) lastSeq = r.getSeq();
        }
        info.putLong("last_media_sync_generation", lastSeq != null ? lastSeq : 0L);
        info.putString("account_name", "Example-FileSync");
        return info;
    }

    @Override
    public Cursor onQueryAlbums(Bundle extras) {
        // No albums are offered; the cursor has the album columns but never any rows.
        MatrixCursor c = new MatrixCursor(new String[]{
                "id",
                "display_name",
                "album_media_cover_id",
                "album_media_count",
                "date_taken_millis",
        });
        return tag(c, collectionId(PcIndex.INSTANCE.snapshot(getContext()).getPcOnly()));
    }

    @Override
    public Cursor onQueryMedia(Bundle extras) {
        MatrixCursor c = new MatrixCursor(new String[]{
                "id",
                "mime_type",
                "date_taken_millis",
                "sync_generation",
                "size_bytes",
                "duration_millis",
                "is_favorite",
        });
        List<PcIndex.Remote> pcOnly = PcIndex.INSTANCE.snapshot(getContext()).getPcOnly();
        // The tag is computed from the same list that fills the rows, so id and rows stay
        // consistent within one cursor.
        tag(c, collectionId(pcOnly));
        for (PcIndex.Remote r : pcOnly) {
            // The MIME type comes from the lowercased text after the last dot, e.g. "IMG.JPG"
            // looks up "jpg"; a name with no dot gives "" and falls to the video or image default
            // below.
            String ext = StringsKt.substringAfterLast(r.getName(), '.', "").toLowerCase(Locale.ROOT);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (mime == null) mime = r.getVideo() ? "video/mp4" : "image/jpeg";
            // The row id is the item's hash, which is the mediaId later passed to onOpenMedia and
            // onOpenPreview; duration and favorite are always reported as 0.
            c.addRow(new Object[]{
                    r.getHash(),
                    mime,
                    r.getTakenMs(),
                    r.getSeq(),
                    r.getSize(),
                    0L,
                    0,
            });
        }
        return c;
    }

    @Override
    public Cursor onQueryDeletedMedia(Bundle extras) {
        // Deletions are never reported; the cursor is always empty but still tagged with the
        // current collection id.
        MatrixCursor c = new MatrixCursor(new String[]{"id"});
        return tag(c, collectionId(PcIndex.INSTANCE.snapshot(getContext()).getPcOnly()));
    }

    @Override
    public ParcelFileDescriptor onOpenMedia(
            String mediaId,
            Bundle extras,
            CancellationSignal signal) throws FileNotFoundException {
        Context ctx = getContext();
        // Any reply that is not a String, including null, is treated as an unreachable PC.
        Object reply = DartBridge.INSTANCE.call(ctx, "fetch", mediaId, 600L);
        String path = reply instanceof String ? (String) reply : null;
        if (path == null) throw new FileNotFoundException("Your PC is not reachable right now.");
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public AssetFileDescriptor onOpenPreview(
            String mediaId,
            Point size,
            Bundle extras,
            CancellationSignal signal) throws FileNotFoundException {
        Context ctx = getContext();
        try {
            // Cached thumbnails are looked up as <mediaId>_256.jpg under filesDir regardless of
            // the requested size.
            File thumb = new File(ctx.getFilesDir(), "pc_library/t/" + mediaId + "_256.jpg");
            File path;
            if (thumb.exists()) {
                path = thumb;
            } else {
                Object reply = DartBridge.INSTANCE.call(ctx, "thumb", mediaId, 20L);
                if (!(reply instanceof String)) throw new FileNotFoundException("No preview yet.");
                path = new File((String) reply);
            }
            // Also checked for a path returned by the bridge, since the reply is only a string and
            // the file may not exist.
            if (!path.exists()) throw new FileNotFoundException("No preview yet.");
            return new AssetFileDescriptor(
                    ParcelFileDescriptor.open(path, ParcelFileDescriptor.MODE_READ_ONLY),
                    0L,
                    AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (FileNotFoundException e) {
            // Rethrown as is so its own message reaches the caller instead of being rewrapped
            // below.
            throw e;
        } catch (Exception e) {
            // Any other failure, e.g. from the bridge call or opening the descriptor, is turned
            // into FileNotFoundException, keeping its message when there is one.
            throw new FileNotFoundException(e.getMessage() != null ? e.getMessage() : "No preview.");
        }
    }
}
