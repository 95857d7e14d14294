/*
 * Drives the video-edit channel through a DartSide helper against a ten-byte fake clip whose
 * duration and first frame are registered with Robolectric's metadata shadow, and checks duration,
 * frame grabs, trimmed export, failure cleanup, the busy answer and cancellation. A helper sends
 * an export, runs the one main-looper task that starts it, and reads the effect list off the
 * export's transformer by reflection, so the effect tests see exactly what the colour, rotation,
 * crop and quad arguments became. The audio fade processor and both overlay types are driven
 * directly at chosen times.
 */
package com.rennefen.filesync_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyMatrix;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AudioFormat;
import unnamed.ColorMatrixEffect;
import unnamed.CropEffect;
import unnamed.MirrorRotateEffect;
import unnamed.StaticOverlayConfig;
import unnamed.Transformer;
import unnamed.UnhandledAudioFormatException;

/** The video tools on "filesync/videoedit", and the fades, overlays and warp an export carries. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoEditTest.Poly.class)
public class VideoEditTest {
    private static final String EDIT = "filesync/videoedit";

    /** The platform's solver behind setPolyToPoly is native: this keeps the points it is asked to map. */
    @Implements(Matrix.class)
    public static class Poly extends ShadowLegacyMatrix {
        /**
         * Static so a test can read the points after the export that caused the call; each call
         * overwrites both arrays, so they must be read straight after the export being checked.
         */
        static float[] from, to;

        /**
         * Copies two floats per point from each array at its start index, so count 4 gives eight
         * floats, the four x,y pairs; returning true reports success without solving anything.
         */
        @Implementation
        protected boolean setPolyToPoly(float[] src, int srcIndex, float[] dst, int dstIndex, int count) {
            from = Arrays.copyOfRange(src, srcIndex, srcIndex + 2 * count);
            to = Arrays.copyOfRange(dst, dstIndex, dstIndex + 2 * count);
            return true;
        }
    }

    private DartSide d;
    private String input, output;

    @Before
    public void launch() throws Exception {
        // Rebuilt before every test; its activity supplies the cache directory for both files and
        // its messenger carries every channel call below.
        d = new DartSide();
        // A short clip: its bytes, and the duration and first frame the platform reads from it.
        input = Files.write(new File(d.activity.getCacheDir(), "in.mp4").toPath(), "short clip".getBytes()).toString();
        // Only a path: nothing creates this file here, so the export tests can check whether an
        // export left it behind or removed it.
        output = new File(d.activity.getCacheDir(), "out.mp4").getPath();
        // The shadow looks metadata up by data source, so this must be built from the same path
        // string the channel calls pass in.
        DataSource clip = DataSource.toDataSource(input);
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        // Registers a 170x96 bitmap as the frame at time 0 for a 192x96 scaled request, which is
        // what the frames call below finds.
        ShadowMediaMetadataRetriever.addScaledFrame(clip, 0, 192, 96, Bitmap.createBitmap(170, 96, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void durationFramesAndExport() throws Exception {
        // The registered duration string "1500" comes back as the long 1500.
        assertEquals(1500L, d.call(EDIT, "duration", Map.of("path", input)));
        // Asks for one frame; the answer is a list of file paths, one per frame.
        List<?> frames = (List<?>) d.call(EDIT, "frames", Map.of("path", input, "count", 1));
        assertTrue(new File((String) frames.get(0)).length() > 0);
        // A 200 to 1200 ms trim answers the output path; the next line checks only that the output
        // holds the input's ten bytes.
        assertEquals(output, d.call(EDIT, "export", Map.of("input", input, "output", output, "startMs", 200, "endMs", 1200)));
        assertEquals("short clip", new String(Files.readAllBytes(new File(output).toPath())));
    }

    @Test
    public void exportFailsIsBusyAndCancels() throws Exception {
        // A path with no registered metadata yields 0 rather than an error.
        assertEquals(0L, d.call(EDIT, "duration", Map.of("path", "/missing.mp4")));
        // -1 means no export is running.
        assertEquals(-1, d.call(EDIT, "progress", null));
        // A stale output file lets the failed export below be seen to delete it.
        Files.write(new File(output).toPath(), "stale".getBytes());
        assertTrue(((String) d.call(EDIT, "export", Map.of("input", "/missing.mp4", "output", output))).startsWith("failed:"));
        assertFalse(new File(output).exists());

        // send returns a holder that stays unfilled until the export ends; await reads it later.
        Object[] first = d.send(EDIT, "export", Map.of("input", input, "output", output));
        shadowOf(Looper.getMainLooper()).runOneTask(); // the export starts on the main looper
        // A second export while the first is pending is refused with a busy answer, not queued.
        assertEquals("busy:Another video is being saved.", d.call(EDIT, "export", Map.of("input", input, "output", output)));
        // Cancel answers null; the pending first export then answers "cancelled:Cancelled.", its
        // output is gone and progress is back to -1, and the last line shows a new export is
        // accepted again.
        assertNull(d.call(EDIT, "cancel", null));
        assertEquals("cancelled:Cancelled.", DartSide.await(first));
        assertFalse(new File(output).exists());
        assertEquals(-1, d.call(EDIT, "progress", null));
        assertEquals(output, d.call(EDIT, "export", Map.of("input", input, "output", output)));
    }

    /** The video effects of the one item an export with these arguments starts with. */
    private List<?> videoEffects(Map<String, Object> args) {
        // The export sent below has to reach this instance, since its transformer field is the one
        // read by reflection once the starting task has run.
        VideoEdit edit = new VideoEdit(d.activity.getApplicationContext(), d.messenger);
        // Callers pass HashMap copies because a Map.of map would throw
        // UnsupportedOperationException on these puts.
        args.put("input", input);
        args.put("output", output);
        Object[] answer = d.send(EDIT, "export", args);
        // Running the start task first means the transformer and its composition exist before
        // reflection reads them.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Transformer transformer = ReflectionHelpers.getField(edit, "transformer");
        // First sequence, first edited item, its video effects.
        List<?> effects = transformer.session.composition.sequences.get(0).editedMediaItems.get(0).effects.videoEffects;
        // Awaited after the read so the export finishes with its output path before the test moves
        // on.
        assertEquals(output, DartSide.await(answer));
        return effects;
    }

    @Test
    public void colourRotationCropAndQuadGiveTheirEffects() {
        // Twenty values 0 to 19 make a 4x5 row-major colour matrix, so row r holds 5r to 5r+4.
        List<Integer> rowMajor = new ArrayList<>();
        for (int i = 0; i < 20; i++) rowMajor.add(i);
        List<?> effects = videoEffects(new java.util.HashMap<>(Map.of("color", rowMajor, "rotate", 90, "flip", true, "cropL", 0.1, "cropB", 0.9)));
        // Colour, turn and crop come in that order. For the colour check, input row i, column j
        // lands at index 4j+i: row 1, column 0 is 5, at index 1; the fifth column's offsets 4, 9,
        // 14 become the fourth column over 255; input column 3 (3, 8, 13) and row 3 (15 to 19)
        // vanish, leaving alpha at 1.
        assertEquals(3, effects.size());
        // Column-major RGB part, offsets over 255, alpha kept.
        assertArrayEquals(new float[] {0, 5, 10, 0, 1, 6, 11, 0, 2, 7, 12, 0, 4 / 255f, 9 / 255f, 14 / 255f, 1},
                ((ColorMatrixEffect) effects.get(0)).matrix, 1e-6f);
        MirrorRotateEffect turn = (MirrorRotateEffect) effects.get(1);
        // A 90-degree turn with flip comes out as a mirrored x scale of -1 and a rotation of 270
        // degrees.
        assertEquals("-1.0 270.0", turn.scaleX + " " + turn.rotationDegrees);
        CropEffect crop = (CropEffect) effects.get(2);
        // Fraction f becomes 2f-1 across and 1-2f down: cropL 0.1 gives left -0.8 and cropB 0.9
        // gives bottom -0.8, while the unset right and top edges stay at 1.
        assertArrayEquals(new float[] {-0.8f, 1, -0.8f, 1}, new float[] {crop.left, crop.right, crop.bottom, crop.top}, 1e-6f);

        // Four corners replace the crop: y-down fractions become GL space, mapped onto the frame's corners.
        effects = videoEffects(new java.util.HashMap<>(Map.of("cropL", 0.1, "quad", List.of(0.25, 0.25, 0.75, 0.25, 0.75, 0.75, 0.25, 0.75))));
        // With a quad the crop argument is dropped, leaving the warp as the only effect.
        assertTrue(effects.size() == 1 && effects.get(0) instanceof PerspectiveWarp);
        // Corner (0.25, 0.25) becomes (2*0.25-1, 1-2*0.25) = (-0.5, 0.5), and (0.75, 0.75) becomes
        // (0.5, -0.5).
        assertArrayEquals(new float[] {-0.5f, 0.5f, 0.5f, 0.5f, 0.5f, -0.5f, -0.5f, -0.5f}, Poly.from, 1e-6f);
        // The four corners map onto top-left, top-right, bottom-right and bottom-left of GL space,
        // checked exactly.
        assertArrayEquals(new float[] {-1, 1, 1, 1, 1, -1, -1, -1}, Poly.to, 0);
    }

    @Test
    public void fadeAudioRampsSixteenBitPcmAndRefusesOtherFormats() throws Exception {
        // With one frame per millisecond, reading these values as microseconds puts frame n at n
        // ms: gain in is n/4 (frame 2 gives 500), gain out is (10-n)/4 (frame 8 gives 500), and
        // frames 4 to 6 are capped at full gain.
        FadeAudioProcessor fade = new FadeAudioProcessor(4000, 4000, 10000);
        fade.configure(new AudioFormat(1000, 1, 2)); // one frame a millisecond
        short[] out = new short[10];
        for (int part = 0; part < 2; part++) { // the fade runs on across buffers
            // Ten bytes hold five 16-bit samples of 1000, written in native order.
            ByteBuffer in = ByteBuffer.allocateDirect(10).order(ByteOrder.nativeOrder());
            for (int i = 0; i < 5; i++) in.putShort((short) 1000);
            fade.queueInput(in.flip());
            // Each output is read before the next input is queued; the second part's five samples
            // continue the ramp from frame 5 on.
            fade.getOutput().asShortBuffer().get(out, part * 5, 5);
        }
        assertArrayEquals(new short[] {0, 250, 500, 750, 1000, 1000, 1000, 750, 500, 250}, out);
        // A format with other sample rate, channel and encoding values is refused at configure
        // time.
        assertThrows(UnhandledAudioFormatException.class, () -> fade.configure(new AudioFormat(44100, 2, 4)));
    }

    @Test
    public void overlaysAlphaAtTheirEdgeTimes() {
        Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Fades out over the first 1000 and back in over the last 2000 of 10000: at 500 alpha is
        // 1-500/1000 = 0.5, at 999 it is 0.001, and at 9000 it is (9000-8000)/2000 = 0.5.
        FadeOverlay fade = new FadeOverlay(image, 1000, 2000, 10000);
        // Shown only from 1000 up to but not including 3000: alpha is exactly 1 at 1000 and at
        // 2999, and 0 again at 3000.
        TimedOverlay timed = new TimedOverlay(image, 1000, 3000);
        long[] times = {0, 500, 999, 1000, 2999, 3000, 8000, 9000, 10000};
        float[] fadeAlpha = {1, 0.5f, 0.001f, 0, 0, 0, 0, 0.5f, 1};
        float[] timedAlpha = {0, 0, 0, 1, 1, 0, 0, 0, 0};
        for (int i = 0; i < times.length; i++) {
            assertEquals(fadeAlpha[i], ((StaticOverlayConfig) fade.getOverlaySettings(times[i])).alphaScale, 1e-6f);
            assertEquals(timedAlpha[i], ((StaticOverlayConfig) timed.getOverlaySettings(times[i])).alphaScale, 0);
        }
    }
}
