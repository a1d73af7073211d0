/*
 * Robolectric tests that drive MainActivity's connect button through a connect and disconnect,
 * failed connects, VPN consent, a server change while connected and a lost service binding. launch
 * registers the VpnService stub's binder so the activity's bindService reaches it. The service the
 * activity asks to start is only recorded; connectTo hands that start intent to the stub, which
 * reports Connected through its callbacks. TestState.reset runs before and after each test because
 * the app keeps static state between tests.
 */
package com.torneno.spring.arcticocean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import app.qualalin.ConnectionState;
import app.qualalin.SelectedServer;
import app.qualalin.ServerRepository;
import app.vpn.service.ServiceConnection;
import app.vpn.state.ServiceState;
import app.vpn.viewmodel.MainViewModel;
import com.github.shadowsocks.bg.VpnService;
import com.github.shadowsocks.database.PrivateDatabase;
import com.oceannningt.vpn.app.sss.R;
import com.torneno.spring.arcticocean.activity.*;
import com.torneno.spring.arcticocean.databinding.MainBinding;
import com.torneno.spring.arcticocean.vpn.data.Server;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ConnectFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<VpnService> service;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private MainBinding b;
    private MainViewModel vm;

    @Before
    public void launch() {
        TestState.reset();
        service = Robolectric.buildService(VpnService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnService.class), service.get().onBind(null));
        // A null prepare result means VPN permission is already granted, so a click connects
        // without a consent screen.
        ShadowVpnService.setPrepareResult(null);
        ValueAnimator.setDurationScale(0f);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        b = (MainBinding) main.getBinding();
        vm = main.getVpnViewModel();
        // Runs the work that setup posted, then clears the records of started services and
        // activities so later checks see only what a test triggers.
        idle();
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void reset() {
        TestState.reset();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static void idleFor(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * Polls at most 500 times, about 15 s, idling the main looper between 30 ms sleeps, because
     * connect jobs can finish off the main thread and post back; the last idle runs what the
     * completion posted.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            idle();
            Thread.sleep(30);
        }
        idle();
    }

    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("AdTracker").stream().anyMatch(l -> l.msg.equals(event));
    }

    private void assertBusy() {
        assertEquals(View.VISIBLE, b.ivAnim.getVisibility());
        assertFalse(b.tvVpn.isEnabled() || b.ivVpnIcon.isEnabled() || b.tvConnect.isEnabled());
    }

    private void assertIdleLook(int text) {
        assertEquals(main.getString(text), b.tvConnect.getText().toString());
        assertEquals(View.GONE, b.ivAnim.getVisibility());
        assertTrue(b.tvConnect.isEnabled());
    }

    /** Lets the pending connect start the service, which connects; the host of the stored profile. */
    private String connectTo() throws InterruptedException {
        Intent[] start = new Intent[1];
        await(() -> (start[0] = shadowOf(app).getNextStartedService()) != null);
        long id = app.getSharedPreferences("vpn_profile", Context.MODE_PRIVATE).getLong("profileId", 0L);
        // The stub goes Connecting then Connected within this call, and its callbacks tell the
        // view model.
        service.withIntent(start[0]).startCommand(0, 1);
        idle();
        assertIdleLook(R.string.connected);
        // The result screen opens between 150 and 200 ms after connecting: there is none at 150 ms
        // and one by 200 ms.
        idleFor(150);
        assertNull(shadowOf(app).getNextStartedActivity());
        idleFor(50);
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra(VPNResultActivity.EXTRA_CONNECTED, false));
        return PrivateDatabase.Companion.getProfileDao().get(id).getHost();
    }

    @Test
    public void connectThenDisconnect() throws Exception {
        b.tvConnect.performClick();
        idle();
        assertBusy();
        assertTrue(connectTo().startsWith("127.0.0."));

        b.tvConnect.performClick();
        // The disconnect event is logged on the click itself, before the looper runs.
        assertTrue(logged("dislink_m"));
        idle();
        assertBusy();
        // It is still Disconnecting after 2 s; within the next 100 ms the stub stops itself, which
        // it does only on its close broadcast.
        idleFor(2000);
        assertEquals(ConnectionState.Disconnecting, vm.state);
        idleFor(100);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertIdleLook(R.string.tap_to_connect);
        idleFor(200);
        assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra(VPNResultActivity.EXTRA_CONNECTED, true));
    }

    @Test
    public void failedConnectsEndDisconnected() throws Exception {
        // A host under .invalid never resolves, so the connect job fails without starting the
        // service.
        SelectedServer.selected = new Server("Nowhere", "nonexistent.invalid", 1, R.drawable.ic_server);
        b.tvConnect.performClick();
        await(() -> vm.connectJob.isCompleted());
        assertEquals(main.getString(R.string.connect_failed), ShadowToast.getTextOfLatestToast());
        assertIdleLook(R.string.tap_to_connect);
        assertTrue(logged("ad_request_DisconnectI"));
        assertNull(shadowOf(app).getNextStartedService());
        SelectedServer.selected = new Server("Zero", "127.0.0.1", 0, R.drawable.ic_server);
        b.tvConnect.performClick();
        await(() -> vm.connectJob.isCompleted());
        assertEquals(2, ShadowToast.shownToastCount());

        // With no active network the click fails after a plain idle, with no job to await, and the
        // state becomes NoNetwork.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        b.tvConnect.performClick();
        idle();
        assertEquals(main.getString(R.string.no_network_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(ConnectionState.NoNetwork, vm.state);
    }

    @Test
    public void disconnectCancelsPendingConnect() throws Exception {
        b.tvConnect.performClick();
        // Reporting Connected straight to the view model turns the next click into a disconnect
        // while the first connect job is still pending; that job must end without the service
        // being started.
        vm.onServiceStateChanged(ServiceState.Connected);
        idle();
        b.tvConnect.performClick();
        await(() -> vm.connectJob.isCompleted());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void consentConnectsAndLeavingCancels() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent("test.VPN_CONSENT"));
        ShadowActivity shadow = shadowOf(main);
        b.tvConnect.performClick();
        // While consent is pending no connect job exists; it starts once the consent activity
        // returns RESULT_OK.
        assertNull(vm.connectJob);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        main.onBackPressed();
        assertFalse(shadow.isTaskMovedToBack());

        // Stopping the activity cancels the connect job, leaves the state DisConnected and starts
        // no service; after that, back moves the task to the back.
        controller.pause().stop();
        assertTrue(vm.connectJob.isCancelled());
        await(() -> vm.connectJob.isCompleted());
        assertEquals(ConnectionState.DisConnected, vm.state);
        assertNull(shadowOf(app).getNextStartedService());
        main.onBackPressed();
        assertTrue(shadow.isTaskMovedToBack());
    }

    @Test
    public void pickWhileConnectedReconnects() throws Exception {
        b.tvConnect.performClick();
        connectTo();
        // Opens the server picker; the result code 101 delivered below, as the picker sets on a
        // pick, makes the app reconnect to the new server.
        b.tvVpn.performClick();
        controller.pause().stop();
        SelectedServer.selected = ServerRepository.INSTANCE.getServerData().getServers().get(1);
        controller.restart();
        shadowOf(main).receiveResult(new Intent(main, ServersActivity.class), 101, null);
        controller.resume();
        assertFalse(logged("dislink_m"));
        // Drops the picker launch so the next check sees only activities opened by the reconnect.
        shadowOf(app).clearNextStartedActivities();
        // Within 300 ms the old tunnel is down and no result screen has opened; connectTo then
        // reaches the second server, 127.0.0.2.
        idleFor(300);
        assertEquals(ConnectionState.DisConnected, vm.state);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("127.0.0.2", connectTo());
    }

    @Test
    public void lostServiceIsBoundAgain() {
        ServiceConnection conn = vm.getServiceConnection();
        // Robolectric would otherwise call onServiceDisconnected on unbind and clear the reference
        // itself; with this off, only onServiceLost can clear it.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        vm.onServiceLost();
        assertNull(conn.getService());
        idle();
        assertNotNull(conn.getService());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }
}
