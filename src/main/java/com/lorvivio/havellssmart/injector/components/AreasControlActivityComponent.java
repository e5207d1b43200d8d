package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.AreasControlActivityModule;
import com.lorvivio.havellssmart.ui.activities.AreasControlActivity;

import dagger.Component;

/**
 * Activity-scoped graph that depends on AppComponent, so an AppComponent instance must be given to
 * its builder.
 */
@ActivityScope
@Component(modules = AreasControlActivityModule.class, dependencies = AppComponent.class)
public interface AreasControlActivityComponent {
    // Define an injection method that takes an instance of our activity.
    AreasControlActivity inject(AreasControlActivity areasControlActivity);
}
