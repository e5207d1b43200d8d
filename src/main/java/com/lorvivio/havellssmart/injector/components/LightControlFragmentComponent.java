/*
 * Declares a fragment-scoped Dagger component that combines AppComponent's exposed bindings with
 * LightControlFragmentModule; its inject method fills a LightControlFragment's injected fields and
 * returns that same instance.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.injector.modules.LightControlFragmentModule;
import com.lorvivio.havellssmart.ui.fragments.LightControlFragment;

import dagger.Component;

@FragmentScope
@Component(dependencies = {AppComponent.class}, modules = {LightControlFragmentModule.class})
public interface LightControlFragmentComponent {
    LightControlFragment inject(LightControlFragment lightControlFragment);
}
