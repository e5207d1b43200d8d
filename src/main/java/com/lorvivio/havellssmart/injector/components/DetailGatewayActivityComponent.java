/*
 * Declares the activity-scoped Dagger component for DetailGatewayActivity, built from AppComponent
 * plus DetailGatewayActivityModule; inject() fills the given activity's injectable members.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.DetailGatewayActivityModule;
import com.lorvivio.havellssmart.ui.activities.DetailGatewayActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class, modules = DetailGatewayActivityModule.class)
public interface DetailGatewayActivityComponent {
    DetailGatewayActivity inject(DetailGatewayActivity activity);
}
