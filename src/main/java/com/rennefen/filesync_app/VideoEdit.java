/*
 * Exposes video tools over a method channel: reading a file's duration, sampling a strip of
 * thumbnails, saving one exact frame, and building and running an edited export. Duration is read
 * on the calling thread. Frame grabs run on new threads and post their replies back through the
 * main-looper handler. Export turns the call arguments into a composition of clipped media items
 * carrying colour, rotation, crop, speed, volume, fade, overlay and music effects, then posts the
 * transformer start to the main looper. The transformer field marks a running export and is read
 * by cancel and progress.
 */
package com.rennefen.filesync_app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.ChannelMixer;
import unnamed.ChannelMixingMatrix;
import unnamed.Checks;
import unnamed.ClippingBuilder;
import unnamed.ClippingConfig;
import unnamed.ClippingProperties;
import unnamed.ColorMatrixEffect;
import unnamed.Composition;
import unnamed.CompositionBuilder;
import unnamed.CropEffect;
import unnamed.EditedMediaItem;
import unnamed.EditedMediaItemBuilder;
import unnamed.EditedMediaItemSequence;
import unnamed.Effects;
import unnamed.ExportException;
import unnamed.ExportResult;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import kotlin.collections.CollectionsKt;
import unnamed.LiveConfig;
import unnamed.LiveConfigBuilder;
import unnamed.LocalConfig;
import unnamed.MediaItem;
import unnamed.MediaMetadata;
import unnamed.BinaryMessenger;
import unnamed.MethodCall;
import unnamed.MethodChannel;
import unnamed.MethodResult;
import unnamed.MimeTypes;
import unnamed.MirrorRotateEffect;
import unnamed.MuxerFactoryWrapper;
import unnamed.OverlayEffect;
import kotlin.Pair;
import unnamed.ProgressHolder;
import unnamed.RequestMetadata;
import kotlin.jvm.internal.Ref;
import unnamed.SonicAudioProcessor;
import unnamed.SpeedChangeEffect;
import unnamed.SpeedChangingAudioProcessor;
import unnamed.SpeedProvider;
import kotlin.text.StringsKt;
import unnamed.ThreadCheck;
import unnamed.TimeUnits;
import unnamed.TransformationRequest;
import unnamed.TransformationRequestBuilder;
import unnamed.Transformer;
import unnamed.TransformerBuilder;
import unnamed.TransformerListener;
import unnamed.TransformerSession;
import unnamed.VariantHolder;

/**
 * Video editing over a method channel: duration, thumbnails, single frames and export.
 */
public final class VideoEdit {
    /**
     * Used for the cache directory of saved frames and to build the transformer.
     */
    private final Context context;
    /**
     * Worker threads post their replies here, so the method results are always delivered on the
     * main thread; the export start is also posted here.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Non-null from the start of an export until it completes, fails or cannot start; export
     * refuses to begin while it is set.
     */
    private Transformer transformer;
    /**
     * Set by cancel and cleared at each new export, so an error that follows a cancel is reported
     * as "cancelled" rather than "failed".
     */
    private boolean cancelled;

