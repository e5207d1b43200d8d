/*
 * Declares the activity-scoped Dagger component for DeveloperActivity, built from AppComponent
 * plus DeveloperActivityModule; inject() fills the given activity's injectable members.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.DeveloperActivityModule;
import com.lorvivio.havellssmart.ui.activities.DeveloperActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class, modules = DeveloperActivityModule.class)
public interface DeveloperActivityComponent {
    DeveloperActivity inject(DeveloperActivity activity);
}
