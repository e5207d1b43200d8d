/*
 * Adapts AreasFragmentModule to Dagger's Factory type: get returns the fragment the module stores,
 * and create builds a factory around a given module.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.ui.fragments.AreasFragment;

import dagger.internal.Factory;

public final class AreasFragmentModule_ProvideAreasFragmentFactory implements Factory<AreasFragment> {
  private final AreasFragmentModule module;

  public AreasFragmentModule_ProvideAreasFragmentFactory(AreasFragmentModule module) {
    this.module = module;
  }

  @Override
  public AreasFragment get() {  
    AreasFragment provided = module.provideAreasFragment();
    // A module constructed with a null fragment causes a NullPointerException here on every get
    // call.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AreasFragment> create(AreasFragmentModule module) {  
    return new AreasFragmentModule_ProvideAreasFragmentFactory(module);
  }
}
