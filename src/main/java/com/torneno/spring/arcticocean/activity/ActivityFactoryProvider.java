/*
 * Kotlin zero-argument function that ViewModelLazy calls to obtain the activity's default
 * ViewModel factory; MainActivity passes it together with ViewModelStoreProvider, so MainViewModel
 * is created only when first needed.
 */
package com.torneno.spring.arcticocean.activity;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ActivityFactoryProvider extends Lambda implements Function0 {
    public final ComponentActivity activity;

    public ActivityFactoryProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        return activity.getDefaultViewModelProviderFactory();
    }
}
