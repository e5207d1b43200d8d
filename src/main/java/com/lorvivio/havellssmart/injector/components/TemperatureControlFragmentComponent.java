/*
 * Declares a fragment-scoped Dagger component that fills a TemperatureControlFragment's injected
 * members from TemperatureControlFragmentModule and AppComponent's exposed bindings, returning the
 * same fragment instance.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.injector.modules.TemperatureControlFragmentModule;
import com.lorvivio.havellssmart.ui.fragments.TemperatureControlFragment;

import dagger.Component;

@FragmentScope
@Component(dependencies = {AppComponent.class}, modules = {TemperatureControlFragmentModule.class})
public interface TemperatureControlFragmentComponent {
    TemperatureControlFragment inject(TemperatureControlFragment temperatureControlFragment);
}
