package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.injector.modules.AreasFragmentModule;
import com.lorvivio.havellssmart.ui.fragments.AreasFragment;

import dagger.Component;

/**
 * Fragment-scoped graph depending on AppComponent; the builder needs both the module and an
 * AppComponent.
 */
@FragmentScope
@Component(modules = AreasFragmentModule.class, dependencies = AppComponent.class)
public interface AreasFragmentComponent {
    // Define an injection method that takes an instance of our fragment.
    AreasFragment inject(AreasFragment areasFragment);
}
