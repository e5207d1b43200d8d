/*
 * Declares an activity-scoped Dagger component that combines the bindings AppComponent exposes
 * with HomeNavigationModule to fill a HomeNavigationActivity's injected members, returning that
 * same activity.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.HomeNavigationModule;
import com.lorvivio.havellssmart.ui.activities.HomeNavigationActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = {AppComponent.class}, modules = {HomeNavigationModule.class})
public interface HomeNavigationComponent {
    HomeNavigationActivity inject(HomeNavigationActivity homeNavigationActvity);
}
