/*
 * Exposes this phone's MediaStore photos and videos together with PC items from a PcIndex snapshot
 * as one flat, read-only document tree under a single root. Document IDs carry the source:
 * queryChildDocuments lists both sources as rows, and queryDocument, openDocument and
 * openDocumentThumbnail parse an ID back to its source. The shared snap field is refreshed through
 * loadRemote before each metadata query that reads it. Remote bytes and thumbnails come from
 * DartBridge calls, which return a file path that is then opened read-only.
 */
package com.rennefen.filesync_app

import android.content.ContentUris
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsProvider
import android.provider.MediaStore
import android.util.Size
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException

/**
 * Makes FileSync's photos and videos available to Android "pickers" as a
 * document source. The root lists this phone's photos and videos together
 * with the PC items from the current index snapshot that are not in its
 * known set, as one merged stream, newest first. Opening or thumbnailing a
 * remote item fetches it through the bridge first.
 *
 * Access is read-only: document IDs only ever refer to MediaStore rows on
 * this phone or to PC items addressed by their hash -- never arbitrary file
 * paths.
 */
class FileSyncDocumentsProvider : DocumentsProvider() {

    /**
     * Throws if read before the provider has been given a context.
     */
    private val ctx: Context get() = context!!

    // ID scheme: "l:<id>:i" / "l:<id>:v" / "r:<hash>"; "root" is the root.

    private var snap: PcIndex.Snapshot = PcIndex.EMPTY

    /**
     * Does no setup here, because the remote snapshot is loaded on demand by each query that needs
     * it.
     */
    override fun onCreate(): Boolean = true

    /**
     * Replaces snap with a fresh snapshot, so a later query sees index changes. The open methods
     * never read snap.
     */
    private fun loadRemote() { snap = PcIndex.snapshot(ctx) }

    /**
     * Holds one MediaStore row; modifiedMs is in milliseconds, and video selects which collection
     * the id belongs to.
     */
    data class LocalRow(val id: Long, val video: Boolean,
        val name: String, val mime: String, val size: Long, val modifiedMs: Long)

    /**
     * The video flag picks the collection, so the same numeric id with the wrong flag addresses a
     * different row or none.
     */
    private fun localUri(id: Long, video: Boolean): Uri =
        ContentUris.withAppendedId(
            if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)

    /**
     * "l:42:v" gives (42, true) and "l:42:i" gives (42, false); any third part other than "v"
     * counts as an image. Anything other than three parts, or a non-numeric id, throws
     * FileNotFoundException.
     */
    private fun parseLocal(docId: String): Pair<Long, Boolean> {
        val p = docId.split(':')
        if (p.size != 3) throw FileNotFoundException(docId)
        val id = p[1].toLongOrNull() ?: throw FileNotFoundException(docId)
        return id to (p[2] == "v")
    }

