/*
 * Turns AreasPickerActivityModule into a Factory: create wraps a module, and each get returns the
 * activity stored in that module.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.ui.activities.AreasPickerActivity;

import dagger.internal.Factory;

public final class AreasPickerActivityModule_ProvideAreasPickerActivityFactory implements Factory<AreasPickerActivity> {
  private final AreasPickerActivityModule module;

  public AreasPickerActivityModule_ProvideAreasPickerActivityFactory(AreasPickerActivityModule module) {
    this.module = module;
  }

  @Override
  public AreasPickerActivity get() {  
    AreasPickerActivity provided = module.provideAreasPickerActivity();
    // Null is refused because the provides method lacks a nullable marker, so a module built with
    // a null activity throws here on first use.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AreasPickerActivity> create(AreasPickerActivityModule module) {  
    return new AreasPickerActivityModule_ProvideAreasPickerActivityFactory(module);
  }
}
