/*
 * Receives a share, copies its streams into a new cache folder on a worker thread, and returns the
 * copies' paths with the shared text and subject to the Flutter UI when it sends "content". The
 * folder field is set by that copy and read by cleanup, so "close" deletes the files only when
 * "content" has already run and "keep" is not true. Older share folders are pruned on each
 * collect. Duplicate display names are renamed so that every copy gets its own file.
 */
package com.rennefen.filesync_app;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.format.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.MethodChannel;
import unnamed.MethodCall;
import kotlin.collections.CollectionsKt;
import unnamed.FlutterHostActivity;
import unnamed.FlutterEngine;
import kotlin.jvm.internal.Intrinsics;
import kotlin.io.FilesKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;
import unnamed.MethodResult;
import kotlin.text.StringsKt;
import unnamed.WindowBackground;

/**
 * Share target for ACTION_SEND and ACTION_SEND_MULTIPLE. Copies the shared
 * streams into a fresh cache folder and hands their paths, plus any shared
 * text and subject, to the Flutter entrypoint {@code sendToPcMain} over the
 * {@code filesync/sendtopc} channel, on a transparent window.
 */
public final class SendToPcActivity extends FlutterHostActivity {
    /**
     * Folder of the most recent collect; null until "content" has run, in which case cleanup does
     * nothing.
     */
    private File folder;

    @Override public String getDartEntrypointFunctionName() { return "sendToPcMain"; }

    @Override public WindowBackground getBackgroundMode() { return WindowBackground.transparent; }

    @Override public void configureFlutterEngine(FlutterEngine fe) {
        super.configureFlutterEngine(fe);
        new MethodChannel(fe.dartExecutor.binaryMessenger, "filesync/sendtopc")
                .setMethodCallHandler((call, result) -> handleMethodCall(this, call, result));
    }

    private static void handleMethodCall(SendToPcActivity activity, MethodCall call, MethodResult result) {
            if (call.method == null) {
              result.notImplemented();
              return;
            }
            switch (call.method) {
              case "content":
                // Collect off the UI thread and reply on it; any failure
                // replies with an empty file list.
                new Thread(() -> {
                  java.util.Map<String, Object> content;
                  try {
                    // The map is built off the main thread because it queries providers and copies
                    // whole streams; the reply is posted back with runOnUiThread.
                    content = activity.collect();
                  } catch (Exception e) {
                    content = java.util.Collections.<String, Object>singletonMap(
                        "files", java.util.Collections.emptyList());
                  }
                  java.util.Map<String, Object> reply = content;
                  activity.runOnUiThread(() -> replySuccess(result, reply));
                }).start();
                break;

              case "close":
                // Only an explicit Boolean true for "keep" keeps the copies; a missing or
                // non-boolean value deletes the folder.
                if (!Intrinsics.areEqual(call.argument("keep"), Boolean.TRUE)) activity.cleanup();
                result.success(null);
                activity.finish();
                break;

              default:
                result.notImplemented();
            }
          }

    private static void replySuccess(MethodResult result, java.util.Map<String, Object> reply) {
            result.success(reply);
          }

    private void cleanup() {
    try {
      // Deletion failures are swallowed so "close" always replies and finishes.
      if (folder != null) FilesKt.deleteRecursively(folder);
    } catch (Exception ignored) {}
  }