    public VideoEdit(Context context, BinaryMessenger messenger) {
        this.context = context;
        // Every request on the "filesync/videoedit" channel is routed by its method name; unknown
        // or missing names reply notImplemented.
        new MethodChannel(messenger, "filesync/videoedit").setMethodCallHandler((call, result) -> {
            if (call.method == null) {
                result.notImplemented();
                return;
            }
            switch (call.method) {
                case "duration": {
                    MediaMetadataRetriever r = new MediaMetadataRetriever();
                    long ms = 0;
                    try {
                        String path = call.argument("path");
                        // A missing path becomes an empty string, which makes setDataSource throw
                        // into the catch below, so the reply is 0.
                        r.setDataSource(path != null ? path : "");
                        // The duration metadata is a decimal string in milliseconds; an absent or
                        // unparsable value leaves ms at 0.
                        String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (d != null) {
                            Long parsed = StringsKt.toLongOrNull(d);
                            if (parsed != null) ms = parsed;
                        }
                    } catch (Exception ignore) {
                    } finally {
                        // Release has its own catch so that a failing release cannot skip the
                        // reply below.
                        try {
                            r.release();
                        } catch (Exception ignore) {
                        }
                    }
                    // Always replies, with 0 for any failure, never with an error.
                    result.success(ms);
                    break;
                }
                case "frames": {
                    String path = call.argument("path");
                    Integer count = call.argument("count");
                    // Defaults to eight thumbnails, each 96 pixels high.
                    int n = count != null ? count : 8;
                    Integer height = call.argument("height");
                    final int frameHeight = height != null ? height : 96;
                    frames(path != null ? path : "", n, frameHeight, result);
                    break;
                }
                case "frame": {
                    String path = call.argument("path");
                    Number pos = call.argument("positionMs");
                    // Any numeric type is accepted and truncated to whole milliseconds; a missing
                    // position means the first frame.
                    final long posMs = pos != null ? pos.longValue() : 0;
                    frame(path != null ? path : "", posMs, result);
                    break;
                }
                case "export":
                    export(call, result);
                    break;
                case "cancel":
                    // Set before anything else so that the pending export's error below is
                    // reported as a cancellation.
                    cancelled = true;
                    Transformer t = transformer;
                    if (t != null) {
                        // The transformer may only be touched from the looper it was built on,
                        // which is the main looper because runExport is posted there.
                        if (Looper.myLooper() != t.applicationLooper) {
                            ThreadCheck.report("Transformer is accessed on the wrong thread.");
                            return;
                        }
                        TransformerSession session = t.session;
                        if (session == null) {
                            // With no session there is nothing to stop, so only the transformer
                            // state is reset.
                            t.resetState();
                        } else {
                            try {
                                session.cancel();
                            } finally {
                                // Keep the last known progress before the session is dropped.
                                ProgressHolder holder = new ProgressHolder(0, 0);
                                // The progress is read before the session is cleared, because
                                // getProgress depends on it.
                                int state = t.getProgress(holder);
                                t.session = null;
                                if (t.isTrackingProgress()) {
                                    // A real percentage is kept only when getProgress returns 2;
                                    // any other state stores -1.
                                    int progress = state == 2 ? holder.progress : -1;
                                    t.progressState.setProgress(progress);
                                }
                            }
                            t.resetState();
                        }
                        // A cancelled session reports nothing, so the pending export is answered
                        // here and the next export may start.
                        for (TransformerListener l : t.listeners) {
                            l.onError(null, new ExportResult(0), new ExportException("Cancelled.", null));
                        }
                    }
                    // Replies with null whether or not an export was running; the outcome of the
                    // export itself arrives through its own pending result.
                    result.success(null);
                    break;
                case "progress": {
                    Transformer tr = transformer;
                    if (tr == null) {
                        result.success(-1);
                        break;
                    }
                    ProgressHolder h = new ProgressHolder(0, 0);
                    // Replies with the percentage only when getProgress returns 2, and -1 when
                    // idle or in any other state.
                    result.success(tr.getProgress(h) == 2 ? h.progress : -1);
                    break;
                }
                default:
                    result.notImplemented();
            }
        });
    }

