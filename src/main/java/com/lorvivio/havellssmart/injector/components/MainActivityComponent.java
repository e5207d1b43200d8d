/*
 * Declares an activity-scoped Dagger component that draws on AppComponent and MainActivityModule
 * to inject a MainActivity, returning the instance it was given.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.MainActivityModule;
import com.lorvivio.havellssmart.ui.activities.MainActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = {AppComponent.class}, modules = {MainActivityModule.class})
public interface MainActivityComponent {
    MainActivity inject(MainActivity mainActivity);
}
