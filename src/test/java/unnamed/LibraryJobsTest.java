/*
 * Exercises library helpers as plain JUnit tests with no Android runtime, mostly through
 * VariantHolder instances whose constructor arguments pick the behaviour: pooling, lock release,
 * event bytes, key-filtered data, descriptors, reflective factories, retries, playlists, a
 * keyboard channel, media sequences, coroutine contexts and generated messages. Small fakes at the
 * top supply the inputs: a counting pool key, an outcome recorder, a reflective target, a result
 * copied with new keys and a stream that fails a set number of times. The Answer recorder is also
 * used by the Android-side test class.
 */
package unnamed;

import static org.junit.Assert.*;

import com.google.common.collect.ImmutableList;

import java.io.*;
import java.lang.annotation.Annotation;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.UninitializedPropertyAccessException;
import kotlin.coroutines.*;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import kotlinx.coroutines.*;

import org.junit.Test;

public class LibraryJobsTest {
    /**
     * Counts its offer() calls, and its name is what the pool prints in toString.
     */
    static class Key implements PoolKey {
        final String name;
        int offered;
        Key(String name) { this.name = name; }
        @Override public void offer() { offered++; }
        @Override public String toString() { return name; }
    }

    /**
     * Keeps only the latest outcome; an error stores just its message, so an error without one
     * stores null.
     */
    static class Answer implements MethodResult {
        Object value;
        @Override public void success(Object result) { value = result; }
        @Override public void error(String code, String message, Object details) { value = message; }
        @Override public void notImplemented() { value = "notImplemented"; }
    }

    /**
     * Public, with a public String constructor, so the reflective factory can build it from its
     * class name.
     */
    public static class Found implements ContainerExtractor {
        final String arg;
        public Found(String arg) { this.arg = arg; }
    }

    /**
     * copy makes a new Manifest carrying the given keys, so a test can see which keys a narrowing
     * parser passed in.
     */
    static class Manifest implements FilterableResult {
        final List keys;
        Manifest(List keys) { this.keys = keys; }
        @Override public Object copy(List keys) { return new Manifest(keys); }
    }

    /**
     * Reads the arguments as key, value pairs, e.g. data("a", 1, "b", 2) gives {a=1, b=2}; a
     * trailing key with no value throws ArrayIndexOutOfBoundsException.
     */
    static KeyValueData data(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return new KeyValueData(map);
    }

    /**
     * The first reads throw IOExceptions whose messages count down, so failing(2) throws "fail 2"
     * then "fail 1", after which the bytes come out and then -1.
     */
    static InputStream failing(int failures, byte... data) {
        return new InputStream() {
            int fails = failures, pos;
            @Override public int read() throws IOException {
                if (fails > 0) throw new IOException("fail " + fails--);
                return pos < data.length ? data[pos++] : -1;
            }
        };
    }

    @Test
    public void groupedPoolKeepsOrderAndEvictsLeastRecentlyRead() {
        VariantHolder pool = new VariantHolder(23);
        Key a = new Key("a"), b = new Key("b"), c = new Key("c");
        // Puts add a new key's group at the tail and leave an existing group where it is, so a
        // stays ahead of b.
        pool.put(a, 1);
        pool.put(b, 2);
        pool.put(a, 3);
        assertEquals("GroupedLinkedMap( {a:2}, {b:1} )", pool.toString());
        // removeLast pops b's last value and moves b to the head; c has no values, so it answers
        // null yet still gets a group at the head, giving c, b, a.
        assertEquals(Arrays.asList(2, null), Arrays.asList(pool.removeLast(b), pool.removeLast(c)));
        assertEquals("GroupedLinkedMap( {c:0}, {b:0}, {a:2} )", pool.toString());
        // Eviction works from the tail: a gives 3, its last value, then 1; the remaining empty
        // groups give null and are dropped.
        assertEquals(Arrays.asList(3, 1, null), Arrays.asList(pool.evictNext(), pool.evictNext(), pool.evictNext()));
        assertEquals("GroupedLinkedMap(  )", pool.toString());
        // Each put and each removeLast call offers the key once: a was put twice, b put and
        // removed once, c removed once.
        assertEquals(Arrays.asList(2, 2, 1), Arrays.asList(a.offered, b.offered, c.offered));
    }

