/*
 * Robolectric tests of AnrWatcher.checkForAnr. It reads the ActivityManager's error states and
 * writes JSON reports under files/anr_reports: one report per distinct stack, only for this uid's
 * not-responding entries, and only while the main thread is in app code. After a failed check it
 * writes no more reports. ShadowErrorStates gives the states to the test thread only, and a null
 * list makes the call throw.
 */
package com.torneno.spring.arcticocean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.ProcessErrorStateInfo;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.os.Process;

import adapter.ServerAdapter;
import app.anr.AnrWatcher;
import java.io.File;
import java.lang.invoke.*;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import kotlin.jvm.functions.Function1;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnrWatcherTest.ShadowErrorStates.class)
public class AnrWatcherTest {
    /** Error states for the test thread only; the app's scheduled watcher sees none. */
    @Implements(ActivityManager.class)
    public static class ShadowErrorStates extends ShadowActivityManager {
        static volatile Thread caller;
        static volatile List<ProcessErrorStateInfo> states;
        @Implementation
        protected List<ProcessErrorStateInfo> getProcessesInErrorState() {
            if (Thread.currentThread() != caller) return null;
            // A null list stands for a failed service call, which failureDisablesWatcher relies
            // on, since reset leaves states null.
            if (states == null) throw new IllegalStateException("service died");
            return states;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager am = app.getSystemService(ActivityManager.class);

    @Before
    @After
    public void reset() {
        TestState.reset();
        // caller is volatile, so this value is seen by the watcher thread when it reaches the
        // shadow.
        ShadowErrorStates.caller = Thread.currentThread();
        ShadowErrorStates.states = null;
    }

    private static ProcessErrorStateInfo state(int condition, int uid) {
        ProcessErrorStateInfo info = new ProcessErrorStateInfo();
        info.condition = condition;
        info.uid = uid;
        // The report stores this message as its cause.
        info.shortMsg = "Input timeout";
        return info;
    }

    private static void notResponding() {
        ShadowErrorStates.states = List.of(state(ProcessErrorStateInfo.NOT_RESPONDING, Process.myUid()));
    }

    private File[] reports() {
        // listFiles returns null while the folder does not exist yet, which counts as no reports.
        File[] files = new File(app.getFilesDir(), "anr_reports").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void notRespondingSavesOneReportPerStack() throws Exception {
        notResponding();
        // Two checks that see the same stack write one report, not two.
        for (int i = 0; i < 2; i++) AnrWatcher.checkForAnr(am);
        File[] files = reports();
        assertEquals(1, files.length);
        JSONObject report = new JSONObject(Files.readString(files[0].toPath()));
        assertEquals("Input timeout", report.getString("cause"));
        // In the default looper mode the main thread is the test thread, so its stack is inside
        // checkForAnr.
        assertTrue(report.getString("stack").contains("app.anr.AnrWatcher.checkForAnr"));
    }

    @Test
    public void crashesAndOtherUidsAreSkipped() {
        // A crash entry and a not-responding entry for another uid both write nothing, and
        // lastStack stays empty.
        ShadowErrorStates.states = List.of(state(ProcessErrorStateInfo.CRASHED, Process.myUid()),
                state(ProcessErrorStateInfo.NOT_RESPONDING, Process.myUid() + 1));
        AnrWatcher.checkForAnr(am);
        assertEquals(0, reports().length);
        assertEquals("", AnrWatcher.INSTANCE.getLastStack());
    }

    // Here the main looper runs on its own thread: idle, with no app code on its stack, then in the app.
    @Test
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    public void mainThreadIsReportedOnlyInAppCode() throws Exception {
        // The main looper thread is left waiting with nothing queued, so its stack holds only
        // framework frames.
        shadowOf(Looper.getMainLooper()).idle();
        notResponding();
        // No report is written while the main thread is idle, even though the state says not
        // responding.
        AnrWatcher.checkForAnr(am);
        assertEquals(0, reports().length);

        // The main thread then hangs in a server row's click, on a lock that this thread holds.
        // Method handle proxies keep this test's own frames off the main thread's stack.
        ServerAdapter adapter = new ServerAdapter(app);
        ServerAdapter.Holder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        // StringBuffer.append synchronizes on the buffer, so the click blocks for as long as this
        // thread holds the lock.
        StringBuffer lock = new StringBuffer();
        MethodHandles.Lookup lookup = MethodHandles.publicLookup();
        // The click callback becomes a Function1 that calls lock.append, so ServerAdapter's click
        // path has to enter the lock.
        adapter.onServerClick = MethodHandleProxies.asInterfaceInstance(Function1.class,
                lookup.bind(lock, "append", MethodType.methodType(StringBuffer.class, Object.class)));
        Thread main = Looper.getMainLooper().getThread();
        synchronized (lock) {
            new Handler(Looper.getMainLooper()).post(MethodHandleProxies.asInterfaceInstance(Runnable.class,
                    lookup.bind(row.itemView, "performClick", MethodType.methodType(boolean.class))));
            while (!Arrays.toString(main.getStackTrace()).contains("ServerAdapter")) Thread.sleep(10);
            // The check runs inside the synchronized block while the main thread is still stuck.
            // Leaving the block releases it.
            AnrWatcher.checkForAnr(am);
        }
        assertEquals(1, reports().length);
    }

    @Test
    public void failureDisablesWatcher() {
        // The first check meets the throwing shadow, because states is still null. After it, the
        // u3.a_2 assertion must hold, and a later not-responding state writes no report.
        AnrWatcher.checkForAnr(am);
        assertTrue(u3.a_2.INSTANCE.b(AnrWatcher.class));
        notResponding();
        AnrWatcher.checkForAnr(am);
        assertEquals(0, reports().length);
    }
}
