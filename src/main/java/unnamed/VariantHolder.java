/*
 * Gathers many small, unrelated roles in one class. The kind field and the untyped primary and
 * secondary slots decide which role an instance plays. Each constructor sets kind and fills the
 * slots with what that role needs: a map and lock pool, a circular list head with its key map, a
 * byte stream pair, an EGL context list, a keystore alias, a page manager with callbacks, and
 * others. Every method then casts the slots to the types it expects, so calling a method on an
 * instance built for another role fails with a cast or null error. Only toString and handleInput
 * check kind at call time. Some roles keep state across calls: kind 23 threads groups through a
 * list anchored at primary, kind 5 counts holders per lock key, and kind 28 creates its RSA key
 * pair once and reuses the alias for every later wrap, unwrap and delete.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.work.impl.WorkDatabase_Impl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.x500.X500Principal;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements every listed interface at once; an interface method works only on an instance whose
 * slots hold the objects that method casts them to.
 */
public class VariantHolder implements DataReaderFactory, EglObjectsFactory, KeyWrapper, PlaylistParserFactory, StreamParser, FailureListener, ResultListener, SourceLoaderFactory, KeyResponder, InputConsumer, MethodHandler {

    // Selects which of the merged roles this instance plays.
    public int kind;

    /**
     * First untyped slot; its type depends on the constructor: a HashMap for kinds 5, 11 and 24, a
     * LinkedEntry head for kind 23, the byte buffer for kind 10, and the shared EGL context for
     * the fallback kinds.
     */
    public Object primary;

    /**
     * Second untyped slot, paired with primary: a LockPool, a KeyValueData, the key-to-entry map,
     * a DataOutputStream, a context list, an alias, or a callback, depending on how the instance
     * was built.
     */
    public Object secondary;

    /**
     * Builds the roles that need only fresh containers; any kind not listed falls to the EGL
     * branch, so kind 3, for example, starts with no shared context and an empty context list.
     */
    public VariantHolder(int kind) {
        this.kind = kind;

        switch (kind) {
            case 5:
                this.primary = new HashMap();
                // Kind 5 pairs the per-key lock map with the pool that release hands freed locks
                // back to.
                this.secondary = new LockPool(17);
                break;
            case 11:
                this.primary = new HashMap();
                // Kind 11 starts from KeyValueData.EMPTY, so the first updateData call has a
                // baseline to compare against.
                this.secondary = KeyValueData.EMPTY;
                break;
            case 23:
                // Kind 23 uses an entry with a null key as the head; put, removeLast, evictNext
                // and toString all treat reaching it again as the end of the list.
                this.primary = new LinkedEntry(null);
                this.secondary = new HashMap();
                break;
            case 24:
                this.primary = new HashMap();
                break;
            case 10:
                // Kind 10 keeps the buffer and the stream that writes into it, so serialize can
                // reset and reuse one buffer for every event instead of allocating per call.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
                this.primary = baos;
                this.secondary = new DataOutputStream(baos);
                break;
            default:
                // Fallback roles share contexts with EGL_NO_CONTEXT and record in a list each
                // context that createContext makes, so releaseAll can destroy them.
                this.primary = EGL14.EGL_NO_CONTEXT;
                this.secondary = new ArrayList();
                break;
        }
    }

