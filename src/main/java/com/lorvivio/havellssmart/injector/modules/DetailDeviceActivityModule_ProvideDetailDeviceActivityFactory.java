/*
 * Adapts DetailDeviceActivityModule to a Factory: get fetches the stored DetailDeviceActivity from
 * the module on each call, and create is the static constructor used to wire it.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.ui.activities.DetailDeviceActivity;

import dagger.internal.Factory;

public final class DetailDeviceActivityModule_ProvideDetailDeviceActivityFactory implements Factory<DetailDeviceActivity> {
  private final DetailDeviceActivityModule module;

  public DetailDeviceActivityModule_ProvideDetailDeviceActivityFactory(DetailDeviceActivityModule module) {
    this.module = module;
  }

  @Override
  public DetailDeviceActivity get() {  
    DetailDeviceActivity provided = module.provideDetailDeviceActivity();
    // A null activity in the module ends in a NullPointerException rather than a null binding.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DetailDeviceActivity> create(DetailDeviceActivityModule module) {  
    return new DetailDeviceActivityModule_ProvideDetailDeviceActivityFactory(module);
  }
}