    /**
     * The image column constants serve both the image and video queries; rowsOf reads them by
     * position 0 to 4, so this order must not change.
     */
    private val localColumns = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.MIME_TYPE,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.DATE_MODIFIED,
    )

    /**
     * Walks the cursor to its end, defaulting a null name or MIME type. DATE_MODIFIED is in
     * seconds, so 1,234 becomes 1,234,000 ms.
     */
    private fun rowsOf(cur: Cursor, video: Boolean): List<LocalRow> {
        val out = ArrayList<LocalRow>()
        while (cur.moveToNext()) {
            out.add(LocalRow(
                cur.getLong(0),
                video,
                cur.getString(1) ?: "file",
                cur.getString(2) ?: if (video) "video/mp4" else "image/jpeg",
                cur.getLong(3),
                cur.getLong(4) * 1000))
        }
        return out
    }

    /**
     * Images come first and then videos, each newest-first only within itself; the merged order is
     * fixed later by queryChildDocuments. A null cursor just skips that collection.
     */
    private fun queryAllLocal(): List<LocalRow> {
        val out = ArrayList<LocalRow>()
        ctx.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            localColumns, null, null, "${MediaStore.Images.Media.DATE_MODIFIED} DESC")
            ?.use { out.addAll(rowsOf(it, false)) }
        ctx.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            localColumns, null, null, "${MediaStore.Video.Media.DATE_MODIFIED} DESC")
            ?.use { out.addAll(rowsOf(it, true)) }
        return out
    }

    /**
     * Returns null when the row is gone or the query yields no cursor.
     */
    private fun queryLocal(id: Long, video: Boolean): LocalRow? =
        ctx.contentResolver.query(localUri(id, video), localColumns, null, null, null)
            ?.use { rowsOf(it, video).firstOrNull() }

    // --- metadata ---

    override fun queryDocument(documentId: String, projection: Array<out String>?): Cursor {
        // A caller projection narrows the columns; values for columns not in it are dropped by
        // MatrixCursor.
        val cursor = MatrixCursor(projection ?: DEFAULT_DOCUMENT_PROJECTION)
        when {
            documentId == "root" -> addRootRow(cursor)
            documentId.startsWith("l:") -> {
                val (id, video) = parseLocal(documentId)
                // A missing row becomes FileNotFoundException rather than an empty cursor.
                queryLocal(id, video)?.let { addLocalRow(cursor, it) }
                    ?: throw FileNotFoundException(documentId)
            }
            documentId.startsWith("r:") -> {
                // Reloads first so that a hash added to the index since the last query resolves.
                loadRemote()
                val r = snap.byHash[documentId.substring(2)]
                if (r != null) addRemoteRow(cursor, r)
                else throw FileNotFoundException(documentId)
            }
            else -> throw FileNotFoundException(documentId)
        }
        return cursor
    }

    override fun queryRoots(projection: Array<out String>?): Cursor {
        // Exposes exactly one root. FLAG_SUPPORTS_IS_CHILD lets the framework consult
        // isChildDocument, and the MIME types are newline-separated.
        val cursor = MatrixCursor(projection ?: DEFAULT_ROOT_PROJECTION)
        cursor.newRow().apply {
            add(DocumentsContract.Root.COLUMN_ROOT_ID, ROOT_ID)
            add(DocumentsContract.Root.COLUMN_ICON, R.mipmap.ic_launcher)
            add(DocumentsContract.Root.COLUMN_TITLE, "DRL-FileSync")
            add(DocumentsContract.Root.COLUMN_SUMMARY, "Your photos and videos")
            add(DocumentsContract.Root.COLUMN_FLAGS,
                DocumentsContract.Root.FLAG_SUPPORTS_IS_CHILD)
            add(DocumentsContract.Root.COLUMN_DOCUMENT_ID, ROOT_ID)
            add(DocumentsContract.Root.COLUMN_MIME_TYPES, "image/*\nvideo/*")
        }
        return cursor
    }

    /**
     * The tree is flat: every non-root ID counts as a child of the root, without checking that it
     * exists.
     */
    override fun isChildDocument(parentDocumentId: String,
                                 documentId: String): Boolean =
        parentDocumentId == ROOT_ID && documentId != ROOT_ID

    private fun addLocalRow(cursor: MatrixCursor, r: LocalRow) {
        cursor.newRow().apply {
            // Uses the same "l:<id>:<v|i>" format that parseLocal reads back.
            add(DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                "l:${r.id}:${if (r.video) "v" else "i"}")
            add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, r.name)
            add(DocumentsContract.Document.COLUMN_MIME_TYPE, r.mime)
            add(DocumentsContract.Document.COLUMN_FLAGS, DOC_FLAGS)
            add(DocumentsContract.Document.COLUMN_SIZE, r.size)
            add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, r.modifiedMs)
        }
    }

    private fun addRemoteRow(cursor: MatrixCursor, r: PcIndex.Remote) {
        // Takes the lowercased text after the last dot, so "IMG.HEIC" looks up "heic". With no dot
        // the lookup gets "", and an unmapped extension falls back by the video flag.
        val mime = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(r.name.substringAfterLast('.', "").lowercase())
            ?: if (r.video) "video/mp4" else "image/jpeg"
        cursor.newRow().apply {
            add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, "r:${r.hash}")
            add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, r.name)
            add(DocumentsContract.Document.COLUMN_MIME_TYPE, mime)
            add(DocumentsContract.Document.COLUMN_FLAGS, DOC_FLAGS)
            add(DocumentsContract.Document.COLUMN_SIZE, r.size)
            add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, r.takenMs)
        }
    }

    /**
     * Describes the root as a directory with no flags and with null size and modified time.
     */
    private fun addRootRow(cursor: MatrixCursor) {
        cursor.newRow().apply {
            add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, ROOT_ID)
            add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, "DRL-FileSync")
            add(DocumentsContract.Document.COLUMN_MIME_TYPE,
                DocumentsContract.Document.MIME_TYPE_DIR)
            add(DocumentsContract.Document.COLUMN_FLAGS, 0)
            add(DocumentsContract.Document.COLUMN_SIZE, null)
            add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, null)
        }
    }

    override fun queryChildDocuments(parentDocumentId: String,
                                     projection: Array<out String>?,
                                     sortOrder: String?): Cursor {
        val cursor = MatrixCursor(projection ?: DEFAULT_DOCUMENT_PROJECTION)
        // Only the root has children, so any other parent yields an empty cursor.
        if (parentDocumentId != ROOT_ID) return cursor
        loadRemote()
        val phone = ArrayList<LocalRow>()
        try {
            phone.addAll(queryAllLocal())
        } catch (_: SecurityException) {
            // No media permission: the picker degrades to PC-only instead
            // of failing outright.
        }
        // Newest first across both sources; PC items whose hash is in the
        // snapshot's known set are skipped.
        val rows = ArrayList<Pair<Long?, () -> Unit>>(
            phone.size + snap.ordered.size)
        // Each entry pairs a timestamp with a deferred row write, so sorting happens before any
        // row reaches the cursor and only the kept rows are written.
        for (r in phone) rows.add(r.modifiedMs to { addLocalRow(cursor, r) })
        for (r in snap.ordered)
            if (!snap.known.contains(r.hash))
                rows.add(r.takenMs to { addRemoteRow(cursor, r) })
        // Long? ordering puts nulls below every value, so a descending sort places items with a
        // null timestamp last.
        rows.sortByDescending { it.first }
        var added = 0
        for ((_, add) in rows) {
            // The post-increment lets exactly MAX_ROWS rows through: when the counter reads
            // 20,000, the loop stops before adding.
            if (added++ >= MAX_ROWS) break
            add()
        }
        return cursor
    }

    // --- data ---

    override fun openDocument(documentId: String, mode: String,
                              signal: CancellationSignal?): ParcelFileDescriptor {
        // Rejects any mode containing 'w', such as "w", "rw" or "wt"; only read modes pass.
        if (mode.indexOf('w') >= 0)
            throw SecurityException("FileSync's photos can only be read here.")
        if (documentId.startsWith("l:")) {
            val (id, video) = parseLocal(documentId)
            // Local items open read-only through the content resolver; a null descriptor becomes
            // FileNotFoundException.
            return ctx.contentResolver.openFileDescriptor(
                localUri(id, video), "r")
                ?: throw FileNotFoundException(documentId)
        }
        if (!documentId.startsWith("r:"))
            throw FileNotFoundException(documentId)
        // Remote: pull the full original through the bridge, then hand the
        // picker a fd on the returned file.
        val hash = documentId.substring(2)
        // Any non-String result, including null, is reported as the PC being unreachable.
        val path = DartBridge.INSTANCE.call(ctx, "fetch", hash, 600) as? String
            ?: throw FileNotFoundException(
                "Your PC is not reachable right now.")
        // Opens the path the bridge returned, read-only.
        return ParcelFileDescriptor.open(File(path),
            ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun openDocumentThumbnail(documentId: String,
                                       sizeHint: Point,
                                       signal: CancellationSignal?): AssetFileDescriptor? {
        // Any exception from parsing, fetching or file I/O ends in null, so no thumbnail is shown
        // and no error is raised.
        return try {
            when {
                // Local files: the OS's thumbnail.
                documentId.startsWith("l:") -> {
                    // ContentResolver.loadThumbnail exists only from Android Q, so older systems
                    // get no local thumbnail.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        null
                    } else {
                        val (id, video) = parseLocal(documentId)
                        val bmp = ctx.contentResolver.loadThumbnail(
                            localUri(id, video),
                            Size(sizeHint.x, sizeHint.y), signal)
                        // loadThumbnail returns a Bitmap; serve it as a
                        // temp file fd.
                        val tmp = File(ctx.cacheDir,
                            "docthumb-${documentId.replace(':', '_')}.jpg")
                        // JPEG quality 85 is written into the cache, with one file per document
                        // ID; a repeat request overwrites the same file.
                        tmp.outputStream().use {
                            bmp.compress(Bitmap.CompressFormat.JPEG, 85, it)
                        }
                        // Starts at offset 0 with unknown length, so readers consume the whole
                        // file.
                        AssetFileDescriptor(
                            ParcelFileDescriptor.open(tmp,
                                ParcelFileDescriptor.MODE_READ_ONLY),
                            0, AssetFileDescriptor.UNKNOWN_LENGTH)
                    }
                }
                // Remote: a stored thumbnail, else one fetched through the bridge.
                documentId.startsWith("r:") -> {
                    val hash = documentId.substring(2)
                    // Stored PC thumbnails are looked up here as "<hash>_256.jpg".
                    val thumbDir = File(ctx.filesDir, "pc_library/t")
                    var file = File(thumbDir, "${hash}_256.jpg")
                    // If the hash makes the path resolve outside thumbDir, for example through
                    // separators or "..", the method returns null before touching the file.
                    if (file.canonicalFile.parentFile != thumbDir.canonicalFile) return null
                    // The bridge is asked only when no stored thumbnail exists, and a null result
                    // means no thumbnail.
                    if (!file.exists()) {
                        val path = DartBridge.INSTANCE.call(ctx, "thumb", hash, 20) as? String
                            ?: return null
                        file = File(path)
                    }
                    // Rechecks existence because the path from the bridge may not exist.
                    if (!file.exists()) return null
                    AssetFileDescriptor(
                        ParcelFileDescriptor.open(file,
                            ParcelFileDescriptor.MODE_READ_ONLY),
                        0, AssetFileDescriptor.UNKNOWN_LENGTH)
                }
                else -> null
            }
        } catch (_: Exception) {
            null // thumbnails are best-effort
        }
    }

    companion object {
        const val AUTHORITY = "com.thedrlinitiative.filesync.documents"
        const val ROOT_ID = "root"
        // Upper bound on the rows listed under the root.
        private const val MAX_ROWS = 20_000
        /**
         * Items advertise only thumbnail support, with no write, delete or rename flags.
         */
        private const val DOC_FLAGS =
            DocumentsContract.Document.FLAG_SUPPORTS_THUMBNAIL

        /**
         * These defaults are used when a caller passes a null projection.
         */
        private val DEFAULT_ROOT_PROJECTION = arrayOf(
            DocumentsContract.Root.COLUMN_ROOT_ID,
            DocumentsContract.Root.COLUMN_ICON,
            DocumentsContract.Root.COLUMN_TITLE,
            DocumentsContract.Root.COLUMN_SUMMARY,
            DocumentsContract.Root.COLUMN_FLAGS,
            DocumentsContract.Root.COLUMN_DOCUMENT_ID,
            DocumentsContract.Root.COLUMN_MIME_TYPES,
        )
        private val DEFAULT_DOCUMENT_PROJECTION = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_FLAGS,
            DocumentsContract.Document.COLUMN_SIZE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
        )
    }
}
