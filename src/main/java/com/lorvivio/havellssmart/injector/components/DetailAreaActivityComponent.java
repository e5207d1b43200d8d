/*
 * Declares the activity-scoped Dagger component for DetailAreaActivity, built from AppComponent
 * plus DetailAreaActivityModule; inject() fills the given activity's injectable members.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.DetailAreaActivityModule;
import com.lorvivio.havellssmart.ui.activities.DetailAreaActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class, modules = DetailAreaActivityModule.class)
public interface DetailAreaActivityComponent {
    DetailAreaActivity inject(DetailAreaActivity activity);
}
