/*
 * Wraps AreasControlActivityModule as a Factory: get asks the module for its stored
 * AreasControlActivity and returns it, while create is the static way to build the factory around
 * a module instance.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.ui.activities.AreasControlActivity;

import dagger.internal.Factory;

public final class AreasControlActivityModule_ProvideAreasControlActivityFactory implements Factory<AreasControlActivity> {
  private final AreasControlActivityModule module;

  public AreasControlActivityModule_ProvideAreasControlActivityFactory(AreasControlActivityModule module) {
    this.module = module;
  }

  @Override
  public AreasControlActivity get() {  
    AreasControlActivity provided = module.provideAreasControlActivity();
    // If the module was built with a null activity, this throws rather than passing null on.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AreasControlActivity> create(AreasControlActivityModule module) {  
    return new AreasControlActivityModule_ProvideAreasControlActivityFactory(module);
  }
}
