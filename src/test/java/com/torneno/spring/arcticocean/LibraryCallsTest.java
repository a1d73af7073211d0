/*
 * Robolectric tests that call each helper directly and check its result. block runs a suspend
 * lambda through runBlocking, and await drives a suspend function with a hand-made continuation.
 * result reads ChannelResult flags by reflection, and apk builds signed or unsigned test APKs with
 * keytool and apksig. The only state the tests share is the app's statics, which TestState resets
 * before and after each test.
 */
package com.torneno.spring.arcticocean;

import static org.junit.Assert.*;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.*;

import app.ads.policy.AdPolicy;
import app.coroutines.AsyncHandler;
import app.coroutines.ChannelsKt;
import app.coroutines.TimeoutKt;
import app.lifecycle.GlobalClassKt;
import com.android.apksig.ApkSigner;
import com.oceannningt.vpn.app.sss.R;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.channels.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import ui.transition.*;

/** The app's calls into Android, kotlinx.coroutines, apksig and its own coroutine and transition helpers. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    @After
    public void reset() {
        TestState.reset();
    }

    @SuppressWarnings("unchecked")
    private static <T> T block(Function2<Object, Object, Object> body) throws InterruptedException {
        // In Java a suspend lambda is a Function2 of its receiver and a continuation, so the raw
        // cast lets it pass as runBlocking's block.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) body);
    }

    /** Calls a suspend function with a bare continuation; a suspended call is awaited for at most 5 s. */
    private static Object await(Function<Continuation<Object>, Object> call) throws Exception {
        CompletableFuture<Object> resumed = new CompletableFuture<>();
        Object result = call.apply(new Continuation<Object>() {
            @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            @Override public void resumeWith(Object value) { resumed.complete(value); }
        });
        // A call that returns the suspended marker delivers its result later through resumeWith,
        // and get throws TimeoutException after 5 s; any other return value is already the result.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? resumed.get(5, TimeUnit.SECONDS) : result;
    }

    private static boolean result(String name, Object holder) throws Exception {
        // ChannelResult is an inline value class, so its properties are reached as static methods
        // named with -impl that take the raw value that trySendBlocking returns.
        return (Boolean) ChannelResult.class.getMethod(name + "-impl", Object.class).invoke(null, holder);
    }

    private static <T extends TextView> T text(T view, String text) {
        view.setText(text);
        return view;
    }

    /** An APK signed here with apksig by that many signers, each with a fresh self-signed key. */
    private File apk(int signers) throws Exception {
        // The unsigned APK is a zip holding a single one-tag manifest entry.
        File apk = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest/>".getBytes());
        }
        if (signers == 0) {
            return apk;
        }
        File store = new File(tmp.newFolder(), "keys.p12");
        // keytool from the running JDK writes a self-signed EC key pair into a PKCS12 store; a
        // nonzero exit fails the test.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "k",
                "-keyalg", "EC", "-dname", "CN=Test", "-validity", "365").redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance(store, "secret".toCharArray());
        PrivateKey key = (PrivateKey) ks.getKey("k", "secret".toCharArray());
        List<X509Certificate> chain = Collections.singletonList((X509Certificate) ks.getCertificate("k"));
        List<ApkSigner.SignerConfig> configs = new ArrayList<>();
        // Every signer uses the one generated key and certificate and differs only by name, so two
        // signers give two signatures with the same certificate.
        for (int i = 0; i < signers; i++) {
            configs.add(new ApkSigner.SignerConfig.Builder("s" + i, key, chain).build());
        }
        File out = tmp.newFile();
        new ApkSigner.Builder(configs).setInputApk(apk).setOutputApk(out).setMinSdkVersion(24)
                .setV3SigningEnabled(false).build().sign();
        return out;
    }

    @Test
    public void verifySignature() throws Exception {
        // A valid signature made with this test's own certificate returns false instead of
        // throwing.
        assertFalse(AdPolicy.instance.verifySignature(apk(1)));
        File unsigned = apk(0);
        assertEquals("Package is not signed", assertThrows(GeneralSecurityException.class,
                () -> AdPolicy.instance.verifySignature(unsigned)).getMessage());
        File twoSigners = apk(2);
        assertEquals("APK has more than one signature.", assertThrows(GeneralSecurityException.class,
                () -> AdPolicy.instance.verifySignature(twoSigners)).getMessage());
        File text = tmp.newFile();
        Files.writeString(text.toPath(), "not an apk");
        File noManifest = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(noManifest))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
        }
        File changed = apk(1);
        byte[] bytes = Files.readAllBytes(changed.toPath());
        bytes[10] ^= 1; // the first entry's modification time, after signing
        Files.write(changed.toPath(), bytes);
        // A plain text file, a zip without a manifest and a signed APK changed afterwards all fail
        // with the same message.
        for (File bad : Arrays.asList(text, noManifest, changed)) {
            assertEquals("Failed to verify signatures", assertThrows(GeneralSecurityException.class,
                    () -> AdPolicy.instance.verifySignature(bad)).getMessage());
        }
    }

    @Test
    public void viewTreeKeywords() {
        Application c = RuntimeEnvironment.getApplication();
        Button button = text(new Button(c), "Open");
        button.setTag("Ad_Tag");
        button.setContentDescription("Sponsored");
        button.setId(R.id.tv_connect);
        TextView longText = text(new TextView(c), "A".repeat(100));
        LinearLayout inner = new LinearLayout(c);
        inner.addView(text(new TextView(c), "Inner"));
        LinearLayout root = new LinearLayout(c);
        // The children in order are plain text, an EditText, the tagged button, a 100-character
        // text and a nested layout with one more text.
        for (View v : Arrays.asList(text(new TextView(c), "Install NOW"), text(new EditText(c), "Typed"), button, longText, inner)) {
            root.addView(v);
        }

        // Texts come lower-cased in tree order, nested layouts included; the EditText and the
        // 100-character text are skipped.
        assertEquals(Arrays.asList("install now", "open", "inner"), AdPolicy.instance.collectTextFromView(root));
        // Siblings are the parent's other views, with the same skips, so the button's own text is
        // left out.
        assertEquals(Arrays.asList("install now", "inner"), AdPolicy.collectSiblingTexts(button));
        // The keywords are the text, tag, content description and the id's entry name, all
        // lower-cased.
        assertEquals(Arrays.asList("open", "ad_tag", "sponsored", "tv_connect"), AdPolicy.collectViewKeywords(button));
        // A long text is kept whole as a keyword, although collectTextFromView skips it.
        assertEquals(100, AdPolicy.collectViewKeywords(longText).get(0).length());
        // This is true because "now" occurs in "install now", though no keyword equals a key.
        assertTrue(AdPolicy.matchesAnyKey(Arrays.asList("open", "install now"), Arrays.asList("xyz", "now")));
        assertFalse(AdPolicy.matchesAnyKey(Collections.singletonList("open"), Collections.singletonList("install")));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void processDensityAndAsyncHandler() {
        assertTrue(GlobalClassKt.isMainProcess(RuntimeEnvironment.getApplication()));
        // xxhdpi is 3 pixels per dp, so 10 dp gives 30 px.
        assertEquals(30f, GlobalClassKt.dpToPx(10), 0.001f);

        Handler handler = AsyncHandler.create(Looper.getMainLooper());
        Message message = handler.obtainMessage();
        // This handler marks even a message put at the front of the queue as asynchronous.
        handler.sendMessageAtFrontOfQueue(message);
        assertTrue(message.isAsynchronous());
    }

    @Test
    public void trySendBlockingReportsClosedChannel() throws Exception {
        // With capacity 1, the first send fits the buffer without blocking.
        Channel<String> channel = ChannelKt.Channel(1, BufferOverflow.SUSPEND, null);
        assertTrue(result("isSuccess", block((s, k) -> ChannelsKt.trySendBlocking(channel, "a", (Continuation) k))));
        assertEquals("a", block((s, k) -> channel.receive((Continuation) k)));

        // After close, trySendBlocking reports a closed result instead of throwing.
        channel.close(null);
        assertTrue(result("isClosed", block((s, k) -> ChannelsKt.trySendBlocking(channel, "b", (Continuation) k))));
    }

    @Test
    public void appWithTimeoutOrNull() throws Exception {
        boolean[] ran = {false};
        // A zero timeout returns null without running the block.
        assertNull(await(k -> TimeoutKt.withTimeoutOrNull(0L, (s, k2) -> ran[0] = true, k)));
        assertFalse(ran[0]);
        assertEquals("done", await(k -> TimeoutKt.withTimeoutOrNull(5000L, (s, k2) -> "done", k)));
        // A block that suspends forever is cut off after 50 ms and gives null.
        assertNull(await(k -> TimeoutKt.withTimeoutOrNull(50L, (s, k2) -> DelayKt.awaitCancellation((Continuation) k2), k)));
    }

    @Test
    public void viewTransitionSetsBoundsAlphaVisibilityAndMatrices() {
        ViewTransitionImpl impl = new ViewTransitionImpl();
        View view = new View(RuntimeEnvironment.getApplication());
        // Left 10, top 20, right 40 and bottom 60 give a 30 by 40 view at (10, 20).
        impl.setBoundsCompat(view, 10, 20, 40, 60);
        assertEquals(Arrays.asList(10, 20, 30, 40), Arrays.asList(view.getLeft(), view.getTop(), view.getWidth(), view.getHeight()));

        impl.setTransitionVisibility(view, View.INVISIBLE);
        assertEquals(View.INVISIBLE, view.getVisibility());
        impl.setTransitionAlpha(view, 0.5f);
        assertEquals(0.5f, impl.getTransitionAlpha(view), 0f);

        Matrix matrix = new Matrix();
        // The detached view sits at (10, 20), so the global matrix translates by that much: (1, 2)
        // maps to (11, 22).
        impl.transformMatrixToGlobal(view, matrix);
        float[] point = {1, 2};
        matrix.mapPoints(point);
        assertArrayEquals(new float[] {11, 22}, point, 0f);
        // Applying the local transform to the same matrix undoes the translation and leaves the
        // identity.
        impl.transformMatrixToLocal(view, matrix);
        assertEquals(new Matrix(), matrix);
    }

    @Test
    public void overlayListenerPausesResumesCancelsAndEnds() {
        Application c = RuntimeEnvironment.getApplication();
        FrameLayout sceneRoot = new FrameLayout(c);
        View ghost = new View(c);
        View target = new View(c);
        OverlayTransition transition = new OverlayTransition();
        TransitionOverlayListener listener = new TransitionOverlayListener(transition, sceneRoot, ghost, target);
        int[] cancels = {0, 0};
        // Counts its cancel call and removes itself from listeners while the transition is still
        // notifying them.
        class Cancelling extends AnimatorListenerBase {
            @Override public void onTransitionCancel() {
                cancels[1]++;
                transition.removeListener(this);
            }
        }
        transition.currentAnimators.add(new ValueAnimator() {
            @Override public void cancel() { cancels[0]++; }
        });
        transition.listeners = new ArrayList<>(Arrays.asList(new Cancelling(), listener, new Cancelling()));
        sceneRoot.getOverlay().add(ghost);

        // Pausing takes the ghost out of the overlay, and resuming puts it back.
        listener.onTransitionPause();
        assertNull(ghost.getParent());
        listener.onTransitionResume();
        assertNotNull(ghost.getParent());
        listener.onTransitionResume();
        // By the second resume the transition is cancelled: the animator once and both Cancelling
        // listeners, each of which removes itself while being called, leaving only the overlay
        // listener.
        assertEquals(1, cancels[0]);
        assertEquals(2, cancels[1]);
        assertEquals(Arrays.asList(listener), transition.listeners);

        // On end the target's saved overlay view is cleared, the ghost leaves the overlay and the
        // listener list is set to null.
        target.setTag(R.id.save_overlay_view, ghost);
        listener.onTransitionEnd(transition);
        assertNull(target.getTag(R.id.save_overlay_view));
        assertNull(ghost.getParent());
        assertNull(transition.listeners);
    }

    @Test
    public void windowIdWrappersOfOneWindowAreEqual() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        View a = new View(activity);
        View b = new View(activity);
        content.addView(a);
        content.addView(b);
        activity.setContentView(content);
        // Idling lets the views attach to the window, since a detached view has no window id.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        WindowIdWrapper first = new WindowIdWrapper(a);
        WindowIdWrapper second = new WindowIdWrapper(b);
        // Views in one window give equal wrappers with equal hashes; a view in another activity's
        // window does not.
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotEquals(first, new WindowIdWrapper(other.getWindow().getDecorView()));
    }
}
