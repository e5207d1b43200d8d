/*
 * Declares the activity-scoped Dagger component for GatewaySelectionActivity, built from
 * AppComponent plus GatewaySelectionActivityModule; inject() fills the given activity's injectable
 * members.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.GatewaySelectionActivityModule;
import com.lorvivio.havellssmart.ui.activities.GatewaySelectionActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class, modules = GatewaySelectionActivityModule.class)
public interface GatewaySelectionActivityComponent {
    GatewaySelectionActivity inject(GatewaySelectionActivity activity);
}
