/*
 * Holds the views of the VPN result screen, each looked up once so callers can reach it as a
 * field. inflate builds the view tree without a parent, the private constructor finds each child
 * by id, and getRoot returns the tree to be shown.
 */
package com.torneno.spring.arcticocean.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.oceannningt.vpn.app.sss.R;

/** The views of activity_vpn_result. */
public final class VPNResultActivityBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final FrameLayout flAd;
    public final AppCompatImageView ivState;
    public final AppCompatTextView tvState;
    public final AppCompatTextView tvServer;
    public final Toolbar toolbar;

    private VPNResultActivityBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null when the layout has no view with that id, so any of these
        // fields can be null if the layout changes.
        flAd = rootView.findViewById(R.id.fl_ad);
        ivState = rootView.findViewById(R.id.iv_state);
        tvState = rootView.findViewById(R.id.tv_state);
        tvServer = rootView.findViewById(R.id.tv_server);
        toolbar = rootView.findViewById(R.id.toolbar);
    }

    public static VPNResultActivityBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root's XML layout params are not resolved
        // against a parent. The cast fails if the layout's root is not a ConstraintLayout.
        return new VPNResultActivityBinding((ConstraintLayout) inflater.inflate(R.layout.activity_vpn_result, null, false));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
