/*
 * Presents DeveloperActivityModule as a Factory: create builds one around a module, and get
 * returns the stored DeveloperActivity.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.ui.activities.DeveloperActivity;

import dagger.internal.Factory;

public final class DeveloperActivityModule_ProvideDeveloperActivityFactory implements Factory<DeveloperActivity> {
  private final DeveloperActivityModule module;

  public DeveloperActivityModule_ProvideDeveloperActivityFactory(DeveloperActivityModule module) {
    this.module = module;
  }

  @Override
  public DeveloperActivity get() {  
    DeveloperActivity provided = module.provideDeveloperActivity();
    // Throws instead of returning null, so a module built with a null activity is caught at
    // provision time.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DeveloperActivity> create(DeveloperActivityModule module) {  
    return new DeveloperActivityModule_ProvideDeveloperActivityFactory(module);
  }
}
