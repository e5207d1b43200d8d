/*
 * Declares a fragment-scoped Dagger component that fills a NavigationDrawerFragment's injected
 * members from NavigationDrawerFragmentModule and AppComponent's exposed bindings; an AppComponent
 * instance must be supplied when building it.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.injector.modules.NavigationDrawerFragmentModule;
import com.lorvivio.havellssmart.ui.fragments.NavigationDrawerFragment;

import dagger.Component;

@FragmentScope
@Component(dependencies = {AppComponent.class}, modules = {NavigationDrawerFragmentModule.class})
public interface NavigationDrawerFragmentComponent {
    NavigationDrawerFragment inject(NavigationDrawerFragment navigationDrawerFragment);
}
