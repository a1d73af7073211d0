package com.torneno.spring.arcticocean.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import checks.KotlinUtils;

import lambda.LambdaBase;

import functions.ZeroArgAction;

/**
 * Supplies the activity's ViewModelStore to ViewModelLazy when first read. The null check throws
 * if the activity returns none.
 */
public final class ViewModelStoreProvider extends LambdaBase implements ZeroArgAction {
    public final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        ViewModelStore store = activity.getViewModelStore();
        KotlinUtils.checkValueNotNull(store, "viewModelStore");
        return store;
    }
}
