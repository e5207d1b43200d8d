/*
 * Declares an activity-scoped Dagger component that injects a PreferenceActivity using
 * PreferenceActivityModule plus the bindings AppComponent exposes, returning the same activity
 * instance.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.PreferenceActivityModule;
import com.lorvivio.havellssmart.ui.activities.PreferenceActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = {AppComponent.class}, modules = {PreferenceActivityModule.class})
public interface PreferenceActivityComponent {
    PreferenceActivity inject(PreferenceActivity preferenceActivity);
}
