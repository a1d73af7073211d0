/*
 * Server picker shown as a vertical RecyclerView list backed by ServerAdapter. Tapping a server
 * stores it in SelectedServer.selected, sets result code 101 and finishes; MainActivity's onResume
 * redraws its server label from that same static field. The back key first requests an
 * interstitial ad, and the base back handling runs only from the ad's callback.
 */
package com.torneno.spring.arcticocean.activity;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ServerAdapter;

import app.ads.manager.AdManager;

import app.ads.placement.AdPlacement;

import androidx.viewbinding.ViewBinding;

import kotlin.jvm.internal.Intrinsics;

import com.torneno.spring.arcticocean.vpn.data.Server;
import com.oceannningt.vpn.app.sss.R;

import kotlin.Unit;

import com.torneno.spring.arcticocean.databinding.ServersBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import app.lifecycle.SceneTransition;

import app.ads.BackNavListener;
import app.ads.BaseActivity;

import androidx.viewbinding.ViewBindings;

import app.qualalin.SelectedServer;

public final class ServersActivity extends BaseActivity {
    public static final int defaultCode = 0;

    @Override
    public final void initViews() {
        RecyclerView rlv = ((ServersBinding) getBinding()).rlv;
        rlv.setLayoutManager(new LinearLayoutManager(this));
        ServerAdapter adapter = new ServerAdapter(this);

        final class ServerSelectHandler extends Lambda implements Function1 {
            @Override
            public final Object invoke(Object server) {
                // checkNotNullParameter throws if a null server arrives, before the shared
                // selection is touched.
                Intrinsics.checkNotNullParameter((Server) server, "server");
                SelectedServer.selected = (Server) server;
                // The result is set before finish so that the launching activity receives code
                // 101.
                ServersActivity.this.setResult(101);
                ServersActivity.this.finish();
                return Unit.INSTANCE;
            }

            public ServerSelectHandler() {
                super(1);
            }
        }

        // The click handler is attached to the adapter before the adapter is set on the list.
        adapter.onServerClick = new ServerSelectHandler();
        rlv.setAdapter(adapter);
    }

    @Override
    public final ViewBinding inflateBinding() {
        View inflate = getLayoutInflater().inflate(R.layout.activity_servers, null, false);
        // viewId follows each lookup, so the exception names the first missing view; for example,
        // when rlv and title exist but toolbar does not, it names toolbar.
        int viewId = R.id.rlv;
        RecyclerView rlv = (RecyclerView) ViewBindings.findChildViewById(inflate, R.id.rlv);
        if (rlv != null) {
            viewId = R.id.title;
            AppCompatImageView title = (AppCompatImageView) ViewBindings.findChildViewById(inflate, R.id.title);
            if (title != null) {
                viewId = R.id.toolbar;
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(inflate, R.id.toolbar);
                if (toolbar != null) {
                    ServersBinding binding = new ServersBinding((ConstraintLayout) inflate, rlv, toolbar);
                    // Saves the toolbar in the inherited toolbarView field.
                    toolbarView = toolbar;
                    return binding;
                }
            }
        }

        String resourceName = inflate.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void initData() {
    }

    @Override
    public final void initListeners() {
        ((ServersBinding) getBinding()).toolbar.setNavigationOnClickListener(new BackNavListener(this));
    }

    /**
     * The ad is requested first, and the default back handling runs only from its callback, and
     * only when SceneTransition allows leaving. If hasStartedActivities returns false, the back press does
     * nothing.
     */
    @Override
    public final void onBackPressed() {
        final class BackPressAction extends Lambda implements Function0 {
            @Override
            public final Object invoke() {
                if (SceneTransition.INSTANCE.hasStartedActivities()) {
                    ServersActivity.backPressSuper(ServersActivity.this);
                }

                return Unit.INSTANCE;
            }

            public BackPressAction() {
                super(0);
            }
        }

        AdManager.INSTANCE.show(AdPlacement.InterAd, AdPlacement.BackHomeI, this, new BackPressAction());
    }

    /**
     * Static entry point used by BackPressAction; it reaches the base class's handling through
     * superOnBackPressed, because calling onBackPressed on the activity would run this override
     * and request the ad again.
     */
    public static final void backPressSuper(ServersActivity activity) {
        activity.superOnBackPressed();
    }

    // Lets the ad callback run the default back handling.
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
