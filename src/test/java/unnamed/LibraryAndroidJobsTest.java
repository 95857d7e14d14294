/*
 * Runs Android-facing library helpers under Robolectric, many of them built as VariantHolder
 * instances whose constructor arguments pick the behaviour under test. Each test builds its
 * subject directly, feeds it hand-made inputs such as key events, spans, credentials, barcodes or
 * display changes, and reads results back through public fields, the shadow log, recorded
 * callbacks or Robolectric shadows. Tests that post work idle the main looper before checking, and
 * the one test that changes the default locale restores it. The application context field is the
 * only state the tests share.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.*;
import android.content.*;
import android.graphics.Paint;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.opengl.*;
import android.os.*;
import android.security.keystore.KeyGenParameterSpec;
import android.text.*;
import android.util.*;
import android.view.*;
import android.widget.EditText;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.io.*;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyStoreException;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryAndroidJobsTest {
    /**
     * The credential type that onResult accepts as an ID token when the credential carries a
     * Bundle; a StoredCredential with the same type is still refused below.
     */
    static final String ID_TOKEN = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    /**
     * Several tests check that this exact object, not a wrapper, ends up inside what they build.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void spanDeletedWholeByBackspaceOrForwardDelete() {
        KeyEvent delete = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        // Two letters are followed by a surrogate pair at indices 4 and 5, which the span covers,
        // then two more letters.
        SpannableStringBuilder text = new SpannableStringBuilder("abcd\uD83D\uDE00ef");
        text.setSpan(new GlyphSpan(), 4, 6, 0);
        Selection.setSelection(text, 6);
        // The third argument set to true deletes forwards; with the cursor at 6, just past the
        // span, there is nothing to remove, so the call declines.
        assertFalse(VariantHolder.deleteSpanAtCursor(text, delete, true));
        // A shift-modified backspace is declined even with the cursor right after the span.
        assertFalse(VariantHolder.deleteSpanAtCursor(text, new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, KeyEvent.META_SHIFT_ON), false));
        Selection.setSelection(text, 4, 6);
        // A selection that isn't collapsed is left to normal editing.
        assertFalse(VariantHolder.deleteSpanAtCursor(text, delete, false));
        Selection.setSelection(text, 6);
        // A plain backspace just after the span removes both chars of the span at once.
        assertTrue(VariantHolder.deleteSpanAtCursor(text, delete, false));
        assertEquals("abcdef", text.toString());
        text = new SpannableStringBuilder("a\uD83D\uDE00b\uD83D\uDE00");
        text.setSpan(new GlyphSpan(), 1, 3, 0);
        text.setSpan(new GlyphSpan(), 4, 6, 0);
        // Cursor at the start of the second span, deleting forwards, removes that span whole.
        Selection.setSelection(text, 4);
        assertTrue(VariantHolder.deleteSpanAtCursor(text, delete, true));
        assertEquals("a\uD83D\uDE00b", text.toString());
        // Index 2 sits between the two chars of the first span; a forward delete there still
        // removes the whole span, leaving "ab".
        Selection.setSelection(text, 2);
        assertTrue(VariantHolder.deleteSpanAtCursor(text, delete, true));
        assertEquals("ab", text.toString());
    }

    @Test
    public void keyPairRolesNeedAndroidKeyStore() throws Exception {
        // Robolectric has no AndroidKeyStore provider, so construction fails and the message names
        // it.
        assertTrue(assertThrows(KeyStoreException.class, () -> new VariantHolder(app, new StorageOptions("_x"))).getMessage().contains("AndroidKeyStore"));
        VariantHolder keys = new VariantHolder(app, 28, "app.key");
        // Even a null key and an empty byte array end in the keystore failure, not an argument
        // error.
        assertThrows(KeyStoreException.class, () -> keys.wrapKey(null));
        assertThrows(KeyStoreException.class, () -> keys.unwrapKey(new byte[0]));
        assertThrows(KeyStoreException.class, keys::deleteKey);
        Calendar end = Calendar.getInstance();
        // The same calendar serves as both bounds, so the not-after date is easy to compare.
        KeyGenParameterSpec spec = keys.buildKeyParameterSpec(end, end);
        // The alias doubles as the certificate's CN subject, and the serial number is 1.
        assertEquals(Arrays.asList("app.key", "CN=app.key", BigInteger.ONE, end.getTime()), Arrays.asList(spec.getKeystoreAlias(),
                spec.getCertificateSubject().getName(), spec.getCertificateSerialNumber(), spec.getCertificateNotAfter()));
        // setLocale changes the JVM default, so the old one is put back at the end to keep other
        // tests unaffected.
        Locale locale = Locale.getDefault();
        keys.setLocale(Locale.FRENCH);
        assertEquals(Locale.FRENCH, Locale.getDefault());
        keys.setLocale(locale);
    }

    @Test
    public void eglObjectsMadeAndReleased() throws Exception {
        VariantHolder egl = new VariantHolder(3);
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // The new context is recorded in the holder's secondary list.
        EGLContext context = egl.createContext(display, 2, EglHelper.CONFIG_RGBA_8888);
        assertEquals(Collections.singletonList(context), egl.secondary);
        Object window = new Object();
        // Transfer 3 succeeds, and 7 succeeds only with the last flag set; without it, 7 fails
        // with the HLG message two checks below.
        assertNotNull(egl.createWindowSurface(display, window, 3, false));
        assertNotNull(egl.createWindowSurface(display, window, 7, true));
        assertEquals("BT.2020 PQ OpenGL output isn't supported.",
                assertThrows(EglSurfaceException.class, () -> egl.createWindowSurface(display, window, 6, false)).getMessage());
        assertEquals("BT.2020 HLG OpenGL output isn't supported.",
                assertThrows(EglSurfaceException.class, () -> egl.createWindowSurface(display, window, 7, false)).getMessage());
        // An unknown transfer value fails with an argument error naming it, rather than a surface
        // error.
        assertEquals("Unsupported color transfer: 9",
                assertThrows(IllegalArgumentException.class, () -> egl.createWindowSurface(display, window, 9, false)).getMessage());
        assertNotNull(egl.makeSurfaceless(context, display));
        FramebufferTexture texture = egl.createFramebuffer(5, 640, 480);
        // The framebuffer keeps the texture id and size it was given.
        assertEquals(Arrays.asList(5, 640, 480), Arrays.asList(texture.textureId, texture.width, texture.height));
        egl.releaseAll(display);
    }

    @Test
    public void glyphCheckIsCachedPerEntry() {
        List<String> asked = new ArrayList<>();
        Paint paint = new Paint() {
            // Records every string asked about and claims a glyph only for two-char strings.
            @Override public boolean hasGlyph(String text) { asked.add(text); return text.length() == 2; }
        };
        VariantHolder checker = new VariantHolder(null, new GlyphConfig(), new GlyphChecker(paint));
        ByteBuffer buffer = ByteBuffer.allocate(8).putInt(4, 4).putShort(0, (short) 4);
        // Both entries sit on the same buffer, so only their separate results can tell them apart.
        GlyphEntry emoji = new GlyphEntry(new FlatTable(buffer, 4)), letter = new GlyphEntry(new FlatTable(buffer, 4));
        // Chars 1 to 3 are the surrogate pair, two chars long, so the paint answers true.
        assertTrue(checker.hasGlyphFor("a\uD83D\uDE00b", 1, 3, emoji));
        // The same entry with different text answers true without asking the paint again, so the
        // result is kept per entry, not per string.
        assertTrue(checker.hasGlyphFor("x", 0, 1, emoji));
        assertFalse(checker.hasGlyphFor("a\uD83D\uDE00b", 0, 1, letter));
        // The paint was asked exactly twice: once for the pair, once for "a".
        assertEquals(Arrays.asList("\uD83D\uDE00", "a"), asked);
    }

    @Test
    public void pipelineAndProviderKeepApplicationContext() {
        VariantHolder sources = new VariantHolder(new ContextWrapper(app));
        // Built from a ContextWrapper, the provider still holds the application context itself.
        CompositeDataReader first = (CompositeDataReader) sources.createProvider();
        assertSame(app, first.context);
        // Each createProvider call makes a new network reader.
        assertNotSame(first.networkReader, ((CompositeDataReader) sources.createProvider()).networkReader);
        DecoderProvider decoders = new DecoderProvider() {};
        PlayerSourceLoader loader = (PlayerSourceLoader) new VariantHolder(app, 0, decoders).newPipeline(null, null, null, new CompositionOptions(1));
        // The 1 given to CompositionOptions comes back as the loader's hdrMode, next to the
        // context and decoder provider it was built with.
        assertEquals(Arrays.asList(app, decoders, 1), Arrays.asList(loader.context, loader.decoderProvider, loader.hdrMode));
    }

    @Test
    public void signInErrorsMappedAndIdTokenToAccount() {
        List<Object> results = new ArrayList<>();
        // Unwraps each ResultBox so results holds the plain success or error values in arrival
        // order.
        Function1<Object, Unit> callback = result -> { results.add(((ResultBox) result).value); return Unit.INSTANCE; };
        // The given name is null here; the account below turns it into an empty string.
        IdTokenData token = new IdTokenData("tok", "Ann Lee", "Lee", null, "+1", "id1", Uri.parse("https://p/a.png"));
        VariantHolder signIn = new VariantHolder(new CredentialParserRef(credential -> token), 1, callback);
        // An ID-token typed credential goes through the parser and comes out as a success holding
        // the account.
        signIn.onResult(new CredentialResponse(new TypedCredential(ID_TOKEN, new Bundle())));
        SignedInAccount account = ((SignInSuccess) results.remove(0)).account;
        assertEquals(Arrays.asList("tok", "Ann Lee", "Lee", "", "+1", "id1", "https://p/a.png"), Arrays.asList(account.idToken,
                account.displayName, account.familyName, account.givenName, account.phoneNumber, account.id, account.photoUrl));
        // A stored credential and an unknown type are both refused as UNEXPECTED_CREDENTIAL_TYPE,
        // which are the first two errors in the type list.
        signIn.onResult(new CredentialResponse(new StoredCredential(ID_TOKEN)));
        signIn.onResult(new CredentialResponse(new TypedCredential("other", new Bundle())));
        // Each error subclass maps to its own type, and the plain base class maps to UNKNOWN.
        for (CredentialError error : new CredentialError[] {new CanceledCredentialError("c"), new InterruptedCredentialError("i"),
                new ProviderConfigError("p"), new UnsupportedCredentialError("u"), new NoCredentialError("n"), new CredentialError("x")}) {
            signIn.onFailure(error);
        }
        StringBuilder types = new StringBuilder();
        for (Object result : results) types.append(((SignInError) result).type).append(' ');
        assertEquals("UNEXPECTED_CREDENTIAL_TYPE UNEXPECTED_CREDENTIAL_TYPE CANCELED INTERRUPTED PROVIDER_CONFIGURATION_ISSUE UNSUPPORTED NO_CREDENTIAL UNKNOWN ", types.toString());
        // After the success was removed, index 2 is the canceled error, and its message "c" is
        // passed through.
        assertEquals("c", ((SignInError) results.get(2)).message);
    }

    @Test
    public void surfaceFailureLogged() {
        // Cancellation on output 2 is logged at debug level; on output 3, or any other exception
        // on output 2, a warning names the target, where 2 prints as VIDEO_CAPTURE and 3 as
        // PREVIEW|VIDEO_CAPTURE.
        new VariantHolder(1, new SurfaceOutput(2)).onSurfaceFailed(new CancellationException());
        new VariantHolder(1, new SurfaceOutput(3)).onSurfaceFailed(new CancellationException());
        new VariantHolder(1, new SurfaceOutput(2)).onSurfaceFailed(new IllegalStateException());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DualSurfaceProcessorNode")) logged.add(item.type + " " + item.msg);
        assertEquals(Arrays.asList(Log.DEBUG + " Downstream VideoCapture failed to provide Surface.",
                Log.WARN + " Downstream node failed to provide Surface. Target: PREVIEW|VIDEO_CAPTURE",
                Log.WARN + " Downstream node failed to provide Surface. Target: VIDEO_CAPTURE"), logged);
    }

    @Test
    public void keyEventsSentAsMessageMap() {
        List<Map> sent = new ArrayList<>();
        ReplyAdapter[] route = new ReplyAdapter[1];
        // Captures each message sent and keeps its reply handle, so the test decides when and how
        // each event is answered.
        VariantHolder keys = new VariantHolder(new ChannelRef((message, reply) -> { sent.add((Map) message); route[0] = reply; }));
        List<Boolean> handled = new ArrayList<>();
        // Shift+A goes out as a keydown with code point 65, plain code point 97, character "A",
        // key code 29 and meta state 1.
        keys.onKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_SHIFT_ON), handled::add);
        Map message = sent.get(0);
        assertEquals(Arrays.asList("keydown", "android", 65, 97, "A", 29, 1), Arrays.asList(message.get("type"), message.get("keymap"),
                message.get("codePoint"), message.get("plainCodePoint"), message.get("character"), message.get("keyCode"), message.get("metaState")));
        // A reply with handled true reaches the callback as true.
        route[0].reply(Collections.singletonMap("handled", true));
        keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A), handled::add);
        assertEquals("keyup", sent.get(1).get("type"));
        // A null reply is treated as not handled, giving false.
        route[0].reply(null);
        // This event carries a characters string instead of a key code; it is never sent, and the
        // callback gets false at once.
        keys.onKeyEvent(new KeyEvent(0, "x", 0, 0), handled::add);
        assertEquals(2, sent.size());
        assertEquals(Arrays.asList(true, false, false), handled);
    }

    @Test
    public void lifecycleEventsReachParentDispatcherFirst() {
        List<String> heard = new ArrayList<>();
        PageManager top = new PageManager(new PageHost(null), null);
        Page parent = new Page() {
            @Override public PageManager getManager() { heard.add("parent"); return top; }
        };
        PageManager manager = new PageManager(new PageHost(null), parent);
        VariantHolder dispatcher = manager.lifecycleDispatcher;
        Page page = new Page();
        // Each of the fourteen dispatches below asks the parent page for its manager once, which
        // the count then checks.
        dispatcher.dispatchPreAttach(page, false);
        dispatcher.dispatchAttach(page, false);
        dispatcher.dispatchCreate(page, false);
        dispatcher.dispatchActivityCreated(page, false);
        dispatcher.dispatchViewCreated(page, new View(app), false);
        dispatcher.dispatchStart(page, false);
        dispatcher.dispatchResume(page, false);
        dispatcher.dispatchPause(page, false);
        dispatcher.dispatchStop(page, false);
        dispatcher.dispatchSaveInstanceState(page, new Bundle(), false);
        dispatcher.dispatchDestroyView(page, false);
        dispatcher.dispatchDestroy(page, false);
        dispatcher.dispatchDetach(page, false);
        dispatcher.dispatchPreDetach(page, false);
        assertEquals(14, heard.size());
        ((CopyOnWriteArrayList) dispatcher.secondary).add(null);
        assertThrows(NullPointerException.class, () -> dispatcher.dispatchStart(page, false));
        // The parent was still asked once more before the failure, so the parent's dispatcher is
        // reached before this dispatcher's own list.
        assertEquals(15, heard.size());
        VariantHolder hostless = new PageManager(null, parent).lifecycleDispatcher;
        // With no host the dispatch fails before the parent is asked, so the count stays at 15.
        assertThrows(NullPointerException.class, () -> hostless.dispatchResume(page, false));
        assertEquals(15, heard.size());
    }

    @Test
    public void animatorPlayedAndEditTextWatched() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 1);
        // The lone animator is wrapped in an AnimatorSet holding only it.
        assertEquals(Collections.singletonList(animator), ((AnimatorSet) new VariantHolder(animator).secondary).getChildAnimations());
        EditText text = new EditText(app);
        VariantHolder field = new VariantHolder(text);
        // The holder's secondary object is attached to the field as a text watcher.
        assertTrue(shadowOf(text).getWatchers().contains(field.secondary));
        assertNotNull(GlyphEditableFactory.instance);
        // The watcher class is a platform class found by its name.
        assertEquals("android.text.DynamicLayout$ChangeWatcher", GlyphEditableFactory.watcherClass.getName());
    }

    @Test
    public void decryptRequestAnswered() {
        LibraryJobsTest.Answer answer = new LibraryJobsTest.Answer();
        answer.value = "none";
        BarcodeResultHandler first = (call, options, mode) -> "read " + mode;
        // The BarcodeScanCallback is built here with only the result and handler set; the
        // remaining arguments are null or 0.
        Function1 decrypt = new BarcodeScanCallback(answer, null, first, null, null, 0);
        RequestState state = new RequestState();
        state.flag = true;
        ScanRequest request = new ScanRequest(state, new File("/no/such/file"));
        // While the state holds no value, the answer is set to null without the handler running.
        decrypt.invoke(request);
        assertNull(answer.value);
        state.value = "pending";
        decrypt.invoke(request);
        // Once the state holds a value, the handler runs in "Decrypt" mode and its string becomes
        // the answer.
        assertEquals("read Decrypt", answer.value);
    }

    @Test
    public void barcodesDedupedFilteredAndDeliveredUpright() {
        List<String> delivered = new ArrayList<>(), errors = new ArrayList<>();
        BarcodeProcessor processor = new BarcodeProcessor();
        processor.duplicatePolicy = DuplicatePolicy.NO_DUPLICATES;
        processor.callback = (barcodes, image, width, height) -> delivered.add(barcodes + " " + width + "x" + height);
        processor.errorCallback = message -> { errors.add((String) message); return Unit.INSTANCE; };
        processor.rotationHolder = new RotationHolder();
        // A 90-degree display rotation swaps the reported width and height, so the 640x480 image
        // is delivered as 480x640.
        processor.rotationHolder.rotation = new DisplayRotation(90);
        int[] closed = {0};
        AtomicBoolean busy = new AtomicBoolean(true);
        Function1 scanned = new BarcodeScanCallback(processor, (ScanSession) () -> closed[0]++, new InputImage(640, 480), busy, new Ref.ObjectRef(), 1);
        // The first batch is delivered whole, even with its null raw value.
        scanned.invoke(Arrays.asList(new Barcode("a"), new Barcode(null)));
        // Under NO_DUPLICATES an identical batch is dropped.
        scanned.invoke(Arrays.asList(new Barcode("a")));
        processor.rotationHolder.rotation = new DisplayRotation(180);
        // With a filter, only listed values are delivered; a batch left empty by the filter is not
        // delivered at all.
        processor.filter = Arrays.asList("b");
        scanned.invoke(Arrays.asList(new Barcode("b"), new Barcode("c")));
        scanned.invoke(Arrays.asList(new Barcode("c")));
        assertEquals(Arrays.asList("[{rawValue=a}, {rawValue=null}] 480x640", "[{rawValue=b}] 640x480"), delivered);
        // Four scans closed the session four times, one per scan, whether or not anything was
        // delivered.
        assertEquals(4, closed[0]);
        assertFalse(busy.get());
        processor.filter = null;
        // A throwing callback has its message routed to the error callback.
        processor.callback = (barcodes, image, width, height) -> { throw new IllegalStateException("gone"); };
        scanned.invoke(Arrays.asList(new Barcode("d")));
        assertEquals(Arrays.asList("gone"), errors);
        // With async set, delivery is posted to the main looper, so nothing arrives until it is
        // idled.
        processor.async = true;
        processor.callback = (barcodes, image, width, height) -> delivered.add(barcodes + " later");
        scanned.invoke(Arrays.asList(new Barcode("e")));
        assertEquals(2, delivered.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[{rawValue=e}] later", delivered.get(2));
    }

    @Test
    public void orientationRefreshedOnDisplayChange() {
        Display display = ShadowDisplay.getDefaultDisplay();
        OrientationTracker tracker = new OrientationTracker(display, new Handler(Looper.getMainLooper()));
        shadowOf(display).setRotation(1);
        // A display change makes the tracker read the rotation straight away.
        new DisplayChangeListener(0, tracker).onDisplayChanged(display.getDisplayId());
        assertEquals(1, tracker.rotation);
        shadowOf(display).setRotation(2);
        // The rotation set after the event is still picked up once the looper runs 150 ms, so a
        // later re-read is scheduled on the handler within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(2, tracker.rotation);
    }

    @Test
    public void displayCacheClearedOnEveryDisplayEvent() {
        DisplayHolder holder = new DisplayHolder();
        // A null handler makes the display manager deliver events on the main looper, which the
        // loop below idles.
        app.getSystemService(DisplayManager.class).registerDisplayListener(new DisplayChangeListener(1, holder), null);
        int[] id = {0};
        for (Runnable event : new Runnable[] {() -> id[0] = ShadowDisplayManager.addDisplay("w100dp-h200dp"),
                () -> ShadowDisplayManager.changeDisplay(id[0], "w200dp-h100dp"), () -> ShadowDisplayManager.removeDisplay(id[0])}) {
            // The caches are refilled before each event so every event has to clear them again.
            holder.cachedDisplay = ShadowDisplay.getDefaultDisplay();
            holder.cachedMetrics = new DisplayMetrics();
            event.run();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(holder.cachedDisplay);
            assertNull(holder.cachedMetrics);
        }
    }
}
