/*
 * Runs the Flutter picker UI and answers three channel calls from it. "request" describes what the
 * launching intent asked for, "pick" turns the Dart selection into a result intent, and "cancel"
 * ends without one. Both "pick" and "cancel" reply before finishing the activity. The result URIs
 * point either to this app's documents authority for PC items or to MediaStore for phone items.
 */
package com.rennefen.filesync_app;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import unnamed.MethodChannel;
import unnamed.MethodCall;
import unnamed.FlutterHostActivity;
import unnamed.FlutterEngine;
import kotlin.collections.CollectionsKt;
import unnamed.MethodResult;

/**
 * Picker activity backed by the Flutter entrypoint {@code pickerMain}, talking
 * over the {@code filesync/picker} channel.
 *
 * {@code request} → {multiple, images, videos}, derived from the caller's
 * EXTRA_ALLOW_MULTIPLE and requested MIME types. {@code pick} returns the
 * selection as one URI per entry: {@code r:<hash>} document URIs for PC items,
 * MediaStore URIs for local ones. {@code cancel} finishes without a result.
 */
public final class PickerActivity extends FlutterHostActivity {

  @Override public String getDartEntrypointFunctionName() { return "pickerMain"; }

  @Override public void configureFlutterEngine(FlutterEngine fe) {
    super.configureFlutterEngine(fe);
    new MethodChannel(fe.dartExecutor.binaryMessenger, "filesync/picker")
        .setMethodCallHandler((call, result) -> handleMethodCall(this, call, result));
  }

  private static void handleMethodCall(PickerActivity activity, MethodCall call, MethodResult result) {
      // A call with no method name is answered as not implemented rather than reaching the switch.
      if (call.method == null) {
        result.notImplemented();
        return;
      }
      switch (call.method) {
        case "request":
          List<String> types = activity.requestedTypes();
          boolean multiple = activity.getIntent().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
          Map<String, Object> request = new LinkedHashMap<>();
          request.put("multiple", multiple);
          boolean images = false, videos = false;
          for (String t : types) {
            if (t.equals("*/*") || t.startsWith("image/")) images = true;
            if (t.equals("*/*") || t.startsWith("video/")) videos = true;
          }
          request.put("images", images);
          request.put("videos", videos);
          result.success(request);
          break;

        case "pick": {
          // Each entry is {hash} or {id: "<MediaStore id>", video: bool}. A hash
          // entry becomes an r:<hash> document URI; otherwise the id is resolved
          // against the MediaStore images or videos collection.
          List<Uri> uris = new ArrayList<>();
          // The arguments are cast without checks, so Dart must send a list of maps; an "id" entry
          // must hold a decimal string for Long.parseLong.
          for (Map<?, ?> m : (List<Map<?, ?>>) call.arguments) {
            String hash = (String) m.get("hash");
            if (hash != null) {
              uris.add(DocumentsContract.buildDocumentUri(
                  "com.thedrlinitiative.filesync.documents", "r:" + hash));
            } else {
              long mediaId = Long.parseLong((String) m.get("id"));
              // Only an explicit Boolean true selects the video collection; a missing or
              // non-boolean "video" means images.
              boolean video = Boolean.TRUE.equals(m.get("video"));
              uris.add(ContentUris.withAppendedId(
                  video
                      ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                      : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                  mediaId));
            }
          }
          if (uris.isEmpty()) {
            // An empty selection cancels.
            activity.setResult(Activity.RESULT_CANCELED);
          } else {
            Intent data = new Intent();
            // data is set only for a single pick, but ClipData is always filled with every URI.
            // For example, three picks leave data null and give a clip of three items: the first
            // from newRawUri and two from the subList loop.
            if (uris.size() == 1) data.setData(uris.get(0));
            android.content.ClipData clip =
                android.content.ClipData.newRawUri("FileSync", uris.get(0));
            for (Uri extra : uris.subList(1, uris.size())) {
              clip.addItem(new android.content.ClipData.Item(extra));
            }
            data.setClipData(clip);
            // The read grant covers the data URI and the ClipData URIs, letting the caller open
            // them.
            data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.setResult(Activity.RESULT_OK, data);
          }
          // The channel reply is sent before finish so the Dart side's call completes.
          result.success(null);
          activity.finish();
          break;
        }

        case "cancel":
          activity.setResult(Activity.RESULT_CANCELED);
          result.success(null);
          activity.finish();
          break;

        default:
          result.notImplemented();
      }
    }

  /** What the caller asked for: EXTRA_MIME_TYPES (multi-type), else type, else any. */
  private List<String> requestedTypes() {
    // An empty EXTRA_MIME_TYPES array is treated like an absent one, falling through to the intent
    // type.
    String[] many = getIntent().getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
    if (many != null && many.length != 0) return ArraysKt.asList(many);
    String one = getIntent().getType();
    return CollectionsKt.listOf(one != null ? one : "*/*");
  }

}
