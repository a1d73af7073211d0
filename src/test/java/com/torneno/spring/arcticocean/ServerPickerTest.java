/*
 * Robolectric tests for the server picker. Picking a row returns result code 101, and once resumed
 * the main screen shows that server's name. The picker's toolbar button leaves only while some
 * activity is counted as started.
 */
package com.torneno.spring.arcticocean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;

import app.lifecycle.SceneTransition;
import com.oceannningt.vpn.app.sss.R;
import com.torneno.spring.arcticocean.activity.*;
import com.torneno.spring.arcticocean.databinding.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServerPickerTest {
    @Before
    @After
    public void reset() {
        TestState.reset();
    }

    @Test
    public void pickedServerShowsOnMainScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Runs the work setup posted before the click.
        shadowOf(Looper.getMainLooper()).idle();
        ((MainBinding) main.getBinding()).tvVpn.performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ServersActivity.class.getName(), intent.getComponent().getClassName());
        ServersActivity servers = Robolectric.buildActivity(ServersActivity.class, intent).setup().get();
        RecyclerView list = ((ServersBinding) servers.getBinding()).rlv;
        // Laying the list out makes RecyclerView bind its rows, so its children can be read.
        list.layout(0, 0, 480, 800);
        String[] names = {"Auto", "Local A", "Local B"};
        // In tests the repository offers these three servers, each with an icon.
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable());
        }

        // Picks Local B; the picker sets result 101 and finishes.
        list.getChildAt(2).performClick();
        assertEquals(101, shadowOf(servers).getResultCode());
        assertTrue(servers.isFinishing());
        // The result is handed back by hand, and the label updates on resume.
        shadowOf(main).receiveResult(intent, 101, null);
        controller.pause().resume();
        assertEquals("Local B", ((MainBinding) main.getBinding()).tvVpn.getText().toString());
    }

    @Test
    public void backLeavesOnlyWhileActivitiesAreStarted() {
        ServersActivity servers = Robolectric.buildActivity(ServersActivity.class).setup().get();
        View nav = ((ServersBinding) servers.getBinding()).toolbar.getChildAt(0);
        // With no activity counted as started, the click keeps the screen open.
        SceneTransition.startedActivityCount = 0;
        nav.performClick();
        assertFalse(servers.isFinishing());
        SceneTransition.startedActivityCount = 1;
        nav.performClick();
        assertTrue(servers.isFinishing());
        // Both clicks log the BackHomeI ad request, whether or not the screen finishes.
        assertEquals(2, ShadowLog.getLogsForTag("AdTracker").stream()
                .filter(l -> l.msg.equals("ad_request_BackHomeI")).count());
    }
}
