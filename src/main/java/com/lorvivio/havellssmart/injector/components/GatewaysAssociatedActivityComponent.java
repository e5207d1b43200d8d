/*
 * Declares the activity-scoped Dagger component for GatewaysAssociatedActivity, built from
 * AppComponent plus GatewaysAssociatedActivityModule; inject() fills the given activity's
 * injectable members.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.GatewaysAssociatedActivityModule;
import com.lorvivio.havellssmart.ui.activities.GatewaysAssociatedActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class, modules = GatewaysAssociatedActivityModule.class)
public interface GatewaysAssociatedActivityComponent {
    GatewaysAssociatedActivity inject(GatewaysAssociatedActivity activity);
}