    @Test
    public void writeLockReleaseCountsDownAndPoolsAtMostTen() {
        VariantHolder locks = new VariantHolder(5);
        HashMap map = (HashMap) locks.primary;
        ArrayDeque<WriteLock> pooled = ((LockPool) locks.secondary).locks;
        // Nine pooled locks leave room for exactly one more before the pool is full at ten.
        for (int i = 0; i < 9; i++) pooled.offer(new WriteLock());
        WriteLock first = new WriteLock(), second = new WriteLock();
        first.interestedThreads = 2;
        second.interestedThreads = 1;
        first.lock.lock();
        first.lock.lock();
        second.lock.lock();
        map.put("a", first);
        map.put("b", second);
        // With two interested threads, the first release only counts down to 1 and unlocks once,
        // so the lock stays mapped.
        locks.release("a");
        assertSame(first, map.get("a"));
        locks.release("a");
        locks.release("b");
        // The count reaching 0 drops the mapping and pools the lock, filling the pool to ten; b's
        // lock is then dropped because the pool is full.
        assertTrue(map.isEmpty() && pooled.size() == 10 && pooled.contains(first) && !pooled.contains(second));
        assertFalse(((ReentrantLock) first.lock).isLocked() || ((ReentrantLock) second.lock).isLocked());
        map.put("a", first);
        // A mapped lock whose count is already 0 is refused, and the message names the key and the
        // count.
        assertEquals("Cannot release a lock that is not held, safeKey: a, interestedThreads: 0",
                assertThrows(IllegalStateException.class, () -> locks.release("a")).getMessage());
        // An unmapped key ends in a NullPointerException.
        assertThrows(NullPointerException.class, () -> locks.release("none"));
    }

    @Test
    public void eventSerializedBytes() {
        VariantHolder encoder = new VariantHolder(10);
        // Strings are written with a zero byte after each, the two numbers as eight big-endian
        // bytes each (258 becomes ..., 1, 2), and the payload raw at the end.
        assertArrayEquals(new byte[] {'s', 0, 'v', 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 7, 9},
                encoder.serialize(new TimedEvent("s", "v", 258, 7, new byte[] {9})));
        // Two one-char strings take 4 bytes and the two numbers 16 more, so an empty payload gives
        // 20.
        assertEquals(20, encoder.serialize(new TimedEvent("a", "b", 0, 0, new byte[0])).length);
    }

    @Test
    public void updateDataKeepsOldDataWhenListedKeyChanged() {
        // Only listed keys that exist are kept; the duplicate "a" and the missing "z" change
        // nothing.
        assertEquals(data("a", 1), VariantHolder.filterByKeys(data("a", 1, "b", 2), Arrays.asList("a", "a", "z")));
        VariantHolder holder = new VariantHolder(11);
        VariantHolder.updateData(holder, data("a", 1, "b", 2));
        ((HashMap) holder.primary).put(null, Collections.singletonList("a"));
        KeyValueData changed = data("a", 1, "b", 3);
        // Only "b" changed, so the new data replaces the stored data.
        VariantHolder.updateData(holder, changed);
        assertSame(changed, holder.secondary);
        // Changing the watched "a" throws, and the stored data stays as it was.
        assertThrows(NullPointerException.class, () -> VariantHolder.updateData(holder, data("a", 2, "b", 3)));
        assertSame(changed, holder.secondary);
    }

