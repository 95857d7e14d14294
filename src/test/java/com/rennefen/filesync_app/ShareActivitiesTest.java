/*
 * Drives the share, send-to-PC, view, picker and clipboard activities and the clipboard widget
 * under Robolectric. Each test starts an activity with a built intent, plays the Dart side with
 * dart on the screen's channel, then checks the answers, the copied files and the activity's
 * result. files and names unpack the copied-file lists that answers carry, either bare or under
 * "files". samePhotos supplies four streams whose names collide or hold characters unfit for a
 * file name.
 */
package com.rennefen.filesync_app;

import static android.content.Intent.*;
import static com.rennefen.filesync_app.DartSide.dart;
import static com.rennefen.filesync_app.DartSide.shared;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The share, send-to-PC, view, picker and clipboard screens and the widget. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivitiesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs the activity through setup and returns it, ready for channel calls.
     */
    private static <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Answers carry the copied files either as a bare list or under "files" in a map; both become
     * the same list.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> files(Object answer) {
        return (List<Map<String, Object>>) (answer instanceof Map ? ((Map<?, ?>) answer).get("files") : answer);
    }

    /**
     * Uses the list's own toString, such as "[p.jpg, p (2).jpg]", so tests compare all names as
     * one string.
     */
    private static String names(Object answer) {
        return files(answer).stream().map(f -> (String) f.get("name")).collect(Collectors.toList()).toString();
    }

    private static String text(Object path) throws Exception {
        return Files.readString(new File((String) path).toPath());
    }

    /**
     * Three streams named p.jpg with contents of 1, 2 and 3 bytes, and one named x:y?.txt.
     */
    private ArrayList<Uri> samePhotos() throws Exception {
        return new ArrayList<>(List.of(shared(ctx, "a/p.jpg", "1"), shared(ctx, "b/p.jpg", "22"),
                shared(ctx, "c/p.jpg", "333"), shared(ctx, "d/x:y?.txt", "4")));
    }

    @Test
    public void shareCopiesStreamsWithSafeNumberedNamesAndCloseDeletesThem() throws Exception {
        ShareActivity share = start(ShareActivity.class,
                new Intent(ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(EXTRA_STREAM, samePhotos()));
        List<Map<String, Object>> files = files(dart(share, "filesync/share", "files", null));
        // Names are numbered against those already taken: the third p.jpg finds p.jpg taken, tries
        // p (2).jpg, finds that taken too and becomes p (2) (3).jpg; ':' and '?' become '_'.
        assertEquals("[p.jpg, p (2).jpg, p (2) (3).jpg, x_y_.txt]", names(files));
        // The second copy holds "22" and the third is 3 bytes, so each copy keeps its own source's
        // data despite the shared name.
        assertEquals("22", text(files.get(1).get("path")));
        assertEquals(3L, files.get(2).get("size"));
        File dir = new File((String) files.get(0).get("path")).getParentFile();
        // Copies go into a share- folder directly under the cache directory.
        assertTrue(dir.getName().startsWith("share-") && dir.getParentFile().equals(ctx.getCacheDir()));
        // close answers null, deletes that folder and finishes the screen.
        assertNull(dart(share, "filesync/share", "close", null));
        assertFalse(dir.exists());
        assertTrue(share.isFinishing());
    }

    @Test
    public void tapShareTakesOneStreamAndShareSavesTextAsFile() throws Exception {
        TapShareActivity tap = start(TapShareActivity.class,
                new Intent(ACTION_SEND).putExtra(EXTRA_STREAM, shared(ctx, "t/one.bin", "xy")));
        assertEquals("[one.bin]", names(dart(tap, "filesync/share", "files", null)));
        // With only a stream shared, "initial" on the tap channel answers null.
        assertNull(dart(tap, "filesync/tap", "initial", null));
        // A text-only share becomes a .txt file named from the subject: " a/b: " is trimmed to
        // "a/b:", and '/' and ':' become '_', giving a_b_.txt.
        Object saved = dart(start(ShareActivity.class, new Intent(ACTION_SEND).setType("text/plain")
                .putExtra(EXTRA_TEXT, "hello").putExtra(EXTRA_SUBJECT, " a/b: ")), "filesync/share", "files", null);
        assertEquals("[a_b_.txt]", names(saved));
        assertEquals("hello", text(files(saved).get(0).get("path")));
    }

    @Test
    public void sendToPcReturnsCopiesAndTextAndCloseKeepsOnlyWhenAsked() throws Exception {
        SendToPcActivity many = start(SendToPcActivity.class,
                new Intent(ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(EXTRA_STREAM, samePhotos()));
        List<Map<String, Object>> copies = files(dart(many, "filesync/sendtopc", "content", null));
        assertEquals("[p.jpg, p (2).jpg, p (2) (3).jpg, x_y_.txt]", names(copies));
        // keep is the string "yes", not true, so the copies are still deleted.
        assertNull(dart(many, "filesync/sendtopc", "close", Map.of("keep", "yes")));
        assertFalse(new File((String) copies.get(0).get("path")).exists());

        // An image send that also carries text returns that text beside the copied stream.
        SendToPcActivity one = start(SendToPcActivity.class, new Intent(ACTION_SEND).setType("image/png")
                .putExtra(EXTRA_STREAM, shared(ctx, "s/pic.png", "png")).putExtra(EXTRA_TEXT, "note"));
        Map<?, ?> content = (Map<?, ?>) dart(one, "filesync/sendtopc", "content", null);
        assertEquals("note", content.get("text"));
        // With keep true the copy survives close, so its content can still be read afterwards.
        dart(one, "filesync/sendtopc", "close", Map.of("keep", true));
        assertEquals("png", text(files(content).get(0).get("path")));
        assertTrue(one.isFinishing());

        // A text/plain send ignores its stream: no files, only text and subject.
        Map<?, ?> plain = (Map<?, ?>) dart(start(SendToPcActivity.class, new Intent(ACTION_SEND).setType("text/plain")
                .putExtra(EXTRA_STREAM, shared(ctx, "s/pic.png", "png")).putExtra(EXTRA_TEXT, "hi")
                .putExtra(EXTRA_SUBJECT, "sub")), "filesync/sendtopc", "content", null);
        assertEquals("[]", names(plain));
        assertEquals(List.of("hi", "sub"), List.of(plain.get("text"), plain.get("subject")));
    }

    @Test
    public void viewCopiesNonVideoPassesVideoByUriAndAnswersNullWithoutFile() throws Exception {
        Uri doc = shared(ctx, "v/doc.txt", "body");
        // A non-video document is copied and returned with its path, its URI and video false.
        Map<?, ?> file = (Map<?, ?>) dart(start(ViewActivity.class, new Intent(ACTION_VIEW, doc)), "filesync/view", "request", null);
        assertEquals(List.of(doc.toString(), false), List.of(file.get("uri"), file.get("video")));
        assertEquals("body", text(file.get("path")));
        // With a video MIME type only the URI is passed: video is true and no path is given.
        Map<?, ?> video = (Map<?, ?>) dart(start(ViewActivity.class, new Intent(ACTION_VIEW).setDataAndType(doc, "video/mp4")),
                "filesync/view", "request", null);
        assertEquals(List.of(true), List.of(video.get("video")));
        assertNull(video.get("path"));
        // A view intent with no data answers null.
        assertNull(dart(start(ViewActivity.class, new Intent(ACTION_VIEW)), "filesync/view", "request", null));
    }

    @Test
    public void pickerReportsRequestAndTurnsPicksIntoTheResult() {
        PickerActivity picker = start(PickerActivity.class, new Intent(ACTION_GET_CONTENT)
                .putExtra(EXTRA_ALLOW_MULTIPLE, true).putExtra(EXTRA_MIME_TYPES, new String[] {"video/mp4"}));
        // multiple comes from EXTRA_ALLOW_MULTIPLE, and a MIME filter of video/mp4 alone turns
        // images off.
        assertEquals(Map.of("multiple", true, "images", false, "videos", true), dart(picker, "filesync/picker", "request", null));
        // A pick with a hash becomes a documents-provider URI for r:h1; one with an id and video
        // true becomes a MediaStore video URI.
        dart(picker, "filesync/picker", "pick", List.of(Map.of("hash", "h1"), Map.of("id", "5", "video", true)));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // With more than one pick the URIs go into ClipData and the data field stays null.
        assertNull(result.getData());
        ClipData clip = result.getClipData();
        assertEquals("content://com.thedrlinitiative.filesync.documents/document/r%3Ah1", clip.getItemAt(0).getUri().toString());
        assertEquals("content://media/external/video/media/5", clip.getItemAt(1).getUri().toString());
        assertTrue(picker.isFinishing());

        PickerActivity single = start(PickerActivity.class, new Intent(ACTION_GET_CONTENT));
        // Without extras both kinds are allowed and only one pick is expected.
        assertEquals(Map.of("multiple", false, "images", true, "videos", true), dart(single, "filesync/picker", "request", null));
        dart(single, "filesync/picker", "pick", List.of(Map.of("id", "7")));
        // A single pick is returned as the result's data; an id without video maps to the
        // MediaStore image URI.
        assertEquals(Uri.parse("content://media/external/images/media/7"), shadowOf(single).getResultIntent().getData());

        // An empty pick list cancels just as cancel does.
        for (String method : new String[] {"pick", "cancel"}) {
            PickerActivity none = start(PickerActivity.class, new Intent(ACTION_GET_CONTENT));
            dart(none, "filesync/picker", method, List.of());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        }
    }

    /**
     * Puts clip on the clipboard, or clears it for null, then runs the clipboard screen through
     * setup and window focus; the screen must finish either way, and the activity it started next,
     * or null, is returned.
     */
    private Intent clipboardSend(ClipData clip) {
        ClipboardManager clipboard = ctx.getSystemService(ClipboardManager.class);
        if (clip != null) clipboard.setPrimaryClip(clip); else clipboard.clearPrimaryClip();
        ClipboardSendActivity send = Robolectric.buildActivity(ClipboardSendActivity.class).setup().windowFocusChanged(true).get();
        assertTrue(send.isFinishing());
        return shadowOf(send).getNextStartedActivity();
    }

    @Test
    public void clipboardSendsTextLongTextOrFileAndToastsWhenEmpty() throws Exception {
        // Short text goes to the send-to-PC screen as EXTRA_TEXT.
        Intent text = clipboardSend(ClipData.newPlainText("c", "hello"));
        assertEquals(SendToPcActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("hello", text.getStringExtra(EXTRA_TEXT));

        // Long text goes as a file through the FileProvider, which the send-to-PC screen copies.
        Intent big = clipboardSend(ClipData.newPlainText("c", "x".repeat(100_001)));
        // 100001 characters, one past 100000, leave EXTRA_TEXT unset.
        assertNull(big.getStringExtra(EXTRA_TEXT));
        List<Map<String, Object>> copied = files(dart(start(SendToPcActivity.class, big), "filesync/sendtopc", "content", null));
        // The copy is named "Clipboard text.txt" and holds all 100001 characters.
        assertEquals(List.of("Clipboard text.txt", 100_001L), List.of(copied.get(0).get("name"), copied.get(0).get("size")));

        Uri photo = Uri.fromFile(new File(ctx.getFilesDir(), "p.jpg"));
        // A clip holding a URI is sent as EXTRA_STREAM with the clip's MIME type.
        Intent file = clipboardSend(new ClipData("c", new String[] {"image/jpeg"}, new ClipData.Item(photo)));
        assertEquals(List.of(photo, "image/jpeg"), List.of((Uri) file.getParcelableExtra(EXTRA_STREAM), file.getType()));

        // An empty clipboard starts nothing and shows a toast instead.
        assertNull(clipboardSend(null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nothing copied"));
    }

    @Test
    public void widgetButtonOpensClipboardSend() {
        // Clicking the widget's root view opens the clipboard screen.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        int id = widgets.createWidget(ClipboardWidgetProvider.class, R.layout.widget_send_clipboard);
        widgets.getViewFor(id).findViewById(R.id.widget_root).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClipboardSendActivity.class.getName(), opened.getComponent().getClassName());
    }
}
