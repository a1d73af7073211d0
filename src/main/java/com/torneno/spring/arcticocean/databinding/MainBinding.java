/*
 * Holds the views of activity_main as final fields, each filled by the constructor from the
 * argument of the same name. getRoot returns the ConstraintLayout that BaseActivity passes to
 * setContentView as binding.root.
 */
package com.torneno.spring.arcticocean.databinding;

import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** The views of activity_main that MainActivity uses. */
public final class MainBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final FrameLayout flAd;
    public final AppCompatImageView ivAnim;
    public final AppCompatImageView ivVpnIcon;
    public final Toolbar toolbar;
    public final AppCompatTextView tvConnect;
    public final AppCompatTextView tvVpn;

    /**
     * No argument is checked here; a null passed in is stored as it is.
     */
    public MainBinding(ConstraintLayout rootView, FrameLayout flAd, AppCompatImageView ivAnim, AppCompatImageView ivVpnIcon,
                       Toolbar toolbar, AppCompatTextView tvConnect, AppCompatTextView tvVpn) {
        this.rootView = rootView;
        this.flAd = flAd;
        this.ivAnim = ivAnim;
        this.ivVpnIcon = ivVpnIcon;
        this.toolbar = toolbar;
        this.tvConnect = tvConnect;
        this.tvVpn = tvVpn;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
