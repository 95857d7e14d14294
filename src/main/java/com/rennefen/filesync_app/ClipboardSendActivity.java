package com.rennefen.filesync_app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The "Send what I copied" action: a screen that exists only to read the clipboard once it is in front, hand the copied text, link or
 * file to the ordinary share screen, and close.
 */
public final class ClipboardSendActivity extends Activity {

    /// Clipboard text longer than this goes to the share screen as a file rather than as text.
    private static final int MAX_TEXT = 100000;

    private boolean done;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No open animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The clipboard is read once, the first time the window has focus.
        if (!hasFocus || done) {
            return;
        }
        done = true;
        try {
            Intent send = buildIntent();
            if (send == null) {
                Toast.makeText(this, "Nothing copied yet. Copy some text, a link or a photo first.", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(send);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Could not send what you copied.", Toast.LENGTH_SHORT).show();
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /** Builds the share intent for whatever is on the clipboard, or null when there is nothing to send. */
    private Intent buildIntent() throws IOException {
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        ClipData.Item item = clip.getItemAt(0);

        // A photo, or any other file the app that copied it handed over by reference.
        List<String> mimes = new ArrayList<>();
        for (int i = 0, n = clip.getDescription().getMimeTypeCount(); i < n; i++) {
            mimes.add(clip.getDescription().getMimeType(i));
        }
        Uri uri = item.getUri();
        String mime = null;
        for (String m : mimes) {
            if (!m.startsWith("text/")) {
                mime = m;
                break;
            }
        }
        if (uri != null && mime != null
                && ("content".equals(uri.getScheme()) || "file".equals(uri.getScheme()))) {
            Intent send = base();
            send.setType(mime);
            send.putExtra(Intent.EXTRA_STREAM, uri);
            // The URI goes both as the extra and as clip data.
            send.setClipData(ClipData.newRawUri("clipboard", uri));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return send;
        }

        // Text.
        String text = null;
        CharSequence charSequence = item.getText();
        if (charSequence == null) {
            charSequence = item.coerceToText(this);
        }
        if (charSequence != null) {
            text = charSequence.toString();
        }
        if (text == null || isBlank(text)) {
            return null;
        }
        if (text.length() <= MAX_TEXT) {
            Intent send = base();
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, text);
            return send;
        }
        // Too much for the share screen as text: hand it over as a file instead.
        File dir = new File(getCacheDir(), "clipboard");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        // Earlier copies are removed first.
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                try {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                } catch (Exception ignored) {
                    // A copy that cannot be removed is left behind.
                }
            }
        }
        File file = new File(dir, "Clipboard text.txt");
        // Written as UTF-8 text.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".share", file);
        Intent send = base();
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_STREAM, fileUri);
        send.setClipData(ClipData.newRawUri("clipboard", fileUri));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return send;
    }

    /** True when the text holds nothing but whitespace. */
    private static boolean isBlank(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The intent every clipboard send starts from: the app's own share screen as a send action, opened in a new task without an
     * animation.
     */
    private Intent base() {
        Intent i = new Intent(this, SendToPcActivity.class);
        i.setAction(Intent.ACTION_SEND);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return i;
    }
}