    /** Copies the share's streams into one fresh sendtopc-* cache folder, after
   *  removing such folders older than seven days. Returns
   *  { files: [{path, name, size}], text, subject }. */
  private java.util.Map<String, Object> collect() {
    File cacheRoot = getCacheDir();
    // Age is taken from each folder's lastModified, and only directories with the sendtopc- prefix
    // are touched.
    File[] stale = cacheRoot.listFiles(file -> file.isDirectory()
        && file.getName().startsWith("sendtopc-")
        && System.currentTimeMillis() - file.lastModified() > DateUtils.WEEK_IN_MILLIS);
    if (stale != null) {
      for (File old : stale) {
        try {
          FilesKt.deleteRecursively(old);
        } catch (Exception ignored) {}
      }
    }

    // The folder name uses the current millisecond time, so each collect gets a new folder and
    // replaces the field's earlier value.
    File dir = new File(cacheRoot, "sendtopc-" + System.currentTimeMillis());
    dir.mkdirs();
    folder = dir;

    java.util.ArrayList<java.util.Map<String, Object>> files = new java.util.ArrayList<>();
    java.util.Set<String> taken = new java.util.HashSet<>();
    CharSequence textExtra = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
    String text = textExtra != null ? textExtra.toString() : null;
    // Non-blank text with a text/ type means a plain text share, so no streams are read even if
    // EXTRA_STREAM is present.
    boolean textOnly = text != null && !StringsKt.isBlank(text)
        && StringsKt.startsWith(getIntent().getType() == null ? "" : getIntent().getType(), "text/", false);
    List<Uri> uris = textOnly ? new ArrayList<>() : uris();
    for (Uri uri : uris) {
      String name = nameOf(uri);
      int dup = 2;
      // Each collision appends " (dup)" to the current name before its last dot. Three shares
      // named "a.jpg" become "a.jpg", "a (2).jpg" and "a (2) (3).jpg", because the loop renames
      // the already-renamed name. A dot at index 0 counts as no extension, so ".bashrc" becomes
      // ".bashrc (2)".
      while (!taken.add(name)) {
        int dot = StringsKt.lastIndexOf(name, '.', StringsKt.getLastIndex(name), false);
        name = dot > 0
            ? name.substring(0, dot) + " (" + dup + ")" + name.substring(dot)
            : name + " (" + dup + ")";
        dup++;
      }
      File target = new File(dir, name);
      try {
        try (java.io.InputStream in = getContentResolver().openInputStream(uri)) {
          // A null stream skips the item without creating the target file, but its name stays
          // reserved in taken.
          if (in == null) continue;
          try (java.io.OutputStream out = new java.io.FileOutputStream(target)) {
            ByteStreamsKt.copyTo(in, out, ConstantsKt.DEFAULT_BUFFER_SIZE);
          }
        }
        java.util.Map<String, Object> item = new java.util.LinkedHashMap<>();
        item.put("path", target.getPath());
        item.put("name", name);
        // The size is the copied file's length on disk, not a value reported by the provider.
        item.put("size", target.length());
        files.add(item);
      } catch (Exception e) {
        // An unreadable input is skipped and its partial copy removed.
        target.delete();
      }
    }

    java.util.Map<String, Object> out = new java.util.LinkedHashMap<>();
    out.put("files", files);
    // Text is returned for every share, including file shares that also carried text.
    CharSequence textFinal = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
    out.put("text", textFinal != null ? textFinal.toString() : null);
    out.put("subject", getIntent().getStringExtra(Intent.EXTRA_SUBJECT));
    return out;
  }

  /** Display name for one shared stream: the provider's DISPLAY_NAME when it
   *  has one, else the URI's last path segment, else "file". */
  private String nameOf(Uri uri) {
    String name = null;
    try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
        null, null, null)) {
      // A failing or empty query leaves name null and falls through to the URI's last segment.
      if (c != null && c.moveToFirst()) name = c.getString(0);
    } catch (Exception ignored) {}
    String raw = name != null ? name : uri.getLastPathSegment();
    // Keep only the last path segment and replace characters that are
    // reserved in file names.
    String base = raw != null ? raw : "file";
    // For example a DISPLAY_NAME of "a/b:c.jpg" keeps "b:c.jpg" and becomes "b_c.jpg"; a name that
    // trims to empty becomes "file".
    String safe = StringsKt.trim(StringsKt.substringAfterLast(base, '/', base)
        .replaceAll("[\\\\/:*?\"<>|]", "_")).toString();
    return safe.isEmpty() ? "file" : safe;
  }

  private java.util.List<Uri> uris() {
    // A LinkedHashSet drops repeated URIs while keeping the order in which they were shared.
    java.util.LinkedHashSet<Uri> out = new java.util.LinkedHashSet<>();
    String action = getIntent().getAction();
    if (action != null) {
      switch (action) {
        case Intent.ACTION_SEND: {
          Uri u = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
          if (u != null) out.add(u);
          break;
        }
        case Intent.ACTION_SEND_MULTIPLE: {
          java.util.ArrayList<Uri> many = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
          if (many != null) out.addAll(many);
          break;
        }
      }
    }
    // Fall back to the ClipData items when EXTRA_STREAM gave nothing.
    android.content.ClipData clip = getIntent().getClipData();
    // ClipData is read only when the stream extras gave nothing, so its items never add to URIs
    // already found there.
    if (out.isEmpty() && clip != null) {
      for (int i = 0; i < clip.getItemCount(); i++) {
        Uri u = clip.getItemAt(i).getUri();
        if (u != null) out.add(u);
      }
    }
    return CollectionsKt.toList(out);
  }

}
