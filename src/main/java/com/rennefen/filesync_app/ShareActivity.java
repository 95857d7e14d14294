/*
 * Turns an incoming share into files in the app cache for the Dart side. When Dart calls "files",
 * a background thread runs collect. collect gathers the shared URIs through uris, names each one
 * through nameOf, and copies them into one fresh timestamped folder. If no file came through, it
 * saves the shared text as a file instead. The resulting list is posted back on the UI thread. The
 * folder is remembered in a field so that "close" or onDestroy can delete it with cleanup.
 */
package com.rennefen.filesync_app;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import unnamed.MethodChannel;
import unnamed.MethodResult;
import java.util.Collections;
import unnamed.FlutterEngine;
import kotlin.io.FilesKt;
import unnamed.FlutterHostActivity;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Receives files and text sent to the app from Android's share sheet.
 * Copies them into the app cache and hands the paths to Dart over the
 * MethodChannel "filesync/share"; closes when Dart calls "close".
 */
public class ShareActivity extends FlutterHostActivity {

    /**
     * Folder created by the latest collect call, null until Dart first asks for files; it is
     * written on the worker thread and read by cleanup.
     */
    private File folder;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        new MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "filesync/share")
                .setMethodCallHandler((call, result) -> {
                    if ("files".equals(call.method)) {
                        // Copying may be slow, so it runs on a new thread; collectAndReply posts
                        // the answer back to the UI thread.
                        new Thread(() -> collectAndReply(result)).start();
                    } else if ("close".equals(call.method)) {
                        cleanup();
                        result.success(null);
                        finish();
                    } else {
                        result.notImplemented();
                    }
                });
    }

    private void collectAndReply(final MethodResult result) {
        List<Map<String, Object>> list;
        try {
            list = collect();
        } catch (Exception e) {
            // Any failure while collecting, such as a text file that cannot be written, yields an
            // empty list for Dart instead of an error.
            list = Collections.EMPTY_LIST;
        }
        final List<Map<String, Object>> out = list;
        // The reply is sent from the UI thread, the thread the call arrived on, not from the
        // copying thread.
        runOnUiThread(() -> result.success(out));
    }

    /**
     * Copy every file (single, multiple, or free text) into the cache folder
     * and return [{path, name, size}] for the Dart side.
     */
    private List<Map<String, Object>> collect() throws IOException {
        // The timestamp in the folder name keeps separate shares apart inside the cache directory.
        File dir = new File(getCacheDir(), "share-" + System.currentTimeMillis());
        dir.mkdirs();
        folder = dir;

        List<Map<String, Object>> files = new ArrayList<>();

        // Names already given out in this share, so that two sources with the same name do not
        // overwrite each other.
        Set<String> used = new HashSet<>();
        for (Uri uri : uris()) {
            String name = nameOf(uri);
            // Keep names unique in the folder.
            String unique = name;
            int i = 2;
            // Suffixes stack: a second "photo.jpg" becomes "photo (2).jpg", but a third first
            // fails as "photo.jpg", then as "photo (2).jpg", and ends up as "photo (2) (3).jpg".
            while (!used.add(unique)) {
                int dot = StringsKt.lastIndexOf(unique, '.', StringsKt.getLastIndex(unique), false);
                // Requiring dot > 0 means a name that only starts with a dot, such as ".env", gets
                // the counter at the end: ".env (2)".
                if (dot > 0) {
                    unique = unique.substring(0, dot) + " (" + i + ")" + unique.substring(dot);
                } else {
                    unique = unique + " (" + i + ")";
                }
                i++;
            }
            File out = new File(dir, unique);
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                // A null stream skips this source; its name stays reserved in used, and no file is
                // created.
                if (in == null) continue;
                try (FileOutputStream os = new FileOutputStream(out)) {
                    ByteStreamsKt.copyTo(in, os, ConstantsKt.DEFAULT_BUFFER_SIZE);
                }
            } catch (Exception e) {
                // A partly written file is removed, so only fully copied files are reported to
                // Dart.
                out.delete();
                continue;
            }
            files.add(MapsKt.mapOf(new Pair[]{
                    new Pair("path", out.getPath()),
                    new Pair("name", unique),
                    new Pair("size", out.length())}));
        }

        // Shared text is saved as a file when no files came with the share.
        String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        // Text is saved only when no stream was copied, so it can never clash with a copied name
        // in the same folder.
        if (files.isEmpty() && text != null && !StringsKt.isBlank(text)) {
            String subject = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
            // Backslash, slash, colon, asterisk, question mark, quote, angle brackets and pipe
            // become underscores, and the result is then trimmed.
            String base = subject != null
                    ? StringsKt.trim(Pattern.compile("[\\\\/:*?\"<>|]").matcher(subject).replaceAll("_")).toString()
                    : null;
            if (base == null || StringsKt.isBlank(base)) base = "Shared text";
            // The name is capped at 60 characters before ".txt" is added; for example, a
            // 75-character subject keeps its first 60.
            base = base.substring(0, Math.min(60, base.length()));
            File out = new File(dir, base + ".txt");
            FilesKt.writeText(out, text, Charsets.UTF_8);
            files.add(MapsKt.mapOf(new Pair[]{
                    new Pair("path", out.getPath()),
                    new Pair("name", out.getName()),
                    new Pair("size", out.length())}));
        }
        return files;
    }

    /**
     * Returns the shared URIs in intent order without duplicates. EXTRA_STREAM is read according
     * to the action, and ClipData is read only when that gave no URI, so no item is taken from
     * both.
     */
    private List<Uri> uris() {
        LinkedHashSet<Uri> set = new LinkedHashSet<>();
        String action = getIntent().getAction();
        if (action != null) {
            switch (action) {
                case Intent.ACTION_SEND:
                    Uri one = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                    if (one != null) set.add(one);
                    break;
                case Intent.ACTION_SEND_MULTIPLE:
                    ArrayList<Uri> many = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (many != null) set.addAll(many);
                    break;
            }
        }
        ClipData clip = getIntent().getClipData();
        if (set.isEmpty() && clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri u = clip.getItemAt(i).getUri();
                if (u != null) set.add(u);
            }
        }
        return CollectionsKt.toList(set);
    }

    /**
     * Picks the provider's DISPLAY_NAME, else the last URI path segment, else "file". It then
     * keeps only the text after the last slash and replaces the same characters that the text
     * subject has replaced.
     */
    private String nameOf(Uri uri) {
        String name = null;
        try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                name = c.getString(0);
            }
        } catch (Exception e) {
            // fall through to the URI-based name
        }
        if (name == null) {
            name = uri.getLastPathSegment();
            if (name == null) name = "file";
        }
        // For example, "docs/a.pdf" becomes "a.pdf"; a name without a slash is kept whole.
        name = StringsKt.substringAfterLast(name, '/', name);
        name = StringsKt.trim(Pattern.compile("[\\\\/:*?\"<>|]").matcher(name).replaceAll("_")).toString();
        // A name made only of spaces trims to empty and falls back to "file".
        return name.isEmpty() ? "file" : name;
    }

    /**
     * Deletes the folder of the latest share. Errors are swallowed, so both "close" and onDestroy
     * always go on to finish.
     */
    private void cleanup() {
        try {
            File dir = folder;
            if (dir != null) FilesKt.deleteRecursively(dir);
        } catch (Exception e) {
            // best effort
        }
    }

    @Override
    public void onDestroy() {
        // Also removes the copied files when the activity ends without Dart calling "close";
        // running cleanup twice just repeats the delete.
        cleanup();
        super.onDestroy();
    }

    @Override
    public String getDartEntrypointFunctionName() {
        // Starts the Dart function shareMain instead of the default entrypoint.
        return "shareMain";
    }
}