    /**
     * Replaces the stored KeyValueData after checking each entry registered under a null key: the
     * new data must agree with the current data on that entry's key list. The loop runs over a
     * copy of the map's entries, so the live map is never iterated directly.
     */
    public static void updateData(VariantHolder holder, KeyValueData data) {
        for (Iterator iterator = new HashMap((HashMap) holder.primary).entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getKey() == null) {
                List keys = (List) entry.getValue();
                // Only the listed keys are compared, so other keys may change freely: with keys
                // [a], old {a=1,b=2} and new {a=1,b=3} both filter to {a=1} and pass.
                if (!filterByKeys(data, keys).equals(filterByKeys((KeyValueData) holder.secondary, keys))) {
                    throw null;
                }
                continue;
            }
            Intrinsics.throwAssert();
            return;
        }
        // The new data is stored only after the loop finishes, so a check that throws leaves the
        // previous data in place.
        holder.secondary = data;
    }

    /**
     * Returns a new KeyValueData holding only the entries of data whose keys appear in list. Keys
     * in list that data lacks are simply absent, and an empty list yields an empty map.
     */
    public static KeyValueData filterByKeys(KeyValueData data, List list) {
        // Forces a NullPointerException up front if data is null.
        data.getClass();
        HashMap map = new HashMap(data.map);
        // A HashSet makes each membership test constant time and collapses duplicate keys in list.
        HashSet wanted = new HashSet(list);
        // Iterates the original map's keys while removing from the copy, so the map being iterated
        // is never modified.
        for (String key : data.map.keySet()) {
            if (!wanted.contains(key)) {
                map.remove(key);
            }
        }
        return new KeyValueData(map);
    }

    /**
     * Deletes a whole GlyphSpan with one key press when the caret touches or sits inside it, so a
     * span is never half removed. Returns true only when text was deleted. A modifier key, no
     * selection, or a non-empty selection leave the text alone and return false.
     */
    public static boolean deleteSpanAtCursor(Editable editable, KeyEvent keyEvent, boolean forwardDelete) {
        GlyphSpan[] spans;
        if (KeyEvent.metaStateHasNoModifiers(keyEvent.getMetaState())) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            // -1 means the editable has no selection; start equal to end means a bare caret with
            // nothing selected.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd && (spans = editable.getSpans(selectionStart, selectionEnd, GlyphSpan.class)) != null && spans.length > 0) {
                for (GlyphSpan span : spans) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    // Forward delete takes a span starting at the caret, backspace one ending at
                    // it, and a caret strictly inside takes it either way. For a span over 4..6
                    // with the caret at 6, backspace deletes it and forward delete does not.
                    if ((forwardDelete && spanStart == selectionStart) || (!forwardDelete && spanEnd == selectionStart) || (selectionStart > spanStart && selectionStart < spanEnd)) {
                        // Only the first matching span is removed; the method returns before
                        // looking at the rest.
                        editable.delete(spanStart, spanEnd);
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Records the annotation keyed by its annotation type, creating the map on first use; a later
     * annotation of the same type replaces the earlier one.
     */
    public void addAnnotation(Annotation annotation) {
        if (((HashMap) this.secondary) == null) {
            this.secondary = new HashMap();
        }
        HashMap map = (HashMap) this.secondary;
        map.put(annotation.annotationType(), annotation);
    }

    /**
     * Removes the keystore entry under the alias in secondary. A keystore from getInstance must be
     * loaded before use, hence load(null) first.
     */
    @Override
    public void deleteKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry((String) this.secondary);
    }

    /**
     * Turns the duration range into two decimal strings, lower then upper: a range 1000..5000
     * gives {"1000","5000"}. A null range is reported through Intrinsics as an uninitialized
     * durationConstraint, and a null bound fails when unboxed.
     */
    public String[] durationConstraintArgs() {
        DurationRange range = (DurationRange) this.secondary;
        if (range != null) {
            Long lower = range.lower;
            DurationRange currentRange = (DurationRange) this.secondary;
            if (currentRange != null) {
                Long[] bounds = {lower, currentRange.upper};
                ArrayList list = new ArrayList(2);
                for (int index = 0; index < 2; index++) {
                    list.add(String.valueOf(bounds[index].longValue()));
                }
                return (String[]) list.toArray(new String[0]);
            }
            Intrinsics.throwUninitializedPropertyAccessException("durationConstraint");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("durationConstraint");
        throw null;
    }

    /**
     * Sets the JVM default locale and applies it to the context's configuration. The keystore
     * constructor uses this to generate its key pair under a fixed locale and then restore the old
     * one.
     */
    public void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Context context = (Context) this.primary;
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.createConfigurationContext(configuration);
    }

    /**
     * Lists minWidth, maxWidth, minHeight and maxHeight in that order as decimal strings. A
     * minimum of 100x200 and a maximum of 300x400 give {"100","300","200","400"}.
     * getSizeConstraint runs once per value and throws if primary is null.
     */
    public String[] sizeConstraintArgs() {
        Iterable bounds = ArraysKt.toList(new Integer[]{getSizeConstraint().minWidth, getSizeConstraint().maxWidth, getSizeConstraint().minHeight, getSizeConstraint().maxHeight});
        ArrayList list = new ArrayList(CollectionsKt.count(bounds));
        Iterator it = bounds.iterator();
        while (it.hasNext()) {
            list.add(String.valueOf(((Number) it.next()).intValue()));
        }
        return (String[]) list.toArray(new String[0]);
    }

    /**
     * Drops both slots; any later method that casts them then sees null.
     */
    public void clear() {
        this.primary = null;
        this.secondary = null;
    }

    /**
     * Tells the parent page's manager dispatcher about the event first, so ancestors hear of
     * descendants, then checks the callbacks registered in secondary. Instances built for this
     * (kind 20) hold a PageManager in primary.
     */
    public void dispatchActivityCreated(Page fragment, boolean onlyRecursive) {
        // Fails fast with a NullPointerException on a null page, before any ancestor is notified.
        fragment.getClass();
        Page parent = ((PageManager) this.primary).parent;
        if (parent != null) {
            // The ancestor call always passes true, whatever this call's flag, marking it as a
            // notification passed up from a child.
            parent.getManager().lifecycleDispatcher.dispatchActivityCreated(fragment, true);
        }
        // A CopyOnWriteArrayList iterator reads a snapshot, so callbacks added or removed during
        // dispatch don't affect this pass.
        Iterator it = ((CopyOnWriteArrayList) this.secondary).iterator();
        it.getClass();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Intrinsics.throwAssert();
        }
    }

    /**
     * Attach counterpart of dispatchActivityCreated: the parent chain first with true, then the
     * registered callbacks.
     */
    public void dispatchAttach(Page fragment, boolean onlyRecursive) {
        fragment.getClass();
        Page parent = ((PageManager) this.primary).parent;
        if (parent != null) {
            parent.getManager().lifecycleDispatcher.dispatchAttach(fragment, true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.secondary).iterator();
        it.getClass();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Intrinsics.throwAssert();
        }
    }

    /**
     * Create event, dispatched with the same parent-first order.
     */
    public void dispatchCreate(Page fragment, boolean onlyRecursive) {
        fragment.getClass();
        Page parent = ((PageManager) this.primary).parent;
        if (parent != null) {
            parent.getManager().lifecycleDispatcher.dispatchCreate(fragment, true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.secondary).iterator();
        it.getClass();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Intrinsics.throwAssert();
        }
    }

    /**
     * Destroy event; ancestors are notified before this manager's own callbacks.
     */
    public void dispatchDestroy(Page fragment, boolean onlyRecursive) {
        fragment.getClass();
        Page parent = ((PageManager) this.primary).parent;
        if (parent != null) {
            parent.getManager().lifecycleDispatcher.dispatchDestroy(fragment, true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.secondary).iterator();
        it.getClass();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Intrinsics.throwAssert();
        }
    }

    /**
     * Destroy-view event, same parent-first pattern and null check on the page.
     */
    public void dispatchDestroyView(Page fragment, boolean onlyRecursive) {
        fragment.getClass();
        Page parent = ((PageManager) this.primary).parent;
        if (parent != null) {
            parent.getManager().lifecycleDispatcher.dispatchDestroyView(fragment, true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.secondary).iterator();
        it.getClass();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Intrinsics.throwAssert();
        }
    }

    /**
     * Detach event, forwarded up the parent chain with the recursive flag set.
     */
    public void dispatchDetach(Page fragment, boolean onlyRecursive) {
        fragment.getClass();
        Page parent = ((PageManager) this.primary).parent;
        if (parent != null) {
            parent.getManager().lifecycleDispatcher.dispatchDetach(fragment, true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.secondary).iterator();
        it.getClass();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Intrinsics.throwAssert();
        }
    }

    /**
     * Pause event, forwarded to ancestors before local callbacks.
     */
    public void dispatchPause(Page fragment, boolean onlyRecursive) {
        fragment.getClass();
        Page parent = ((PageManager) this.primary).parent;
        if (parent != null) {
            parent.getManager().lifecycleDispatcher.dispatchPause(fragment, true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.secondary).iterator();
        it.getClass();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Intrinsics.throwAssert();
        }
    }

    /**
     * Pre-attach event, same ordering as the other dispatch methods.
     */
    public void dispatchPreAttach(Page fragment, boolean onlyRecursive) {
        fragment.getClass();
        Page parent = ((PageManager) this.primary).parent;
        if (parent != null) {
            parent.getManager().lifecycleDispatcher.dispatchPreAttach(fragment, true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.secondary).iterator();
        it.getClass();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Intrinsics.throwAssert();
        }
    }

    /**
     * Pre-detach event; the parent and callback handling match the other dispatch methods.
     */
    public void dispatchPreDetach(Page fragment, boolean onlyRecursive) {
        fragment.getClass();
        PageManager manager = (PageManager) this.primary;
        // Reading host.owner throws a NullPointerException if the manager has no host, before any
        // ancestor is notified.
        PageHost hostContext = manager.host.owner;
        Page parent = manager.parent;
        if (parent != null) {
            parent.getManager().lifecycleDispatcher.dispatchPreDetach(fragment, true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.secondary).iterator();
        it.getClass();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Intrinsics.throwAssert();
        }
    }

    /**
     * Resume event; like dispatchPreDetach, it needs the manager to have a host.
     */
    public void dispatchResume(Page fragment, boolean onlyRecursive) {
        fragment.getClass();
        PageManager manager = (PageManager) this.primary;
        PageHost hostContext = manager.host.owner;
        Page parent = manager.parent;
        if (parent != null) {
            parent.getManager().lifecycleDispatcher.dispatchResume(fragment, true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.secondary).iterator();
        it.getClass();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Intrinsics.throwAssert();
        }
    }

    /**
     * Save-state event; the bundle is passed unchanged to each ancestor's dispatcher.
     */
    public void dispatchSaveInstanceState(Page fragment, Bundle bundle, boolean onlyRecursive) {
        fragment.getClass();
        Page parent = ((PageManager) this.primary).parent;
        if (parent != null) {
            parent.getManager().lifecycleDispatcher.dispatchSaveInstanceState(fragment, bundle, true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.secondary).iterator();
        it.getClass();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Intrinsics.throwAssert();
        }
    }

    /**
     * Start event, parent chain first.
     */
    public void dispatchStart(Page fragment, boolean onlyRecursive) {
        fragment.getClass();
        Page parent = ((PageManager) this.primary).parent;
        if (parent != null) {
            parent.getManager().lifecycleDispatcher.dispatchStart(fragment, true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.secondary).iterator();
        it.getClass();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Intrinsics.throwAssert();
        }
    }

    /**
     * Stop event, parent chain first.
     */
    public void dispatchStop(Page fragment, boolean onlyRecursive) {
        fragment.getClass();
        Page parent = ((PageManager) this.primary).parent;
        if (parent != null) {
            parent.getManager().lifecycleDispatcher.dispatchStop(fragment, true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.secondary).iterator();
        it.getClass();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Intrinsics.throwAssert();
        }
    }

    /**
     * View-created event; the view is null-checked as well as the page, both before any ancestor
     * hears of it.
     */
    public void dispatchViewCreated(Page fragment, View view, boolean onlyRecursive) {
        fragment.getClass();
        view.getClass();
        Page parent = ((PageManager) this.primary).parent;
        if (parent != null) {
            parent.getManager().lifecycleDispatcher.dispatchViewCreated(fragment, view, true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.secondary).iterator();
        it.getClass();
        if (it.hasNext()) {
            if (it.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Intrinsics.throwAssert();
        }
    }


    /**
     * Creates an extractor through a constructor looked up on each call, or returns null when the
     * extension class is missing. The flag in secondary turns true once a lookup finds no class,
     * and from then on every call returns null without looking again.
     */
    public ContainerExtractor createExtractor(Object... args) {
        if (!((AtomicBoolean) this.secondary).get()) {
            Constructor constructor = null;
            // Locking on the flag serializes lookups, and the inner check skips the lookup when
            // another thread has just recorded the class as missing.
            synchronized (((AtomicBoolean) this.secondary)) {
                if (!((AtomicBoolean) this.secondary).get()) {
                    try {
                        constructor = ((ConstructorSupplier) this.primary).getConstructor();
                    } catch (ClassNotFoundException notFound) {
                        // A missing extension is remembered so it is not looked up again.
                        ((AtomicBoolean) this.secondary).set(true);
                    } catch (Exception e) {
                        // Other lookup failures are not recorded in the flag, so they surface as
                        // an unchecked exception and the next call tries the lookup again.
                        throw new RuntimeException("Error instantiating extension", e);
                    }
                }
            }
            // Null here means the class was missing on this call or was already recorded missing
            // by another thread.
            if (constructor == null) {
                return null;
            }
            try {
                // args go straight to the constructor, so their count and types must match it; any
                // reflective failure becomes an IllegalStateException.
                return (ContainerExtractor) constructor.newInstance(args);
            } catch (Exception e) {
                throw new IllegalStateException("Unexpected error creating extractor", e);
            }
        }
        return null;
    }

    /**
     * Encrypts key with the RSA public key from the certificate under the alias, using OAEP with
     * SHA-256 as the digest and SHA-1 for MGF1. unwrapKey uses the same parameters; the bytes only
     * decrypt if both sides match.
     */
    @Override
    public byte[] wrapKey(Key key) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String alias = (String) this.secondary;
        Certificate certificate = keyStore.getCertificate(alias);
        // A missing certificate and a missing public key are reported separately, each naming the
        // alias.
        if (certificate == null) {
            throw new Exception(Intrinsics.stringPlus("No certificate found under alias: ", alias));
        }
        PublicKey publicKey = certificate.getPublicKey();
        if (publicKey == null) {
            throw new Exception(Intrinsics.stringPlus("No key found under alias: ", alias));
        }
        // The provider is requested by name, so getInstance throws NoSuchProviderException where
        // it isn't installed.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding", "AndroidKeyStoreBCWorkaround");
        cipher.init(Cipher.WRAP_MODE, publicKey, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
        return cipher.wrap(key);
    }

    @Override
    public Key unwrapKey(byte[] wrapped) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String alias = (String) this.secondary;
        Key key = keyStore.getKey(alias, null);
        if (key == null) {
            throw new Exception(Intrinsics.stringPlus("No key found under alias: ", alias));
        }
        // Only the private half of the pair can undo the public-key wrap, so any other key type
        // under the alias is rejected.
        if (!(key instanceof PrivateKey)) {
            throw new Exception("Not an instance of a PrivateKey");
        }
        PrivateKey privateKey = (PrivateKey) key;
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding", "AndroidKeyStoreBCWorkaround");
        cipher.init(Cipher.UNWRAP_MODE, privateKey, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
        return cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
    }

    /**
     * Describes the RSA pair to generate under the alias: a certificate with subject CN= plus the
     * alias, serial number 1, valid between the two calendars. The key is limited to SHA-256
     * digests, ECB and OAEP padding, matching the transformation used by wrapKey and unwrapKey.
     */
    public KeyGenParameterSpec buildKeyParameterSpec(Calendar notBefore, Calendar notAfter) {
        String alias = (String) this.secondary;
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
        return builder.setCertificateSubject(new X500Principal("CN=" + alias)).setDigests("SHA-256").setBlockModes("ECB").setEncryptionPaddings("OAEPPadding").setCertificateSerialNumber(BigInteger.valueOf(1L)).setCertificateNotBefore(notBefore.getTime()).setCertificateNotAfter(notAfter.getTime()).build();
    }

    /**
     * Builds a descriptor from the string in primary and a read-only copy of the collected
     * annotations, so later addAnnotation calls don't change descriptors already built. With no
     * annotations the shared empty map is used.
     */
    public PropertyDescriptor build() {
        return new PropertyDescriptor((String) this.primary, (HashMap) this.secondary == null ? Collections.EMPTY_MAP : Collections.unmodifiableMap(new HashMap((HashMap) this.secondary)));
    }

    /**
     * Builds a read-only copy of the primary map on first call and returns that same object
     * afterwards, so later changes to primary are not seen. It is synchronized so concurrent first
     * calls don't build two copies.
     */
    public synchronized Map unmodifiableSnapshot() {
        if (((Map) this.secondary) == null) {
            this.secondary = Collections.unmodifiableMap(new HashMap((HashMap) this.primary));
        }
        return (Map) this.secondary;
    }

    /**
     * Appends value to the group for key. A new key gets a group at the tail of the circular list,
     * just before the head; an existing key keeps its position.
     */
    public void put(PoolKey key, Object value) {
        HashMap map = (HashMap) this.secondary;
        LinkedEntry entry = (LinkedEntry) map.get(key);
        if (entry == null) {
            entry = new LinkedEntry(key);
            LinkedEntry head = (LinkedEntry) this.primary;
            // Links the new entry between the old tail and the head: head<->A becomes
            // head<->A<->new, with new.next pointing back at head.
            entry.prev = head.prev;
            entry.next = head;
            head.prev = entry;
            entry.prev.next = entry;
            map.put(key, entry);
        } else {
            // The stored entry already holds an equal key, so the incoming key object is handed
            // back through offer.
            key.offer();
        }
        // The values list is created lazily, so an entry can exist with null values; readers treat
        // null as size 0.
        if (entry.values == null) {
            entry.values = new ArrayList();
        }
        entry.values.add(value);
    }

    /**
     * Destroys every context that createContext recorded, then releases this thread's EGL state
     * and terminates the display, checking for EGL errors after each step.
     */
    @Override
    public void releaseAll(EGLDisplay display) {
        ArrayList contexts = (ArrayList) this.secondary;
        for (int index = 0; index < contexts.size(); index++) {
            EglHelper.destroyEglContext((EGLContext) contexts.get(index), display);
        }
        EGL14.eglReleaseThread();
        EglHelper.checkEglError("Error releasing thread");
        EGL14.eglTerminate(display);
        EglHelper.checkEglError("Error terminating display");
    }

    /**
     * Caches per entry whether the paint can draw the characters start..end-1 as one glyph. State
     * 0 means unchecked, 1 no glyph, and 2 has glyph; only state 0 triggers the check.
     */
    public boolean hasGlyphFor(CharSequence charSequence, int start, int end, GlyphEntry entry) {
        if (entry.glyphState == 0) {
            GlyphChecker checker = (GlyphChecker) this.secondary;
            FlatTable table = entry.getTable();
            int offset = table.offset(8);
            if (offset != 0) {
                table.buffer.getShort(offset + table.position);
            }
            checker.getClass();
            // One builder per thread is reused so each check doesn't allocate; setLength(0) clears
            // the previous text before use.
            ThreadLocal threadLocal = GlyphChecker.BUILDER;
            if (threadLocal.get() == null) {
                threadLocal.set(new StringBuilder());
            }
            StringBuilder sb = (StringBuilder) threadLocal.get();
            sb.setLength(0);
            // Copies the range one char at a time: start 1 and end 3 on "a😀b" copy both halves of
            // the surrogate pair.
            while (start < end) {
                sb.append(charSequence.charAt(start));
                start++;
            }
            entry.glyphState = checker.paint.hasGlyph(sb.toString()) ? 2 : 1;
        }
        return entry.glyphState == 2;
    }

    /**
     * Passes the exception to the sink in primary as a failure.
     */
    @Override
    public void onException(Exception exception) {
        ((CompletableFuture) this.primary).completeExceptionally(exception);
    }

    /**
     * Kind 6 hands a frame to the processor, closing it at once if the processor has been
     * released. Every other kind reads the handle fully and completes the sink, retrying once when
     * the reader judges the error retryable.
     */
    @Override
    public void handleInput(Object input) {
        switch (this.kind) {
            case 6:
                FrameImage frame = (FrameImage) input;
                frame.getClass();
                FrameProcessor processor = ((ProcessorRef) this.secondary).processor;
                if (processor.released.get()) {
                    frame.close();
                    break;
                } else {
                    BoundTask task = new BoundTask(processor, 18, frame);
                    Objects.requireNonNull(frame);
                    processor.submit(task, new ClosingTask(21, frame));
                    break;
                }
            default:
                InputStream handle = (InputStream) input;
                StreamReader reader = (StreamReader) this.secondary;
                CompletableFuture sink = (CompletableFuture) this.primary;
                try {
                    sink.complete(StreamReader.readAll(reader, handle));
                    return;
                } catch (Exception e) {
                    // shouldRetry decides from the exception whether one more attempt is
                    // worthwhile; a second failure goes to the sink with no further retry.
                    if (StreamReader.shouldRetry(reader, "readAll", null, e)) {
                        try {
                            sink.complete(StreamReader.readAll(reader, handle));
                            break;
                        } catch (Exception retryError) {
                            sink.completeExceptionally(retryError);
                        }
                    } else {
                        sink.completeExceptionally(e);
                    }
                }
                break;
        }
    }

    /**
     * Wraps the inner factory's parser in a kind 15 holder carrying the same list, so loadStream
     * on the result keeps narrowing to it.
     */
    @Override
    public StreamParser withDefaultDecoder() {
        return new VariantHolder(((PlaylistParserFactory) this.primary).withDefaultDecoder(), 15, (List) this.secondary);
    }

    @Override
    public StreamParser createChild(MainPlaylist mainPlaylist, MediaPlaylistData previousPlaylist) {
        // Like withDefaultDecoder, but the child parser comes from the inner factory given the
        // main playlist and the previous playlist.
        return new VariantHolder(((PlaylistParserFactory) this.primary).createChild(mainPlaylist, previousPlaylist), 15, (List) this.secondary);
    }

    /**
     * Encodes the event as the scheme id, a zero byte, the value, a zero byte, the duration and id
     * as 8-byte big-endian longs, then the raw message data. Scheme "a", value "b" and empty data
     * give 2+2+8+8 = 20 bytes.
     */
    public byte[] serialize(TimedEvent event) {
        DataOutputStream dataOutputStream = (DataOutputStream) this.secondary;
        ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) this.primary;
        // reset keeps the buffer's capacity but discards the previous event's bytes, and
        // toByteArray returns a new array, so results never share storage.
        byteArrayOutputStream.reset();
        try {
            // writeBytes stores only the low byte of each char; the zero byte that follows marks
            // where the string ends.
            dataOutputStream.writeBytes(event.schemeIdUri);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeBytes(event.value);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeLong(event.durationMs);
            dataOutputStream.writeLong(event.id);
            dataOutputStream.write(event.messageData);
            dataOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            Throwables.propagate(e);
            return null;
        }
    }

    /**
     * Drops one holder's interest in the lock for safeKey and then unlocks it. When the count
     * reaches zero the lock leaves the map and goes back to the pool for reuse.
     */
    public void release(String safeKey) {
        WriteLock writeLock;
        synchronized (this) {
            Object found = ((HashMap) this.primary).get(safeKey);
            Preconditions.checkNotNull(found, "Argument must not be null");
            writeLock = (WriteLock) found;
            int interested = writeLock.interestedThreads;
            // Releasing more times than acquired is rejected before the count can go negative.
            if (interested < 1) {
                throw new IllegalStateException("Cannot release a lock that is not held, safeKey: " + safeKey + ", interestedThreads: " + writeLock.interestedThreads);
            }
            writeLock.interestedThreads = interested - 1;
            if (interested - 1 == 0) {
                // Checks that the lock leaving the map is the one just counted down, so a mismatch
                // is caught instead of silently pooled.
                WriteLock removed = (WriteLock) ((HashMap) this.primary).remove(safeKey);
                if (!removed.equals(writeLock)) {
                    throw new IllegalStateException("Removed the wrong lock, expected to remove: " + writeLock + ", but actually removed: " + removed + ", safeKey: " + safeKey);
                }
                LockPool pool = (LockPool) this.secondary;
                // The pool's deque has its own monitor, and it keeps at most 10 freed locks; extra
                // ones are simply not kept.
                synchronized (pool.locks) {
                    if (pool.locks.size() < 10) {
                        pool.locks.offer(removed);
                    }
                }
            }
        }
        // Unlocking happens outside this object's monitor, on the lock found at the start, even if
        // that lock has already gone back to the pool.
        writeLock.lock.unlock();
    }

    /**
     * Builds a player-backed loader from the stored context and decoder provider; only hdrMode is
     * taken from options.
     */
    @Override
    public SourceLoader newPipeline(EditedMediaItem item, Looper looper, LoaderListener listener, CompositionOptions options) {
        return new PlayerSourceLoader((Context) this.primary, item, listener, (DecoderProvider) this.secondary, options.hdrMode);
    }

    /**
     * Delegates parsing, then narrows the result to the stored list with copy when the list is
     * non-empty; a null or empty list returns the parsed result unchanged.
     */
    @Override
    public Object loadStream(Uri uri, InputStream stream) throws IOException {
        FilterableResult parsed = (FilterableResult) ((StreamParser) this.primary).loadStream(uri, stream);
        List list = (List) this.secondary;
        if (list != null && !list.isEmpty()) {
            return (FilterableResult) parsed.copy(list);
        }
        return parsed;
    }

    /**
     * Each call pairs the application context kept by the constructor with a fresh reader from the
     * HTTP factory.
     */
    @Override
    public DataReader createProvider() {
        return new CompositeDataReader((Context) this.primary, ((HttpReaderFactory) this.secondary).createDataReader());
    }

    /**
     * Moves key's group to just after the head and pops its most recently added value, or returns
     * null when the group is empty. An unknown key first gets a new empty group so it is tracked
     * from then on.
     */
    public Object removeLast(PoolKey key) {
        HashMap map = (HashMap) this.secondary;
        LinkedEntry entry = (LinkedEntry) map.get(key);
        if (entry == null) {
            entry = new LinkedEntry(key);
            map.put(key, entry);
        } else {
            key.offer();
        }
        // Move the entry to the front of the list.
        LinkedEntry previous = entry.prev;
        previous.next = entry.next;
        entry.next.prev = previous;
        LinkedEntry head = (LinkedEntry) this.primary;
        // evictNext starts at the tail (head.prev), so relinking here makes this group the last to
        // be evicted.
        entry.next = head.next;
        entry.prev = head;
        head.next = entry;
        entry.next.prev = entry;
        ArrayList values = entry.values;
        if ((values != null ? values.size() : 0) > 0) {
            // Takes from the end of the list: values [x, y] returns y and leaves [x].
            return entry.values.remove(values != null ? values.size() - 1 : 0);
        }
        return null;
    }

    /**
     * Walks from the tail, the least recently read group, toward the head and removes one value
     * from the first group that has any. Empty groups met on the way are unlinked, dropped from
     * the map and their key offered back. Returns null only when every group was empty.
     */
    public Object evictNext() {
        LinkedEntry head = (LinkedEntry) this.primary;
        LinkedEntry entry = head.prev;
        while (true) {
            if (entry.equals(head)) {
                return null;
            }
            PoolKey key = entry.key;
            ArrayList values = entry.values;
            Object removed = (values != null ? values.size() : 0) > 0 ? entry.values.remove(values != null ? values.size() - 1 : 0) : null;
            if (removed != null) {
                return removed;
            }
            // Unlink the empty entry and drop it from the key map.
            LinkedEntry previous = entry.prev;
            previous.next = entry.next;
            entry.next.prev = previous;
            HashMap map = (HashMap) this.secondary;
            map.remove(key);
            key.offer();
            // The unlinked entry still points at its predecessor, so the walk continues toward the
            // head.
            entry = entry.prev;
        }
    }

    /**
     * Only kind 23 lists its groups, in order from the head, as key:count pairs, e.g.
     * "GroupedLinkedMap( {a:2}, {b:0} )"; every other kind uses the default form.
     */
    @Override
    public String toString() {
        if (this.kind != 23) {
            return super.toString();
        }
        StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
        boolean hasEntries = false;
        for (LinkedEntry entry = ((LinkedEntry) this.primary).next; !entry.equals((LinkedEntry) this.primary); entry = entry.next) {
            hasEntries = true;
            sb.append('{');
            sb.append(entry.key);
            sb.append(':');
            ArrayList values = entry.values;
            sb.append(values != null ? values.size() : 0);
            sb.append("}, ");
        }
        if (hasEntries) {
            // Trims the trailing ", " after the last group; with no groups the result is
            // "GroupedLinkedMap(  )".
            sb.delete(sb.length() - 2, sb.length());
        }
        sb.append(" )");
        return sb.toString();
    }

    /**
     * Maps the credential error's class to a SignInErrorType, testing the subclasses in a fixed
     * order and falling back to UNKNOWN, and reports the type and the error's message through the
     * callback.
     */
    @Override
    public void onFailure(Object failure) {
        // The failure must be a CredentialError; anything else fails the cast before a callback is
        // made.
        Throwable error = (CredentialError) failure;
        error.getClass();
        SignInErrorType errorType = error instanceof CanceledCredentialError ? SignInErrorType.CANCELED : error instanceof InterruptedCredentialError ? SignInErrorType.INTERRUPTED : error instanceof ProviderConfigError ? SignInErrorType.PROVIDER_CONFIGURATION_ISSUE : error instanceof UnsupportedCredentialError ? SignInErrorType.UNSUPPORTED : error instanceof NoCredentialError ? SignInErrorType.NO_CREDENTIAL : SignInErrorType.UNKNOWN;
        ((Function1) this.secondary).invoke(new ResultBox(new SignInError(errorType, error.getMessage(), null)));
    }

    /**
     * Accepts only a typed credential whose type string matches the ID-token type, parses it into
     * token fields, and reports success. A missing given name becomes "", and the picture URI
     * becomes a string or stays null. Any other credential is reported as
     * UNEXPECTED_CREDENTIAL_TYPE.
     */
    @Override
    public void onResult(Object result) {
        CredentialResponse response = (CredentialResponse) result;
        Function1 callback = (Function1) this.secondary;
        StoredCredential credential = response.credential;
        if (credential instanceof TypedCredential && credential.type.equals("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) {
            IdTokenData token = (IdTokenData) ((CredentialParserRef) this.primary).parser.invoke(credential);
            Uri pictureUri = token.profilePictureUri;
            String givenName = token.givenName;
            SignInSuccess success = new SignInSuccess(new SignedInAccount(token.idToken, token.displayName, token.familyName, givenName == null ? "" : givenName, token.phoneNumber, token.id, pictureUri != null ? pictureUri.toString() : null));
            callback.invoke(new ResultBox(success));
            return;
        }
        SignInError error = new SignInError(SignInErrorType.UNEXPECTED_CREDENTIAL_TYPE, "Unexpected credential type: " + credential, null);
        callback.invoke(new ResultBox(error));
    }

    /**
     * A cancellation with targets equal to 2 is logged at debug level as the video output
     * declining to provide a surface; every other failure is logged as a warning naming the
     * targets.
     */
    @Override
    public void onSurfaceFailed(Throwable throwable) {
        int targets = ((SurfaceOutput) this.primary).targets;
        if (targets == 2 && (throwable instanceof CancellationException)) {
            CameraLog.debug("DualSurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.");
        } else {
            CameraLog.warn("DualSurfaceProcessorNode", "Downstream node failed to provide Surface. Target: ".concat(TargetNames.describe(targets)), throwable);
        }
    }

    /**
     * Generates one framebuffer, binds it and attaches textureId at mip level 0, checking GL
     * errors after each call. The framebuffer is still bound when this returns.
     */
    @Override
    public FramebufferTexture createFramebuffer(int textureId, int width, int height) {
        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        EglHelper.checkGlError();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        EglHelper.checkGlError();
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        EglHelper.checkGlError();
        return new FramebufferTexture(textureId, framebuffers[0], width, height);
    }

    /**
     * Returns the size range in primary; a null value is reported through Intrinsics as an
     * uninitialized sizeConstraint and is never returned.
     */
    public SizeRange getSizeConstraint() {
        SizeRange range = (SizeRange) this.primary;
        if (range != null) {
            return range;
        }
        Intrinsics.throwUninitializedPropertyAccessException("sizeConstraint");
        throw null;
    }

    /**
     * Delegates to EglHelper for a surface that lets context be made current without a window.
     */
    @Override
    public EGLSurface makeSurfaceless(EGLContext context, EGLDisplay display) {
        return EglHelper.createPlaceholderSurface(context, display);
    }

    /**
     * Chooses the config and surface attributes from colorTransfer. 3 and 10 use the 8888 config
     * with no surface attributes. 6 and 7 use the 1010102 config, with PQ attributes for 6 and HLG
     * for 7 unless useDefaultAttributes asks for none. Any other value is raised as unsupported.
     */
    @Override
    public EGLSurface createWindowSurface(EGLDisplay display, Object surfaceObject, int colorTransfer, boolean useDefaultAttributes) throws EglSurfaceException {
        int[] configAttributeValues;
        int[] surfaceAttributeValues;
        if (colorTransfer == MediaFormat.COLOR_TRANSFER_SDR_VIDEO || colorTransfer == 10) {
            configAttributeValues = EglHelper.CONFIG_RGBA_8888;
            surfaceAttributeValues = EglHelper.SURFACE_ATTRIBUTES_NONE;
        } else if (colorTransfer == MediaFormat.COLOR_TRANSFER_HLG || colorTransfer == MediaFormat.COLOR_TRANSFER_ST2084) {
            configAttributeValues = EglHelper.CONFIG_RGBA_1010102;
            if (useDefaultAttributes) {
                surfaceAttributeValues = EglHelper.SURFACE_ATTRIBUTES_NONE;
            } else if (colorTransfer == MediaFormat.COLOR_TRANSFER_ST2084) {
                // PQ and HLG support are checked before the surface is made, so an unsupported
                // device fails here with EglSurfaceException.
                if (!EglHelper.isPqSupported()) {
                    throw new EglSurfaceException("BT.2020 PQ OpenGL output isn't supported.");
                }
                surfaceAttributeValues = EglHelper.SURFACE_ATTRIBUTES_PQ;
            } else {
                if (!EglHelper.hasExtension("EGL_EXT_gl_colorspace_bt2020_hlg")) {
                    throw new EglSurfaceException("BT.2020 HLG OpenGL output isn't supported.");
                }
                surfaceAttributeValues = EglHelper.SURFACE_ATTRIBUTES_HLG;
            }
        } else {
            Intrinsics.throwIllegalArgument(Intrinsics.stringPlus("Unsupported color transfer: ", colorTransfer));
            return null;
        }
        EGLConfig config = EglHelper.chooseConfig(display, configAttributeValues);
        EGLSurface surface = EGL14.eglCreateWindowSurface(display, config, surfaceObject, surfaceAttributeValues, 0);
        EglHelper.checkEglError("Error creating a new EGL surface");
        return surface;
    }

    /**
     * Answers "getKeyboardState" with a read-only view of the first responder's pressed keys,
     * stored in primary; other method names get notImplemented. With no keyboard manager it
     * replies with whatever map primary already holds.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        KeyboardRef keyboardRef = (KeyboardRef) this.secondary;
        if (keyboardRef.manager != null) {
            String method = call.method;
            method.getClass();
            if (method.equals("getKeyboardState")) {
                try {
                    // The first responder must be an EmbedderKeyResponder for this cast to
                    // succeed.
                    this.primary = Collections.unmodifiableMap(((EmbedderKeyResponder) keyboardRef.manager.responders[0]).pressedKeys);
                } catch (IllegalStateException e) {
                    result.error("error", e.getMessage(), null);
                }
                result.success((Map) this.primary);
                return;
            }
            result.notImplemented();
            return;
        }
        result.success((Map) this.primary);
    }

    @Override
    public Cipher createCipher(Context context) {
        return null;
    }

    /**
     * Sends key-down and key-up events (actions 0 and 1) over the channel as a message map,
     * routing the answer back to reply through two ReplyAdapter layers; any other action is
     * answered false at once.
     */
    @Override
    public void onKeyEvent(KeyEvent event, KeyReply reply) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP) {
            // The same combiner instance handles every event from this holder; a null result would
            // fail at character.toString() below.
            Character character = ((CombiningCharacters) this.secondary).apply(event.getUnicodeChar());
            ChannelRef channelRef = (ChannelRef) this.primary;
            ReplyAdapter replyAdapter = new ReplyAdapter(8, reply);
            MessageSender sender = channelRef.channel;
            HashMap map = new HashMap();
            map.put("type", action == KeyEvent.ACTION_DOWN ? "keydown" : "keyup");
            map.put("keymap", "android");
            map.put("flags", Integer.valueOf(event.getFlags()));
            // plainCodePoint is read with meta state 0, so it ignores modifiers, while codePoint
            // applies the event's own meta state.
            map.put("plainCodePoint", Integer.valueOf(event.getUnicodeChar(0)));
            map.put("codePoint", Integer.valueOf(event.getUnicodeChar()));
            map.put("keyCode", Integer.valueOf(event.getKeyCode()));
            map.put("scanCode", Integer.valueOf(event.getScanCode()));
            map.put("metaState", Integer.valueOf(event.getMetaState()));
            map.put("character", character.toString());
            map.put("source", Integer.valueOf(event.getSource()));
            map.put("deviceId", Integer.valueOf(event.getDeviceId()));
            map.put("repeatCount", Integer.valueOf(event.getRepeatCount()));
            sender.send(map, new ReplyAdapter(9, replyAdapter));
            return;
        }
        reply.respond(false);
    }

    /**
     * Creates a context sharing with primary and records it, so releaseAll can destroy it later.
     */
    @Override
    public EGLContext createContext(EGLDisplay display, int version, int[] attributes) {
        EGLContext context = EglHelper.createEglContext((EGLContext) this.primary, display, version, attributes);
        ((ArrayList) this.secondary).add(context);
        return context;
    }

    /**
     * Sets only kind; both slots stay null until something assigns them.
     */
    public VariantHolder(int kind, boolean unused) {
        this.kind = kind;
    }

    /**
     * Stores both slots as given, without checks; withDefaultDecoder and createChild use this form
     * for their kind 15 holders.
     */
    public VariantHolder(Object primary, int kind, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Same as the three-argument form but takes secondary first; the boolean only selects this
     * overload.
     */
    public VariantHolder(Object secondary, Object primary, int kind, boolean unused) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Lifecycle dispatcher for manager; callbacks start empty in a copy-on-write list, so dispatch
     * can iterate while it changes.
     */
    public VariantHolder(PageManager manager) {
        this.kind = 20;
        this.primary = manager;
        this.secondary = new CopyOnWriteArrayList();
    }

    /**
     * Key-forwarding role with its own combiner, used by onKeyEvent for every event.
     */
    public VariantHolder(ChannelRef channelRef) {
        this.kind = 27;
        this.secondary = new CombiningCharacters();
        this.primary = channelRef;
    }

    /**
     * Keyboard-state role; primary starts as an empty map, so a reply sent before any lookup still
     * has a map to send.
     */
    public VariantHolder(KeyboardRef keyboardRef) {
        this.kind = 29;
        this.secondary = keyboardRef;
        this.primary = new HashMap();
    }

    /**
     * The identity-based set compares members by reference, so two equal but distinct objects are
     * both kept.
     */
    public VariantHolder(WorkDatabase_Impl database) {
        this.kind = 26;
        this.primary = database;
        this.secondary = Collections.newSetFromMap(new IdentityHashMap());
    }

    /**
     * Builds the alias from the package name, a fixed suffix and options, then makes sure an RSA
     * key pair exists under it. A pair is generated only when the key or the certificate is
     * missing.
     */
    public VariantHolder(Context context, StorageOptions options) throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        this.kind = 28;
        this.primary = context;
        String alias = context.getPackageName() + ".FlutterSecureStoragePluginKeyOAEP" + options.aliasSuffix();
        this.secondary = alias;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey(alias, null);
        Certificate certificate = keyStore.getCertificate(alias);
        if (key == null || certificate == null) {
            // The key pair is generated under an English locale; the previous default is restored afterwards.
            Locale locale = Locale.getDefault();
            try {
                setLocale(Locale.ENGLISH);
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 25);
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                generator.initialize(buildKeyParameterSpec(start, end));
                generator.generateKeyPair();
            } finally {
                // The finally block restores the saved locale even when generation throws, so a
                // failure never leaves the process on English.
                setLocale(locale);
            }
        }
    }

    /**
     * Holds primary only; secondary is explicitly null.
     */
    public VariantHolder(int kind, Object primary) {
        this.kind = kind;
        this.secondary = null;
        this.primary = primary;
    }

    /**
     * Delegates with a new HttpReaderFactory(0).
     */
    public VariantHolder(Context context) {
        this(context, new HttpReaderFactory(0));
    }

    /**
     * Keeps the application context rather than the one passed in, so a shorter-lived context such
     * as an activity is not retained.
     */
    public VariantHolder(Context context, HttpReaderFactory factory) {
        this.kind = 0;
        this.primary = context.getApplicationContext();
        this.secondary = factory;
    }

    /**
     * Track types must be non-empty and contain only audio and video; items are later collected in
     * the builder in primary.
     */
    public VariantHolder(ImmutableList trackTypes) {
        this.kind = 7;
        Checks.checkArgument(!trackTypes.isEmpty());
        Checks.checkArgument("trackTypes must only contain TRACK_TYPE_AUDIO and/or TRACK_TYPE_VIDEO.", TrackKinds.AUDIO_VIDEO.containsAll(trackTypes));
        this.secondary = ImmutableList.copyOf(trackTypes);
        this.primary = ImmutableList.builder();
    }

    /**
     * Only the sender and the checker are kept; hasGlyphFor reads the checker from secondary.
     */
    public VariantHolder(MessageSender sender, GlyphConfig config, GlyphChecker checker) {
        this.kind = 9;
        this.primary = sender;
        this.secondary = checker;
    }

    /**
     * Marks the track type as -2 in a one-element sequence and collects the items into the builder
     * in primary.
     */
    public VariantHolder(EditedMediaItem[] items) {
        this.kind = 7;
        Integer trackType = -2;
        this.secondary = ImmutableList.of(trackType);
        ImmutableList.Builder builder = ImmutableList.builder();
        builder.add(items);
        this.primary = builder;
    }

    /**
     * Same as the array form, but collects items from a list.
     */
    public VariantHolder(ArrayList items) {
        this.kind = 7;
        Integer trackType = -2;
        this.secondary = ImmutableList.of(trackType);
        ImmutableList.Builder builder = ImmutableList.builder();
        builder.addAll(items);
        this.primary = builder;
    }

    /**
     * Wraps animator in a new AnimatorSet held in secondary; primary is left null.
     */
    public VariantHolder(Animator animator) {
        this.kind = 19;
        this.primary = null;
        AnimatorSet set = new AnimatorSet();
        this.secondary = set;
        set.play(animator);
    }

    /**
     * Attaches the glyph text watcher and installs the shared editable factory on the field.
     */
    public VariantHolder(EditText text) {
        this.kind = 8;
        this.primary = text;
        GlyphTextWatcher watcher = new GlyphTextWatcher(text);
        this.secondary = watcher;
        text.addTextChangedListener(watcher);
        // The shared editable factory is created once, guarded by its lock.
        if (GlyphEditableFactory.instance == null) {
            synchronized (GlyphEditableFactory.LOCK) {
                if (GlyphEditableFactory.instance == null) {
                    GlyphEditableFactory factory = new GlyphEditableFactory();
                    try {
                        // Looks up the class without initializing it; if the lookup fails for any
                        // reason, the factory is still installed, with no class recorded.
                        GlyphEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                                GlyphEditableFactory.class.getClassLoader());
                    } catch (Throwable ignored) {
                    }
                    GlyphEditableFactory.instance = factory;
                }
            }
        }
        text.setEditableFactory(GlyphEditableFactory.instance);
    }

    /**
     * Holds only the source; primary stays null.
     */
    public VariantHolder(StateSource source) {
        this.kind = 4;
        this.secondary = source;
    }

    /**
     * The flag starts false, so the first createExtractor call performs the constructor lookup.
     */
    public VariantHolder(ConstructorSupplier supplier) {
        this.kind = 2;
        this.primary = supplier;
        this.secondary = new AtomicBoolean(false);
    }
}
