package com.torneno.spring.arcticocean.activity;

import androidx.activity.ComponentActivity;

import functions.ZeroArgAction;

import lambda.LambdaBase;

/**
 * Supplies the activity's default ViewModel factory to ViewModelLazy only when first asked.
 */
public final class ActivityFactoryProvider extends LambdaBase implements ZeroArgAction {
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
