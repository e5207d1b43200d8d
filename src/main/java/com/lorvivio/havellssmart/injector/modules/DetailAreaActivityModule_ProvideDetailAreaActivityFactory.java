/*
 * Exposes DetailAreaActivityModule's binding through the Factory interface: create builds the
 * factory from a module, and get returns the module's activity after checking it for null.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.ui.activities.DetailAreaActivity;

import dagger.internal.Factory;

public final class DetailAreaActivityModule_ProvideDetailAreaActivityFactory implements Factory<DetailAreaActivity> {
  private final DetailAreaActivityModule module;

  public DetailAreaActivityModule_ProvideDetailAreaActivityFactory(DetailAreaActivityModule module) {
    this.module = module;
  }

  @Override
  public DetailAreaActivity get() {  
    // Delegates to provideDetailAreaActivity, which returns the stored DetailAreaActivity each
    // time.
    DetailAreaActivity provided = module.provideDetailAreaActivity();
    // Throwing here surfaces a module built around a null activity at provision time instead of
    // handing null to the injected class.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DetailAreaActivity> create(DetailAreaActivityModule module) {  
    return new DetailAreaActivityModule_ProvideDetailAreaActivityFactory(module);
  }
}
