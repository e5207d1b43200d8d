/*
 * Declares the activity-scoped Dagger component for DetailPlaceActivity, built from AppComponent
 * plus DetailPlaceActivityModule; inject() fills the given activity's injectable members.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.DetailPlaceActivityModule;
import com.lorvivio.havellssmart.ui.activities.DetailPlaceActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class, modules = DetailPlaceActivityModule.class)
public interface DetailPlaceActivityComponent {
    DetailPlaceActivity inject(DetailPlaceActivity activity);
}
