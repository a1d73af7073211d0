/*
 * Holds activity_servers's root layout, its RecyclerView rlv and its toolbar as final fields set
 * by the constructor. getRoot returns the root, which BaseActivity shows as the content view.
 */
package com.torneno.spring.arcticocean.databinding;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/** The views of activity_servers that ServersActivity uses. */
public final class ServersBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final RecyclerView rlv;
    public final Toolbar toolbar;

    public ServersBinding(ConstraintLayout rootView, RecyclerView rlv, Toolbar toolbar) {
        this.rootView = rootView;
        this.rlv = rlv;
        this.toolbar = toolbar;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
