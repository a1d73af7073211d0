/*
 * Home screen that drives a VPN connection through MainViewModel and shows its ConnectionState as
 * a connect button, a status icon, a rotating spinner and a server label. initData binds the
 * service and observes stateLiveData, and each state change redraws the views through
 * showConnected, showDisconnected or an in-progress branch that locks the controls and starts the
 * spinner. Taps are handed to separate listener classes, and toggleConnection chooses between
 * exiting, asking for VPN permission, connecting and disconnecting. onStop cancels a connect or
 * disconnect job that is still running and rolls the state back. onResume redraws from the current
 * state and, except right after the permission dialog, starts the home ad flow.
 */
package com.torneno.spring.arcticocean.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.VpnService;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelLazy;

import app.ads.manager.AdManager;

import app.ads.placement.AdPlacement;

import androidx.viewbinding.ViewBinding;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.jvm.internal.Intrinsics;

import com.torneno.spring.arcticocean.applife.App;
import com.oceannningt.vpn.app.sss.R;

import kotlin.Unit;

import config.PrefsState;



import kotlinx.coroutines.Job;

import com.torneno.spring.arcticocean.databinding.MainBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Lambda;

import app.lifecycle.ExitAppCoroutine;
import app.lifecycle.GlobalClassKt;

import app.tracking.AdTracker;

import app.ads.BaseActivity;
import app.ads.ConnectClickListener;
import app.ads.HomeAdCoroutine;
import app.ads.ServerPickCallback;
import app.ads.ServerListClickListener;
import app.ads.StateObserver;
import app.ads.ToggleClickListener;
import app.ads.VpnPermissionCallback;

import androidx.viewbinding.ViewBindings;

import app.vpn.viewmodel.MainViewModel;

import app.qualalin.ConnectionState;
import app.qualalin.SelectedServer;

public final class MainActivity extends BaseActivity {
    public static final int defaultCode = 0;
    /**
     * Created on the first getValue(): ViewModelStoreProvider supplies the store and
     * ActivityFactoryProvider the factory, and later calls return the same MainViewModel held in
     * that store.
     */
    public final ViewModelLazy viewModel;
    /**
     * Both launchers are registered while the activity is being constructed, before it is started,
     * as the Activity Result API requires; registering after the activity has started would throw.
     */
    public final ActivityResultLauncher vpnPermissionLauncher;
    /**
     * Set just before the VPN permission dialog is launched and cleared at the end of the next
     * onResume, so that resume skips the home ad flow.
     */
    public boolean awaitingVpnPermission;
    /**
     * Its results go to ServerPickCallback; ServersActivity stores the picked server and returns
     * result code 101.
     */
    public final ActivityResultLauncher serverListLauncher;
    /**
     * Null until the first startRotation; after that it holds the latest animator, which may
     * already have been cancelled.
     */
    public ObjectAnimator rotationAnimator;

