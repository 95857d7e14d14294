/*
 * Merges the desktop library index and the local backup hash cache into one Snapshot and keeps the
 * latest one in memory. snapshot builds a stamp from both files' modification times and lengths
 * and returns the cached Snapshot while that stamp is unchanged; otherwise it parses both files
 * again. A missing or unparsable file contributes an empty collection instead of an error. pcOnly
 * then gives the index entries whose hash the backup cache lacks.
 */
package com.rennefen.filesync_app

import android.content.Context
import java.io.File
import org.json.JSONObject

/**
 * Reads the desktop library index and the local backup hash cache into one
 * [Snapshot], cached until either file changes.
 */
object PcIndex {

    /**
     * Filled from one positional JSON array per index item; seq comes from position 6 and defaults
     * to 0.
     */
    data class Remote(
        val hash: String, val name: String, val takenMs: Long,
        val size: Long, val video: Boolean, val seq: Long,
    )

    class Snapshot(
        val byHash: Map<String, Remote>,
        /** newest first */
        val ordered: List<Remote>,
        val known: Set<String>,
        val stamp: String,
    ) {
        /** entries whose hash is not among the [known] ones */
        val pcOnly: List<Remote> get() = ordered.filter { it.hash !in known }
    }

    val EMPTY = Snapshot(emptyMap(), emptyList(), emptySet(), "")

    private var last = EMPTY

    /**
     * Only reads the files again when the modification time or length of
     * either of them has changed.
     */
    @Synchronized
    fun snapshot(context: Context): Snapshot {
        val indexFile = File(context.filesDir, "pc_library/index.json")
        val hashesFile = File(context.filesDir, "backup_cache.json")
        // Missing files give 0 for both values, so with neither file present the stamp is
        // "0/0|0/0".
        val stamp = "${indexFile.lastModified()}/${indexFile.length()}|" +
            "${hashesFile.lastModified()}/${hashesFile.length()}"
        if (stamp == last.stamp) return last

        val byHash = LinkedHashMap<String, Remote>()
        try {
            if (indexFile.exists()) {
                // Positions 0 to 4 hold hash, name, taken time, size and a video flag, where 1
                // means video.
                val items = JSONObject(indexFile.readText()).getJSONArray("items")
                for (i in 0 until items.length()) {
                    val item = items.getJSONArray(i)
                    val r = Remote(
                        item.getString(0), item.getString(1), item.getLong(2),
                        item.getLong(3), item.getInt(4) == 1, item.optLong(6, 0),
                    )
                    // A repeated hash keeps the later item's values.
                    byHash[r.hash] = r
                }
            }
        } catch (_: Exception) {
            // Any parse error drops every item read so far, so the index is used entirely or not
            // at all.
            byHash.clear()
        }

        val known = HashSet<String>()
        try {
            if (hashesFile.exists()) {
                val all = JSONObject(hashesFile.readText())
                val keys = all.keys()
                // Only the first element of each value array is taken as a hash; the object's keys
                // are not kept.
                while (keys.hasNext()) known.add(all.getJSONArray(keys.next()).getString(0))
            }
        } catch (_: Exception) {
            known.clear()
        }

        // The sort is stable, so items with equal taken times keep their index order.
        val ordered = byHash.values.sortedByDescending { it.takenMs }
        // Snapshots already returned to callers are not changed; later calls just receive the new
        // object.
        last = Snapshot(byHash, ordered, known, stamp)
        return last
    }
}