    /**
     * Reads every export option with a default (whole clip, no rotation, no crop, speed 1, volume
     * 1, 16:9 frame, no fades, overlays or music), builds the effect lists, then groups the
     * clipped items into one video sequence and an optional music sequence. The reply is deferred
     * to the transformer listener in runExport.
     */
    private void export(MethodCall call, MethodResult result) {
        String input = call.argument("input");
        String output = call.argument("output");
        input = input != null ? input : "";
        output = output != null ? output : "";
        Number startMs = call.argument("startMs");
        Number endMs = call.argument("endMs");
        long startMsValue = startMs != null ? startMs.longValue() : 0;
        long endMsValue = endMs != null ? endMs.longValue() : 0;
        Integer rotateArg = call.argument("rotate");
        int rotate = rotateArg != null ? rotateArg : 0;
        // Only a boolean true enables the mirror; a missing or non-boolean value leaves it off.
        boolean flip = Boolean.TRUE.equals(call.argument("flip"));
        Number cL = call.argument("cropL");
        float cropL = cL != null ? cL.floatValue() : 0f;
        Number cT = call.argument("cropT");
        float cropT = cT != null ? cT.floatValue() : 0f;
        Number cR = call.argument("cropR");
        // Crop edges are fractions of the frame measured from the left and top, so right and
        // bottom default to 1, the full frame.
        float cropR = cR != null ? cR.floatValue() : 1f;
        Number cB = call.argument("cropB");
        float cropB = cB != null ? cB.floatValue() : 1f;
        List<?> quadArg = (List<?>) call.argument("quad");
        Number speedGlobal = call.argument("speed");
        float speed = speedGlobal != null ? speedGlobal.floatValue() : 1f;
        Number rampStartArg = call.argument("rampStartMs");
        long rampStart = rampStartArg != null ? rampStartArg.longValue() : 0;
        Number rampEndArg = call.argument("rampEndMs");
        long rampEnd = rampEndArg != null ? rampEndArg.longValue() : 0;
        Number rampSpeedArg = call.argument("rampSpeed");
        float rampSpeed = rampSpeedArg != null ? rampSpeedArg.floatValue() : 0f;
        Number volume = call.argument("volume");
        float vol = volume != null ? volume.floatValue() : 1f;
        Number resultMs = call.argument("resultMs");
        long resultDuration = resultMs != null ? resultMs.longValue() : 0;
        Number fadeInMs = call.argument("fadeInMs");
        long fadeIn = fadeInMs != null ? fadeInMs.longValue() : 0;
        Number fadeOutMs = call.argument("fadeOutMs");
        long fadeOut = fadeOutMs != null ? fadeOutMs.longValue() : 0;
        Number frameW = call.argument("frameW");
        // Frame width and height only give the aspect ratio of the fade scrim.
        int frameWidth = frameW != null ? frameW.intValue() : 16;
        Number frameH = call.argument("frameH");
        int frameHeight = frameH != null ? frameH.intValue() : 9;
        List overlaysArg = call.argument("overlays");
        List overlaysMap = overlaysArg != null ? overlaysArg : Collections.EMPTY_LIST;
        final String musicPath = call.argument("musicPath");
        Number musicOffset = call.argument("musicOffsetMs");
        long musicOffsetMs = musicOffset != null ? musicOffset.longValue() : 0;
        Number musicVolume = call.argument("musicVolume");
        float musicGain = musicVolume != null ? musicVolume.floatValue() : 1f;
        final List overlaysMapValue = overlaysMap;
        final float speedValue = speed;
        final float volValue = vol;
        final long rampStartValue = rampStart, rampEndValue = rampEnd, resultDurationValue = resultDuration;
        final float rampSpeedValue = rampSpeed,
                cropLValue = cropL, cropTValue = cropT, cropRValue = cropR, cropBValue = cropB;
        final int frameWidthValue = frameWidth, frameHeightValue = frameHeight;
        final long fadeInValue = fadeIn, fadeOutValue = fadeOut;
        final float musicGainValue = musicGain;
        final long musicOffsetMsValue = musicOffsetMs;
        // Only one export may run at a time; the busy reply comes before the output file is
        // touched.
        if (transformer != null) {
            result.error("busy", "Another video is being saved.", null);
            return;
        }
        // Removes any older file at the output path so a failed export cannot leave a stale result
        // behind.
        new File(output).delete();
        cancelled = false;
        // Two or more [startMs, endMs] segments are joined; otherwise startMs..endMs is used.
        List segArg = call.argument("segments");
        List segs = segArg != null ? segArg : Collections.EMPTY_LIST;
        List segPairs = new ArrayList<>(Iterables.size(segs));
        for (Object s : segs) {
            List<?> e = (List<?>) s;
            // Each segment must be a list of at least two numbers, start and end in milliseconds.
            segPairs.add(new Pair(((Number) e.get(0)).longValue(), ((Number) e.get(1)).longValue()));
        }
        // With zero or one segment the startMs and endMs arguments are used instead.
        final boolean multiSegment = segPairs.size() > 1;
        // Colour adjustment: the 4×5 colour matrix becomes a column-major 4×4 with the offsets in the last column.
        ArrayList videoFx = new ArrayList<>();
        List<?> color = (List<?>) call.argument("color");
        // The colour argument must hold exactly 20 numbers, a row-major 4×5 matrix; any other size
        // skips the colour effect.
        if (color != null && color.size() == 20) {
            float[] m = new float[16];
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    // Only the red, green and blue rows are copied, transposed into column-major
                    // order; the alpha row is dropped and m[15] keeps alpha unchanged.
                    m[col * 4 + row] = (float) ((Number) color.get(row * 5 + col)).doubleValue();
                }
                // The offset column is on a 0–255 scale and is divided by 255, so an offset of
                // 25.5 on the red row becomes m[12] = 0.1.
                m[12 + row] = (float) (((Number) color.get(row * 5 + 4)).doubleValue() / 255.0);
            }
            m[15] = 1f;
            videoFx.add(new ColorMatrixEffect(m));
        }
        // One rotation and an optional mirror.
        if (rotate != 0 || flip) {
            // Turns the requested angle into the opposite direction and folds it into 0–359: 90
            // becomes 270, -90 becomes 90, and 360 becomes 0.
            float angle = rotate != 0 ? ((360 - rotate) % 360 + 360) % 360f : 0f;
            float mirror = flip ? -1f : 1f;
            videoFx.add(new MirrorRotateEffect(mirror, angle));
        }
        // Four corners give a perspective warp, otherwise a rectangular crop.
        // Normalised coordinates (y down) map to x = 2n - 1, y = 1 - 2n.
        if (quadArg != null && quadArg.size() == 8) {
            float[] corners = new float[8];
            for (int idx = 0; idx < 8; idx++) {
                float n = ((Number) quadArg.get(idx)).floatValue();
                // Even entries are x, odd entries are y, so a corner at (0.25, 0.25) becomes
                // (-0.5, 0.5) in the range -1..1 with y pointing up.
                corners[idx] = (idx % 2 == 0) ? (n * 2.0f - 1.0f) : (1.0f - n * 2.0f);
            }
            videoFx.add(new PerspectiveWarp(corners));
        } else if (cropLValue > 0.001f || cropTValue > 0.001f
                || cropRValue < 0.999f || cropBValue < 0.999f) {
            // Arguments are left, right, bottom and top in the same -1..1 space, so cropL 0.1
            // gives -0.8 and cropB 0.9 gives -0.8.
            videoFx.add(new CropEffect(
                    -1f + cropLValue * 2f,
                    -1f + cropRValue * 2f,
                    1f - cropBValue * 2f,
                    1f - cropTValue * 2f));
        }
        // A ramp needs a positive ramp speed and an end after its start; otherwise the single
        // speed factor applies.
        boolean ramped = rampSpeedValue > 0f && rampEndValue > rampStartValue;
        // A volume below 1 scales the channels; near zero the audio is removed instead.
        ArrayList audioFx = new ArrayList<>();
        // Volumes within 0.001 of 1 need no mixer, and volumes at or below 0.001 drop the audio
        // track instead.
        if (volValue < 0.999f && volValue > 0.001f) {
            ChannelMixer mix = new ChannelMixer();
            // One matrix for mono and one for stereo, each keyed by its input channel count so the
            // mixer can pick the one matching the input.
            for (int ch = 1; ch < 3; ch++) {
                ChannelMixingMatrix matrix = ChannelMixingMatrix.create(ch, ch).scaleBy(volValue);
                mix.matrices.put(matrix.inputChannelCount, matrix);
            }
            audioFx.add(mix);
        }
        // The audio fades with the same timing as the picture.
        if (fadeInValue > 0L || fadeOutValue > 0L) {
            // Fade lengths and the result duration are converted from milliseconds to
            // microseconds.
            audioFx.add(new FadeAudioProcessor(
                    fadeInValue * 1000L,
                    fadeOutValue * 1000L,
                    resultDurationValue * 1000L));
        }
        ArrayList overlaysVec = new ArrayList<>();
        for (Object o : overlaysMapValue) {
            Map<?, ?> overlayEntry = (Map<?, ?>) o;
            String overlayPath = (String) overlayEntry.get("path");
            // Each overlay map needs a path plus numeric startMs and endMs; an image that cannot
            // be decoded is skipped without an error.
            Bitmap bmp = BitmapFactory.decodeFile(overlayPath);
            if (bmp == null) continue;
            overlaysVec.add(new TimedOverlay(bmp,
                    ((Number) overlayEntry.get("startMs")).longValue() * 1000L,
                    ((Number) overlayEntry.get("endMs")).longValue() * 1000L));
        }
        // The picture fade is a black overlay drawn over the frame.
        if (fadeInValue > 0L || fadeOutValue > 0L) {
            int scrimWidth = 160;
            // The scrim keeps the frame's aspect ratio at 160 pixels wide: with the 16×9 default
            // the height is 160 × 9 / 16 = 90; both divisor and result are at least 1.
            int scrimHeight = Math.max(1, scrimWidth * frameHeightValue / Math.max(1, frameWidthValue));
            Bitmap scrim = Bitmap.createBitmap(scrimWidth, scrimHeight, Bitmap.Config.ARGB_8888);
            // Fully opaque black; FadeOverlay receives the same fade timing as the audio fade.
            scrim.eraseColor(0xFF000000);
            overlaysVec.add(new FadeOverlay(scrim,
                    fadeInValue * 1000L,
                    fadeOutValue * 1000L,
                    resultDurationValue * 1000L));
        }
        ArrayList overlayEffects = new ArrayList<>();
        if (!overlaysVec.isEmpty()) {
            // All timed overlays and the fade scrim are drawn by one overlay effect, in the order
            // they were added.
            overlayEffects.add(
                    new OverlayEffect(ImmutableList.copyOf(overlaysVec)));
        }
        if (!multiSegment) {
            // The single-item case still goes through the segment loop, with one pair built from
            // startMs and endMs.
            segPairs = CollectionsKt.listOf(new Pair(startMsValue, endMsValue));
        }
        ArrayList<EditedMediaItem> editedItems = new ArrayList<>();
        for (Object segItem : segPairs) {
            Pair seg = (Pair) segItem;
            // The pair holds the two boxed milliseconds created above, so they are read back
            // through Number.
            long segStart = ((Number) seg.getFirst()).longValue();
            long segEnd = ((Number) seg.getSecond()).longValue();
            ClippingBuilder clip = new ClippingBuilder();
            long startUs = TimeUnits.msToUs(segStart);
            // A negative start fails the argument check and throws before anything is posted.
            Checks.checkArgument(startUs >= 0);
            clip.startPositionUs = startUs;
            // An end of 0 or less leaves the end unset, so the clip runs to the end of the file.
            if (segEnd > 0) {
                long endUs = TimeUnits.msToUs(segEnd);
                Checks.checkArgument(endUs == Long.MIN_VALUE || endUs >= 0);
                clip.endPositionUs = endUs;
            }
            LiveConfigBuilder live = new LiveConfigBuilder();
            Uri uri = Uri.fromFile(new File(input));
            ClippingBuilder clipping = new ClippingConfig(clip).build();
            LocalConfig src = uri != null
                    ? new LocalConfig(uri, null, null, Collections.emptyList(), ImmutableList.of(),
                            -9223372036854775807L)
                    : null;
            MediaItem mediaItem = new MediaItem("", new ClippingProperties(clipping), src, new LiveConfig(live),
                    MediaMetadata.EMPTY, RequestMetadata.EMPTY);

            // A ramp needs a speed that changes over time; otherwise the speed is a single factor.
            Pair speedFx = speedOf(ramped, rampStartValue, rampEndValue, speedValue, rampSpeedValue, segStart);
            List speedVideo = (List) speedFx.getFirst();
            List speedAudio = (List) speedFx.getSecond();
            Effects segEffects = Effects.EMPTY;
            // When segments are joined, each item carries only its speed effects; colour,
            // rotation, crop, overlays and volume go on the whole composition below so they apply
            // once to the joined result.
            if (multiSegment) {
                segEffects = new Effects(speedAudio, speedVideo);
            } else {
                List af = CollectionsKt.plus(speedAudio, audioFx);
                // For a single item the order is colour, rotation and crop first, then speed, then
                // overlays, so overlays are drawn on the transformed picture.
                List vf = CollectionsKt.plus(CollectionsKt.plus(videoFx, speedVideo), overlayEffects);
                segEffects = new Effects(af, vf);
            }
            EditedMediaItemBuilder mi = new EditedMediaItemBuilder(mediaItem);
            // Audio is dropped for a near-zero volume, matching the mixer being skipped above.
            mi.removeAudio = volValue <= 0.001f;
            mi.effects = segEffects;
            editedItems.add(new EditedMediaItem(mi));
        }
        ArrayList<EditedMediaItemSequence> sequences = new ArrayList<>();
        sequences.add(new EditedMediaItemSequence(new VariantHolder(
                editedItems.toArray(new EditedMediaItem[0]))));
        // Music is added only when its file exists; otherwise the export carries the video
        // sequence alone.
        if (musicPath != null && musicPath.length() > 0 && new File(musicPath).exists()) {
            ClippingBuilder clip = new ClippingBuilder();
            // The music is clipped from its offset for the length of the result; with resultMs of
            // 0 it runs to the end of the music file.
            long startUs = TimeUnits.msToUs(musicOffsetMsValue);
            Checks.checkArgument(startUs >= 0);
            clip.startPositionUs = startUs;
            if (resultDurationValue > 0) {
                long endUs = TimeUnits.msToUs(musicOffsetMsValue + resultDurationValue);
                Checks.checkArgument(endUs == Long.MIN_VALUE || endUs >= 0);
                clip.endPositionUs = endUs;
            }
            LiveConfigBuilder live = new LiveConfigBuilder();
            Uri uri = Uri.fromFile(new File(musicPath));
            ClippingBuilder clipping = new ClippingConfig(clip).build();
            LocalConfig src = uri != null
                    ? new LocalConfig(uri, null, null, Collections.emptyList(), ImmutableList.of(),
                            -9223372036854775807L)
                    : null;
            MediaItem mediaItem = new MediaItem("", new ClippingProperties(clipping), src, new LiveConfig(live),
                    MediaMetadata.EMPTY, RequestMetadata.EMPTY);

            ArrayList af = new ArrayList<>();
            // Unlike the main volume there is no lower bound, so a gain of 0 keeps the track but
            // scales it to silence.
            if (musicGainValue < 0.999f) {
                ChannelMixer mix = new ChannelMixer();
                for (int ch = 1; ch < 3; ch++) {
                    ChannelMixingMatrix matrix = ChannelMixingMatrix.create(ch, ch).scaleBy(musicGainValue);
                    mix.matrices.put(matrix.inputChannelCount, matrix);
                }
                af.add(mix);
            }
            if (fadeInValue > 0 || fadeOutValue > 0) {
                af.add(new FadeAudioProcessor(
                        fadeInValue * 1000L,
                        fadeOutValue * 1000L,
                        resultDurationValue * 1000L));
            }
            EditedMediaItemBuilder mi = new EditedMediaItemBuilder(mediaItem);
            // The music sequence contributes audio only, played alongside the first sequence.
            mi.removeVideo = true;
            mi.effects = new Effects(af, Collections.EMPTY_LIST);
            EditedMediaItem[] items = {new EditedMediaItem(mi)};
            sequences.add(new EditedMediaItemSequence(new VariantHolder(items)));
        }
        CompositionBuilder comp = new CompositionBuilder();
        // The video sequence was always added above, so this requirement holds.
        Checks.require("The composition must contain at least one EditedMediaItemSequence.", !sequences.isEmpty());
        comp.sequences = ImmutableList.copyOf(sequences);
        comp.options = ImmutableSet.of();
        comp.effects = Effects.EMPTY;
        // Composition-level effects exist only for joined segments, mirroring the per-item split
        // in the loop.
        if (multiSegment) {
            List vf = CollectionsKt.plus(videoFx, overlayEffects);
            comp.effects = new Effects(audioFx, vf);
        }
        Composition composition = comp.build();
        final String outputPath = output;
        // The transformer is built and started on the main looper, which is also where cancel and
        // progress reach it.
        main.post(() -> runExport(this, composition, outputPath, result));
    }

    /**
     * Builds the transformer with this file's listener, validates the requested output formats
     * against the muxer, stores it in the shared field and starts it. The pending result is
     * answered exactly once, by the listener or by the start failure below.
     */
    private static void runExport(VideoEdit self, Composition composition, String output, MethodResult result) {
        TransformerBuilder builder = new TransformerBuilder(self.context);
        builder.listeners.add(new TransformerListener() {
            @Override
            public void onCompleted(Composition c, ExportResult r) {
                // Clearing the field first lets a new export start as soon as this one is
                // reported.
                self.transformer = null;
                result.success(output);
            }

            @Override
            public void onError(Composition c, ExportResult r, ExportException e) {
                self.transformer = null;
                // A failed or cancelled export leaves no partial file at the output path.
                new File(output).delete();
                if (self.cancelled) {
                    result.error("cancelled", "Cancelled.", null);
                    return;
                }
                String msg = e.getMessage();
                result.error("failed", msg != null ? msg : "The video could not be saved.", null);
            }

            @Override
            public void onFallbackApplied(Composition c, TransformationRequest original,
                    TransformationRequest fallback) {
            }
        });
        // Build the transformer; requested sample types must be supported by the muxer.
        TransformationRequest requested = builder.request;
        TransformationRequestBuilder requestBuilder;
        if (requested == null) {
            // Without a prior request a default one is made, with an output height of -1.
            requestBuilder = new TransformationRequestBuilder(0);
            requestBuilder.outputHeight = -1;
        } else {
            requestBuilder = requested.buildUpon();
        }
        builder.request = requestBuilder.build();
        String audioMime = builder.request.audioMimeType;
        MuxerFactoryWrapper muxerFactory = builder.muxerFactory;
        // Each requested MIME type must be one the muxer can write for its track type; otherwise
        // checkState throws with the type in the message.
        if (audioMime != null) {
            int trackType = MimeTypes.getTrackType(audioMime);
            Checks.checkState(muxerFactory.delegate.getSupportedSampleMimeTypes(trackType).contains(audioMime),
                    "Unsupported sample MIME type %s", audioMime);
        }
        String videoMime = builder.request.videoMimeType;
        if (videoMime != null) {
            int trackType = MimeTypes.getTrackType(videoMime);
            Checks.checkState(muxerFactory.delegate.getSupportedSampleMimeTypes(trackType).contains(videoMime),
                    "Unsupported sample MIME type %s", videoMime);
        }
        // Stored before start so that cancel and progress can reach it while the export runs.
        self.transformer = new Transformer(builder.context, builder.request, builder.videoEffects, builder.removeAudio,
                builder.maxDelayMs, builder.encoderMode, builder.listeners, builder.job, builder.assetLoaderFactory,
                builder.encoderFactory, builder.muxerFactory, builder.looper, builder.clock, builder.debugViewProvider,
                builder.decoderFactory);
        try {
            self.transformer.start(composition, output);
        } catch (Exception e) {
            // A start failure is reported directly, because the listener will not be called for
            // it.
            self.transformer = null;
            String msg = e.getMessage();
            result.error("failed", msg != null ? msg : "The video could not be saved.", null);
        }
    }

    /** Speed effects for one item: video effects first, audio processors second. */
    private static Pair speedOf(
            boolean ramped,
            long rampStart,
            long rampEnd,
            float speed,
            float rampSpeed,
            long segStart) {
        // Both lists share the same curve object, so picture and sound change speed at the same
        // moments.
        if (ramped) {
            // Converts the ramp bounds to microseconds from the segment start: rampStart 2000,
            // rampEnd 5000 and segStart 1000 give 1,000,000 and 4,000,000.
            final long fromUs = (rampStart - segStart) * 1000L;
            final long toUs = (rampEnd - segStart) * 1000L;
            final SpeedProvider curve = new SpeedProvider() {
                @Override
                public float getSpeed(long t) {
                    // The ramp speed applies from fromUs inclusive up to toUs exclusive; the base
                    // speed applies before and after.
                    return (t >= fromUs && t < toUs) ? rampSpeed : speed;
                }

                @Override
                public long getNextSpeedChangeTimeUs(long t) {
                    // Reports the next boundary still ahead, first the ramp start, then the ramp
                    // end.
                    if (t < fromUs) return fromUs;
                    if (t < toUs) return toUs;
                    return -9223372036854775807L;
                }
            };
            List speedVideo = CollectionsKt.listOf(new SpeedChangeEffect(curve));
            List speedAudio = CollectionsKt.listOf(new SpeedChangingAudioProcessor(curve));
            return new Pair(speedVideo, speedAudio);
        }
        // At normal speed no speed effects are added, so nothing extra is processed.
        if (speed == 1f) {
            List none = Collections.EMPTY_LIST;
            return new Pair(none, none);
        }
        List speedVideo = CollectionsKt.listOf(new SpeedChangeEffect(speed));
        SonicAudioProcessor pitch = new SonicAudioProcessor(false);
        // Speed changes while the pitch is held at 1, so faster playback does not raise the voice.
        pitch.setSpeed(speed);
        pitch.setPitch(1f);
        List speedAudio = CollectionsKt.listOf(pitch);
        return new Pair(speedVideo, speedAudio);
    }


    /**
     * Saves the frame closest to positionMs as a JPEG in the cache and returns its path, or null.
     */
    private void frame(String path, long positionMs, MethodResult result) {
        // Runs on a new thread because decoding a frame can take time; the reply is posted back to
        // the main thread.
        new Thread(() -> {
            Ref.ObjectRef out = new Ref.ObjectRef();
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(path);
                // The position is converted to microseconds, and OPTION_CLOSEST decodes the exact
                // frame rather than the nearest key frame.
                Bitmap f = r.getFrameAtTime(positionMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                if (f != null) {
                    // The timestamp in the name keeps successive grabs from overwriting each other
                    // in the cache directory.
                    File file = new File(context.getCacheDir(), "video_frame_" + System.currentTimeMillis() + ".jpg");
                    try (FileOutputStream o = new FileOutputStream(file)) {
                        f.compress(Bitmap.CompressFormat.JPEG, 95, o);
                    }
                    f.recycle();
                    // Set only after the JPEG is written, so any failure replies with null.
                    out.element = file.getAbsolutePath();
                }
            } catch (Exception ignore) {
            } finally {
                try {
                    r.release();
                } catch (Exception ignore) {
                }
            }
            main.post(() -> result.success(out.element));
        }).start();
    }

    /**
     * Saves count thumbnails spread evenly over the video as JPEGs in a cache subdirectory and
     * replies with their paths, in time order, on the main thread.
     */
    private void frames(String path, int count, int height, MethodResult result) {
        new Thread(() -> {
            ArrayList<String> out = new ArrayList<>();
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(path);
                // The duration decides the sample times; when it is missing ms stays 0 and every
                // sample is taken at the start.
                String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long ms = 0;
                if (d != null) {
                    Long parsed = StringsKt.toLongOrNull(d);
                    if (parsed != null) ms = parsed;
                }
                File dir = new File(context.getCacheDir(), "video_frames");
                dir.mkdirs();
                // One timestamp per call, combined with the index, keeps file names unique within
                // and across calls.
                long tag = System.currentTimeMillis();
                for (int idx = 0; idx < count; idx++) {
                    // Spreads samples from start to end inclusive: 10,000 ms with count 5 gives 0,
                    // 2.5 s, 5 s, 7.5 s and 10 s; a count of 1 samples only the start.
                    long at = count <= 1 ? 0 : ms * 1000L * idx / (count - 1);
                    // Keeps the last sample one microsecond before the end, so 10 s becomes
                    // 9,999,999 µs, and never below 0 for a zero duration.
                    long timeUs = Math.min(at, Math.max(0, ms * 1000L - 1));
                    // OPTION_CLOSEST_SYNC takes the nearest key frame, which is faster; the frame
                    // is scaled to fit the given height and at most twice that width.
                    Bitmap f = r.getScaledFrameAtTime(
                            timeUs,
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                            height * 2,
                            height);
                    // A frame that cannot be decoded is skipped, so the list can hold fewer than
                    // count paths.
                    if (f == null) continue;
                    File file = new File(dir, "f_" + tag + "_" + idx + ".jpg");
                    try (FileOutputStream o = new FileOutputStream(file)) {
                        f.compress(Bitmap.CompressFormat.JPEG, 70, o);
                    }
                    f.recycle();
                    out.add(file.getAbsolutePath());
                }
            } catch (Exception ignore) {
            } finally {
                try {
                    r.release();
                } catch (Exception ignore) {
                }
            }
            // Any exception stops sampling but still replies with the paths saved so far, possibly
            // an empty list.
            main.post(() -> result.success(out));
        }).start();
    }
}