    public MainActivity() {
      super();
      viewModel = new ViewModelLazy<>(JvmClassMappingKt.getKotlinClass(MainViewModel.class), new ViewModelStoreProvider(this), new ActivityFactoryProvider(this));
      vpnPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new VpnPermissionCallback(this));
      serverListLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ServerPickCallback(this));
    }

    @Override
    public final void initViews() {
    }

    @Override
    public final void onBackPressed() {
        // Back is ignored while a connect or disconnect is in progress; otherwise the whole task
        // moves to the background instead of finishing, so this activity and its view model stay
        // alive.
        ConnectionState state = getVpnViewModel().state;
        if (state != ConnectionState.Connecting && state != ConnectionState.Disconnecting) {
            moveTaskToBack(true);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public final void onResume() {
        // After super.onResume, the server label is redrawn from SelectedServer.selected, with the
        // server icon on the left and an arrow on the right, because a pick in ServersActivity
        // changes that field while this screen is hidden.
        super.onResume();
        ((MainBinding) getBinding()).tvVpn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(SelectedServer.selected.getIcon(), getTheme()), null, getResources().getDrawable(R.drawable.ic_next, getTheme()), null);
        ((MainBinding) getBinding()).tvVpn.setText(SelectedServer.selected.getName());
        // Controls are unlocked and only two looks are possible here: Connected, or the
        // disconnected look for any other state, including one still in progress.
        setControlsEnabled(true);
        if (getVpnViewModel().state == ConnectionState.Connected) {
            showConnected();
        } else {
            showDisconnected();
        }

        // Coming back from the VPN permission dialog also triggers onResume; the flag keeps that
        // resume from logging h_1 and starting the home ad flow again.
        if (!awaitingVpnPermission) {
            final class ConnectFlowAction extends Lambda implements Function0 {
                @Override
                public final Object invoke() {
                    AdTracker.logEvent("h_1", null);
                    // The coroutine runs in the activity's lifecycle scope, so it is cancelled
                    // when the activity is destroyed.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(MainActivity.this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HomeAdCoroutine(MainActivity.this));
                    return Unit.INSTANCE;
                }

                public ConnectFlowAction() {
                    super(0);
                }
            }
            GlobalClassKt.launchIfResumed(this, new ConnectFlowAction());
        }

        // Cleared on every resume, so only the first resume after the dialog is skipped.
        awaitingVpnPermission = false;
    }

    @Override
    public final void onStop() {
        super.onStop();
        MainViewModel vpnViewModel = getVpnViewModel();
        // A connect whose job is still active when the screen stops is cancelled, and the state is
        // written back to DisConnected directly on the field.
        Job connectJob = vpnViewModel.connectJob;
        if (connectJob != null && connectJob.isActive()) {
            connectJob.cancel(null);
            vpnViewModel.state = ConnectionState.DisConnected;
        }

        // An unfinished disconnect is handled the same way and restored to Connected; if both jobs
        // were active, Connected remains because this check runs second.
        Job disconnectJob = vpnViewModel.disconnectJob;
        if (disconnectJob != null && disconnectJob.isActive()) {
            disconnectJob.cancel(null);
            vpnViewModel.state = ConnectionState.Connected;
        }
    }

    @Override
    public final ViewBinding inflateBinding() {
        // Inflated without a parent; the ConstraintLayout root becomes the root of the binding.
        View inflate = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // viewId always holds the ID being looked up, so the exception at the end names the first
        // missing view; for example, with fl_ad present but iv_anim absent, the message names
        // iv_anim.
        int viewId = R.id.fl_ad;
        FrameLayout flAd = (FrameLayout) ViewBindings.findChildViewById(inflate, R.id.fl_ad);
        if (flAd != null) {
            viewId = R.id.iv_anim;
            AppCompatImageView ivAnim = (AppCompatImageView) ViewBindings.findChildViewById(inflate, R.id.iv_anim);
            if (ivAnim != null) {
                viewId = R.id.iv_vpn_icon;
                AppCompatImageView ivVpnIcon = (AppCompatImageView) ViewBindings.findChildViewById(inflate, R.id.iv_vpn_icon);
                if (ivVpnIcon != null) {
                    viewId = R.id.title;
                    AppCompatImageView title = (AppCompatImageView) ViewBindings.findChildViewById(inflate, R.id.title);
                    if (title != null) {
                        viewId = R.id.toolbar;
                        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(inflate, R.id.toolbar);
                        if (toolbar != null) {
                            viewId = R.id.tv_connect;
                            AppCompatTextView tvConnect = (AppCompatTextView) ViewBindings.findChildViewById(inflate, R.id.tv_connect);
                            if (tvConnect != null) {
                                viewId = R.id.tv_vpn;
                                AppCompatTextView tvVpn = (AppCompatTextView) ViewBindings.findChildViewById(inflate, R.id.tv_vpn);
                                if (tvVpn != null) {
                                    MainBinding binding = new MainBinding(
                                            (ConstraintLayout) inflate,
                                            flAd,
                                            ivAnim,
                                            ivVpnIcon,
                                            toolbar,
                                            tvConnect,
                                            tvVpn
                                    );
                                    // Saves the toolbar in the inherited toolbarView field before
                                    // the binding is returned.
                                    toolbarView = toolbar;
                                    return binding;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when one of the lookups above returned null.
        String resourceName = inflate.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void initData() {
        // The service is bound before the state observer is attached.
        getVpnViewModel().bindService();
        LiveData<ConnectionState> stateData = getVpnViewModel().stateLiveData;

        final class StateChangeHandler extends Lambda implements Function1 {
            @Override
            public final Object invoke(Object stateObj) {
                ConnectionState state = (ConnectionState) stateObj;
                // A null state does nothing.
                if (state == null) {
                    return Unit.INSTANCE;
                }
                switch (state) {
                    // NoNetwork shows a toast through the application context and the disconnected
                    // look, but leaves the controls' enabled state as it was.
                    case NoNetwork:
                        String string = getString(R.string.no_network_tip);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.no_network_tip)");
                        Toast.makeText(App.instance, string, Toast.LENGTH_SHORT).show();
                        showDisconnected();
                        break;
                    // In the two in-progress branches the controls are locked, the button text is
                    // cleared, and the spinner is shown and restarted.
                    case Connecting:
                        // While connecting, the icon keeps the disconnected drawable; the
                        // Disconnecting branch below keeps the connected one, so the icon shows
                        // the state being left.
                        setControlsEnabled(false);
                        ((MainBinding) getBinding()).ivVpnIcon.setImageResource(R.drawable.ic_disconnected);
                        ((MainBinding) getBinding()).tvConnect.setText(null);
                        ((MainBinding) getBinding()).tvConnect.setBackgroundResource(R.drawable.shape_disconnected);
                        AppCompatImageView ivAnim = ((MainBinding) getBinding()).ivAnim;
                        Intrinsics.checkNotNullExpressionValue(ivAnim, "binding.ivAnim");
                        ivAnim.setVisibility(View.VISIBLE);
                        startRotation();
                        break;
                    case Connected:
                        setControlsEnabled(true);
                        showConnected();
                        GlobalClassKt.launchIfResumed(MainActivity.this, new ConnectResultAction(MainActivity.this));
                        break;
                    case Disconnecting:
                        setControlsEnabled(false);
                        ((MainBinding) getBinding()).ivVpnIcon.setImageResource(R.drawable.ic_connected);
                        ((MainBinding) getBinding()).tvConnect.setText(null);
                        ((MainBinding) getBinding()).tvConnect.setBackgroundResource(R.drawable.shape_connected);
                        ivAnim = ((MainBinding) getBinding()).ivAnim;
                        Intrinsics.checkNotNullExpressionValue(ivAnim, "binding.ivAnim");
                        ivAnim.setVisibility(View.VISIBLE);
                        startRotation();
                        break;
                    // Both failures show the same toast, reset the UI to disconnected,
                    // then request an interstitial with no completion callback.
                    case ConnectFailed:
                    case PingFailed:
                        String string2 = getString(R.string.connect_failed);
                        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.connect_failed)");
                        Toast.makeText(App.instance, string2, Toast.LENGTH_SHORT).show();
                        setControlsEnabled(true);
                        showDisconnected();
                        AdManager.INSTANCE.show(AdPlacement.InterAd, AdPlacement.DisconnectI, MainActivity.this, null);
                        break;
                    case DisConnected:
                        setControlsEnabled(true);
                        showDisconnected();
                        GlobalClassKt.launchIfResumed(MainActivity.this, new DisconnectResultAction(MainActivity.this));
                        break;
                    // Any other ConnectionState value leaves the views unchanged.
                    default:
                        break;
                }
                return Unit.INSTANCE;
            }

            public StateChangeHandler() {
                super(1);
            }
        }

        // With this activity as owner, LiveData delivers updates only while it is at least started
        // and removes the observer on destroy; the handler is wrapped in StateObserver.
        stateData.observe(this, new StateObserver(new StateChangeHandler()));
    }

    @Override
    public final void initListeners() {
        ((MainBinding) getBinding()).ivVpnIcon.setOnClickListener(new ConnectClickListener(this));
        ((MainBinding) getBinding()).tvConnect.setOnClickListener(new ToggleClickListener(this));
        ((MainBinding) getBinding()).tvVpn.setOnClickListener(new ServerListClickListener(this));
    }

    /**
     * Casts the lazily created view model; the first call anywhere creates it.
     */
    public final MainViewModel getVpnViewModel() {
        return (MainViewModel) viewModel.getValue();
    }

    /**
     * Locks or unlocks all three tap targets together; the in-progress branches lock them so that
     * disabled views ignore taps until the transition settles.
     */
    public final void setControlsEnabled(boolean enabled) {
        ((MainBinding) getBinding()).tvVpn.setEnabled(enabled);
        ((MainBinding) getBinding()).ivVpnIcon.setEnabled(enabled);
        ((MainBinding) getBinding()).tvConnect.setEnabled(enabled);
    }

    /**
     * Settled connected look. The spinner is hidden and its animator cancelled; the
     * field keeps the cancelled animator until startRotation replaces it.
     */
    public final void showConnected() {
        ((MainBinding) getBinding()).ivVpnIcon.setImageResource(R.drawable.ic_connected);
        ((MainBinding) getBinding()).tvConnect.setText(getString(R.string.connected));
        ((MainBinding) getBinding()).tvConnect.setBackgroundResource(R.drawable.shape_connected);
        AppCompatImageView ivAnim = ((MainBinding) getBinding()).ivAnim;
        Intrinsics.checkNotNullExpressionValue(ivAnim, "binding.ivAnim");
        ivAnim.setVisibility(View.GONE);
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    /**
     * Settled disconnected look, the mirror of showConnected: disconnected icon and background,
     * the tap_to_connect text, spinner hidden and its animator cancelled.
     */
    public final void showDisconnected() {
        ((MainBinding) getBinding()).ivVpnIcon.setImageResource(R.drawable.ic_disconnected);
        ((MainBinding) getBinding()).tvConnect.setText(getString(R.string.tap_to_connect));
        ((MainBinding) getBinding()).tvConnect.setBackgroundResource(R.drawable.shape_disconnected);
        AppCompatImageView ivAnim = ((MainBinding) getBinding()).ivAnim;
        Intrinsics.checkNotNullExpressionValue(ivAnim, "binding.ivAnim");
        ivAnim.setVisibility(View.GONE);
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    /**
     * Every state other than Connected takes the connect path. fromUser only affects disconnect,
     * where it is logged and passed to disConnectVpn as its reconnect flag.
     */
    public final void toggleConnection(boolean fromUser) {
        if (getVpnViewModel().state != ConnectionState.Connected) {
            // When PrefsState.restricted is set, no connection is attempted; ExitAppCoroutine runs
            // on a new MainScope, which is not tied to this activity's lifecycle.
            if (PrefsState.restricted) {
                BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExitAppCoroutine());
            } else {

                // VpnService.prepare returns an Intent when the user has not yet granted VPN
                // consent and null when consent is already in place, in which case connectVpn runs
                // at once.
                Intent intent = VpnService.prepare(MainActivity.this);
                if (intent != null) {
                    // The flag is set before launching, so the onResume that follows the dialog
                    // skips the home ad flow; the dialog's result goes to VpnPermissionCallback.
                    awaitingVpnPermission = true;
                    AdTracker.logEvent("pm_m", null);
                    vpnPermissionLauncher.launch(intent);
                } else {
                    getVpnViewModel().connectVpn();
                }
            }
        } else {
            MainViewModel vpnViewModel = getVpnViewModel();
            if (!fromUser) {
                AdTracker.logEvent("dislink_m", null);
            }
            MainViewModel.disconnectFromUser = fromUser;
            // disConnectVpn stores its job so onStop can cancel an unfinished disconnect.
            vpnViewModel.disConnectVpn(fromUser);
        }
    }

    /**
     * The new animator is built before the old one is cancelled and replaced, so only one rotation
     * started here runs on ivAnim; entering Connecting or Disconnecting again restarts the spin
     * from 0.
     */
    public final ObjectAnimator startRotation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(((MainBinding) getBinding()).ivAnim, "rotation", new float[]{0.0F, 360.0F});
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }

        rotationAnimator = animator;
        animator.setInterpolator(new LinearInterpolator());
        // One full 360-degree turn every 666 ms; with the linear interpolator that is a steady
        // speed of about 540 degrees per second.
        animator.setDuration(666L);
        // Each turn starts again at 0 degrees.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
        // Returned to the caller; the calls in this class ignore the return value.
        return animator;
    }
}
