/*
 * Wraps DetailPlaceActivityModule as a Factory whose get returns the module's DetailPlaceActivity;
 * create is the static way to make one from a module.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.ui.activities.DetailPlaceActivity;

import dagger.internal.Factory;

public final class DetailPlaceActivityModule_ProvideDetailPlaceActivityFactory implements Factory<DetailPlaceActivity> {
  private final DetailPlaceActivityModule module;

  public DetailPlaceActivityModule_ProvideDetailPlaceActivityFactory(DetailPlaceActivityModule module) {
    this.module = module;
  }

  @Override
  public DetailPlaceActivity get() {  
    DetailPlaceActivity provided = module.provideDetailPlaceActivity();
    // Null from the module is turned into an immediate NullPointerException instead of reaching
    // the injected class.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DetailPlaceActivity> create(DetailPlaceActivityModule module) {  
    return new DetailPlaceActivityModule_ProvideDetailPlaceActivityFactory(module);
  }
}
