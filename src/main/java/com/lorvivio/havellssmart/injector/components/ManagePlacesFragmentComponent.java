/*
 * Declares a fragment-scoped Dagger component that injects a ManagePlacesFragment using bindings
 * from ManagePlacesFragmentModule and those AppComponent exposes; inject returns the same fragment
 * passed in.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.injector.modules.ManagePlacesFragmentModule;
import com.lorvivio.havellssmart.ui.fragments.ManagePlacesFragment;

import dagger.Component;

@FragmentScope
@Component(dependencies = {AppComponent.class}, modules = {ManagePlacesFragmentModule.class})
public interface ManagePlacesFragmentComponent {
    ManagePlacesFragment inject(ManagePlacesFragment managePlacesFragmentm);
}