    @Test
    public void descriptorCopiesAnnotations() throws Exception {
        VariantHolder builder = new VariantHolder(1, "field");
        // With no annotations, build shares the empty-map constant rather than making a map.
        assertSame(Collections.EMPTY_MAP, builder.build().annotations);
        Annotation functional = Runnable.class.getAnnotation(FunctionalInterface.class);
        builder.addAnnotation(functional);
        PropertyDescriptor built = builder.build();
        // Added after built was made, so built keeps one annotation while the next build has two.
        builder.addAnnotation(getClass().getMethod("descriptorCopiesAnnotations").getAnnotation(Test.class));
        assertEquals("field", built.name);
        assertEquals(Collections.singletonMap(FunctionalInterface.class, functional), built.annotations);
        assertEquals(2, builder.build().annotations.size());
        // The built map is unmodifiable.
        assertThrows(UnsupportedOperationException.class, () -> built.annotations.clear());
    }

    @Test
    public void constraintStringsAndUninitializedError() {
        VariantHolder constraints = new VariantHolder(new SizeRange(100, 300, 200, 400), 1, new DurationRange(1000L, 5000L));
        // Size bounds come back as strings in the order they were given.
        assertArrayEquals(new String[] {"100", "300", "200", "400"}, constraints.sizeConstraintArgs());
        assertArrayEquals(new String[] {"1000", "5000"}, constraints.durationConstraintArgs());
        constraints.clear();
        // After clear, each accessor throws Kotlin's uninitialized-lateinit error naming its
        // property.
        assertEquals("lateinit property sizeConstraint has not been initialized",
                assertThrows(UninitializedPropertyAccessException.class, constraints::sizeConstraintArgs).getMessage());
        assertEquals("lateinit property durationConstraint has not been initialized",
                assertThrows(UninitializedPropertyAccessException.class, constraints::durationConstraintArgs).getMessage());
    }

    @Test
    public void snapshotIsTakenOnce() {
        VariantHolder holder = new VariantHolder(24);
        ((HashMap) holder.primary).put("a", 1);
        // The snapshot is taken at the first call; the later put doesn't reach it, and every call
        // returns that same map.
        Map snapshot = holder.unmodifiableSnapshot();
        ((HashMap) holder.primary).put("b", 2);
        assertSame(snapshot, holder.unmodifiableSnapshot());
        assertEquals(Collections.singletonMap("a", 1), snapshot);
    }

    @Test
    public void extractorFactoryRemembersMissingClass() {
        VariantHolder factory = new VariantHolder(new ConstructorSupplier(Found.class.getName(), String.class));
        // The class name and the String parameter type find Found's constructor, which receives
        // the "x".
        assertEquals("x", ((Found) factory.createExtractor("x")).arg);
        // An Integer argument doesn't fit the String constructor and is refused.
        assertThrows(IllegalStateException.class, () -> factory.createExtractor(1));
        VariantHolder noConstructor = new VariantHolder(new ConstructorSupplier(Found.class.getName(), int.class));
        // Asking for an int constructor that Found lacks ends in this wrapped error.
        assertEquals("Error instantiating extension",
                assertThrows(RuntimeException.class, noConstructor::createExtractor).getMessage());
        VariantHolder missing = new VariantHolder(new ConstructorSupplier("no.such.Extractor"));
        assertNull(missing.createExtractor());
        // Even with the working factory's primary put in, the holder whose class was missing keeps
        // answering null.
        missing.primary = factory.primary;
        assertNull(missing.createExtractor("x"));
    }

