package com.torneno.spring.arcticocean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.ProcessErrorStateInfo;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import app.anr.AnrWatcher;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Not-responding states of this app are saved once per main-thread stack. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnrWatcherTest.ShadowErrorStates.class)
public class AnrWatcherTest {
    /** Error states for the test's own ActivityManager only; the app's watcher sees none. */
    @Implements(ActivityManager.class)
    public static class ShadowErrorStates extends ShadowActivityManager {
        static volatile ActivityManager target;
        static volatile List<ProcessErrorStateInfo> states;
        @RealObject ActivityManager real;

        @Implementation
        protected List<ProcessErrorStateInfo> getProcessesInErrorState() {
            if (real != target) return null;
            if (states == null) throw new IllegalStateException("service died");
            return states;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityManager am;

    @Before
    public void setUp() {
        TestState.reset();
        am = ReflectionHelpers.callConstructor(ActivityManager.class,
                ClassParameter.from(Context.class, app), ClassParameter.from(Handler.class, new Handler(Looper.getMainLooper())));
        ShadowErrorStates.target = am;
    }

    @After
    public void tearDown() {
        ShadowErrorStates.target = null;
        ShadowErrorStates.states = null;
        TestState.reset();
    }

    private static ProcessErrorStateInfo state(int condition, int uid) {
        ProcessErrorStateInfo info = new ProcessErrorStateInfo();
        info.condition = condition;
        info.uid = uid;
        info.shortMsg = "Input dispatching timed out";
        return info;
    }

    private File[] reports() {
        File[] files = new File(app.getFilesDir(), "anr_reports").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void notRespondingSavesOneReportPerStack() throws Exception {
        ShadowErrorStates.states = Collections.singletonList(state(ProcessErrorStateInfo.NOT_RESPONDING, Process.myUid()));
        for (int i = 0; i < 2; i++) AnrWatcher.checkForAnr(am);

        File[] files = reports();
        assertEquals(1, files.length);
        JSONObject report = new JSONObject(new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
        assertEquals("Input dispatching timed out", report.getString("cause"));
        JSONArray stack = new JSONArray(report.getString("stack"));
        assertTrue(stack.toString().contains("app.anr.AnrWatcher.checkForAnr"));
    }

    @Test
    public void crashesAndOtherUidsAreSkipped() {
        ShadowErrorStates.states = Arrays.asList(state(ProcessErrorStateInfo.CRASHED, Process.myUid()),
                state(ProcessErrorStateInfo.NOT_RESPONDING, Process.myUid() + 1));
        AnrWatcher.checkForAnr(am);
        assertEquals(0, reports().length);
        assertEquals("", AnrWatcher.INSTANCE.getLastStack());
    }

    /** The main looper runs on its own idle thread, so its stack holds no app code. */
    @Test
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    public void mainThreadWithoutAppCodeIsSkipped() {
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(Thread.currentThread(), Looper.getMainLooper().getThread());
        ShadowErrorStates.states = Collections.singletonList(state(ProcessErrorStateInfo.NOT_RESPONDING, Process.myUid()));
        AnrWatcher.checkForAnr(am);
        assertEquals(0, reports().length);
    }

    @Test
    public void failureDisablesWatcher() {
        AnrWatcher.checkForAnr(am);
        assertTrue(u3.a_2.INSTANCE.b(AnrWatcher.class));

        ShadowErrorStates.states = Collections.singletonList(state(ProcessErrorStateInfo.NOT_RESPONDING, Process.myUid()));
        AnrWatcher.checkForAnr(am);
        assertEquals(0, reports().length);
    }
}
