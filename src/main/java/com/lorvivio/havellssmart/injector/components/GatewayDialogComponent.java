/*
 * Declares an activity-scoped Dagger component for GatewayDialog, built from AppComponent plus
 * GatewayDialogModule; inject() fills the dialog's injectable members.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.GatewayDialogModule;
import com.lorvivio.havellssmart.ui.activities.GatewayDialog;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class, modules = GatewayDialogModule.class)
public interface GatewayDialogComponent {
    GatewayDialog inject(GatewayDialog dialog);
}