    @Test
    public void inputHandlerRetriesOnce() throws Exception {
        CompletableFuture<Object> read = new CompletableFuture<>(), twice = new CompletableFuture<>(),
                fatal = new CompletableFuture<>(), failed = new CompletableFuture<>();
        // One IOException is retried and the second read yields the byte 7.
        new VariantHolder(read, 1, new StreamReader(IOException.class)).handleInput(failing(1, (byte) 7));
        assertArrayEquals(new byte[] {7}, (byte[]) read.get());
        // Two failures exhaust the single retry; the future fails with the second exception, "fail
        // 1".
        new VariantHolder(twice, 1, new StreamReader(IOException.class)).handleInput(failing(2));
        assertEquals("fail 1", assertThrows(ExecutionException.class, twice::get).getCause().getMessage());
        // A reader set for RuntimeException doesn't retry the IOException, so the first failure,
        // also "fail 1", is the result.
        new VariantHolder(fatal, 1, new StreamReader(RuntimeException.class)).handleInput(failing(1));
        assertEquals("fail 1", assertThrows(ExecutionException.class, fatal::get).getCause().getMessage());
        IOException error = new IOException();
        // onException completes the future with that same exception object.
        new VariantHolder(failed, 1, null).onException(error);
        assertSame(error, assertThrows(ExecutionException.class, failed::get).getCause());
    }

    @Test
    public void frameGoesToProcessorUntilReleased() {
        List<String> log = new ArrayList<>();
        // Runnable::run executes work on the calling thread, so processing has happened by the
        // time handleInput returns.
        FrameProcessor processor = new FrameProcessor(Runnable::run) {
            @Override public void process(FrameImage frame) { log.add("processed"); }
        };
        VariantHolder input = new VariantHolder(null, 6, new ProcessorRef(processor));
        // Before release the frame is handed to the processor, and the holder doesn't close it.
        input.handleInput((FrameImage) () -> log.add("closed 1"));
        processor.released.set(true);
        // Once released, a frame is closed without being processed.
        input.handleInput((FrameImage) () -> log.add("closed 2"));
        assertEquals(Arrays.asList("processed", "closed 2"), log);
    }

    @Test
    public void playlistParserNarrowsToKeys() throws Exception {
        Manifest parsed = new Manifest(null);
        StreamParser inner = (uri, stream) -> parsed;
        PlaylistParserFactory factory = new PlaylistParserFactory() {
            @Override public StreamParser withDefaultDecoder() { return inner; }
            @Override public StreamParser createChild(MainPlaylist main, MediaPlaylistData previous) { return inner; }
        };
        // A one-key list makes each parser from the factory pass that key into the parsed result's
        // copy.
        VariantHolder narrowing = new VariantHolder(factory, 14, Collections.singletonList("k"));
        assertEquals(Arrays.asList("k"), ((Manifest) narrowing.withDefaultDecoder().loadStream(null, null)).keys);
        assertEquals(Arrays.asList("k"), ((Manifest) narrowing.createChild(new MainPlaylist(), null).loadStream(null, null)).keys);
        // An empty list returns the inner result itself, uncopied.
        assertSame(parsed, new VariantHolder(factory, 14, Collections.emptyList()).withDefaultDecoder().loadStream(null, null));
    }

    @Test
    public void keyboardStateAnswer() {
        BinaryMessenger messenger = new BinaryMessenger();
        KeyboardRef keyboard = new KeyboardRef();
        String channel = "flutter/keyboard";
        new MethodChannel(messenger, channel).setMethodCallHandler(new VariantHolder(keyboard));
        Answer answer = new Answer();
        messenger.callPlatform(channel, "getKeyboardState", null, answer);
        // With no keyboard manager the state is an empty map.
        assertEquals(Collections.emptyMap(), answer.value);
        EmbedderKeyResponder responder = new EmbedderKeyResponder();
        // Key 30 is recorded as pressed with value 29; the answer reports exactly this pair.
        responder.pressedKeys.put(30L, 29L);
        keyboard.manager = new KeyboardManager(responder);
        messenger.callPlatform(channel, "getKeyboardState", null, answer);
        assertEquals(Collections.singletonMap(30L, 29L), answer.value);
        // The answered map is unmodifiable.
        assertThrows(UnsupportedOperationException.class, () -> ((Map) answer.value).clear());
        messenger.callPlatform(channel, "other", null, answer);
        assertEquals("notImplemented", answer.value);
    }

    @Test
    public void mediaSequenceBuilderCollectsItems() {
        EditedMediaItem item = new EditedMediaItem(new EditedMediaItemBuilder(null));
        // The builder takes items either as an array or as a list, duplicates included.
        assertEquals(Arrays.asList(item), new EditedMediaItemSequence(new VariantHolder(new EditedMediaItem[] {item})).editedMediaItems);
        assertEquals(Arrays.asList(item, item),
                new EditedMediaItemSequence(new VariantHolder(new ArrayList<>(Arrays.asList(item, item)))).editedMediaItems);
        // An empty track-type list is refused.
        assertThrows(IllegalArgumentException.class, () -> new VariantHolder(ImmutableList.of()));
        // A list holding 1 and 3 is refused with the track-type message.
        assertEquals("trackTypes must only contain TRACK_TYPE_AUDIO and/or TRACK_TYPE_VIDEO.",
                assertThrows(IllegalArgumentException.class, () -> new VariantHolder(ImmutableList.of(1, 3))).getMessage());
    }

    static final class Copied extends AbstractCoroutineContextElement implements CopyableThreadContextElement<Object> {
        static final CoroutineContext.Key<Copied> KEY = new CoroutineContext.Key<Copied>() {};
        final int generation;
        Copied(int generation) { super(KEY); this.generation = generation; }
        @Override public Object updateThreadContext(CoroutineContext context) { return null; }
        @Override public void restoreThreadContext(CoroutineContext context, Object oldState) {}
        /**
         * Each child copy raises the generation by one, which the context test reads back as 1.
         */
        @Override public CopyableThreadContextElement<Object> copyForChild() { return new Copied(generation + 1); }
        @Override public CoroutineContext mergeForChild(CoroutineContext.Element overwriting) { return overwriting; }
    }

    /**
     * Walks up through a fixed caller; the savedContext and savedState fields it inherits show
     * where the search wrote its values.
     */
    static class Frame extends ProbeCoroutineCreated implements Continuation<Object>, CoroutineStackFrame {
        final CoroutineStackFrame caller;
        Frame(CoroutineStackFrame caller) { this.caller = caller; }
        @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
        @Override public void resumeWith(Object result) {}
        @Override public CoroutineStackFrame getCallerFrame() { return caller; }
        @Override public StackTraceElement getStackTraceElement() { return null; }
    }

    /**
     * A frame type the created-frame search doesn't cross.
     */
    static class Boundary implements CoroutineStackFrame, BoundaryFrame {
        final CoroutineStackFrame caller;
        Boundary(CoroutineStackFrame caller) { this.caller = caller; }
        @Override public CoroutineStackFrame getCallerFrame() { return caller; }
        @Override public StackTraceElement getStackTraceElement() { return null; }
    }

    @Test
    public void coroutineContextsCombineWithDefaultDispatcher() {
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(new CoroutineName("scope"));
        CoroutineContext child = CoroutineContextsKt.newCoroutineContext(scope, new CoroutineName("child"));
        // A scope with no dispatcher gets the default one added to the child context.
        assertSame(Dispatchers.getDefault(), child.get(ContinuationInterceptor.Key));
        assertEquals(new CoroutineName("child"), child.get(CoroutineName.Key));
        assertSame(Dispatchers.getIO(), CoroutineContextsKt.newCoroutineContext(scope, Dispatchers.getIO()).get(ContinuationInterceptor.Key));
        // With the third argument true, a name plus a dispatcher combine to the same context as
        // plain addition.
        assertEquals(new CoroutineName("a").plus(Dispatchers.getIO()), CoroutineContextsKt.plus(new CoroutineName("a"), Dispatchers.getIO(), true));
        CoroutineContext copied = CoroutineContextsKt.plus(new Copied(0), new CoroutineName("b"), true);
        // The copyable element is copied for the child, moving generation 0 to 1.
        assertEquals(1, copied.get(Copied.KEY).generation);
    }

    @Test
    public void createdFrameFoundUpToBoundary() {
        CoroutineContext tracked = new AbstractCoroutineContextElement(TrackingKey.KEY) {};
        Frame probe = new Frame(null), owner = new Frame(probe);
        // The search starts at owner, finds probe above it, and stores the context and state into
        // probe only.
        assertSame(probe, CoroutineContextsKt.findCreatedFrame(owner, tracked, "state"));
        assertEquals(Arrays.asList(tracked, "state"), Arrays.asList(probe.savedContext, probe.savedState));
        assertNull(owner.savedState);
        // A context without the tracking element finds nothing.
        assertNull(CoroutineContextsKt.findCreatedFrame(owner, EmptyCoroutineContext.INSTANCE, "x"));
        // A boundary frame between owner and probe stops the search, giving null.
        assertNull(CoroutineContextsKt.findCreatedFrame(new Frame(new Boundary(probe)), tracked, "x"));
    }

    @Test
    public void oneEventLoopPerThread() throws Exception {
        // Each thread gets one loop, returned again on later calls and bound to that thread.
        TaskLoop here = EventLoopHolder.getEventLoop();
        assertSame(here, EventLoopHolder.getEventLoop());
        assertSame(Thread.currentThread(), ((ThreadTaskLoop) here).thread);
        TaskLoop[] other = new TaskLoop[1];
        // Another thread gets a different loop, bound to itself.
        Thread thread = new Thread(() -> other[0] = EventLoopHolder.getEventLoop());
        thread.start();
        thread.join();
        assertSame(thread, ((ThreadTaskLoop) other[0]).thread);
    }

    @Test
    public void classDataEncoderRegisteredAndRejectsValues() {
        ClassDataEncoder encoder = ClassDataEncoder.INSTANCE;
        // The registry entry for ClassData carries tag 1.
        assertEquals(1, EncoderRegistry.CONFIGS.get(ClassData.class).tag);
        // The encoder throws for both calls, a ClassCastException with a value and a
        // NullPointerException with null.
        assertThrows(ClassCastException.class, () -> encoder.encode(new ClassData(), null));
        assertThrows(NullPointerException.class, () -> encoder.encode(null, null));
    }

    @Test
    public void settingsMessageDynamicMethod() {
        GeneratedSettingsMessage message = new GeneratedSettingsMessage();
        // Selector 6 gives the default instance, which is also the one registered for the class.
        Object defaults = message.dynamicMethod(6, null);
        assertSame(defaults, GeneratedMessageBase.DEFAULT_INSTANCES.get(GeneratedSettingsMessage.class));
        assertEquals((byte) 1, message.dynamicMethod(1, null));
        assertSame(defaults, ((MessageSchemaInfo) message.dynamicMethod(3, null)).defaultInstance);
        // Selector 4 gives a new instance, distinct from both the default and the receiver.
        Object fresh = message.dynamicMethod(4, null);
        assertTrue(fresh instanceof GeneratedSettingsMessage && fresh != defaults && fresh != message);
        assertSame(defaults, ((DefaultInstanceFactory) message.dynamicMethod(5, null)).defaultInstance);
        // Selector 2 gives null.
        assertNull(message.dynamicMethod(2, null));
    }

    @Test
    public void productEqualityAndText() {
        PlatformQueryProduct product = new PlatformQueryProduct("p1", null);
        PlatformQueryProduct same = new PlatformQueryProduct("p1", null);
        // Products with equal fields are equal and hash alike.
        assertEquals(product, same);
        assertEquals(product.hashCode(), same.hashCode());
        assertNotEquals(product, new PlatformQueryProduct("p2", null));
        // A String with the same id, or null, is never equal.
        assertFalse(product.equals("p1") || product.equals(null));
        // The text lists both fields by name, null included.
        assertEquals("PlatformQueryProduct(productId=p1, productType=null)", product.toString());
    }
}
