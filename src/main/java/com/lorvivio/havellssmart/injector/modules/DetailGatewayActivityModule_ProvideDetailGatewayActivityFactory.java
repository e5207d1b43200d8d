/*
 * Presents DetailGatewayActivityModule as a Factory: create builds it around a module, and each
 * get returns the module's stored DetailGatewayActivity.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.ui.activities.DetailGatewayActivity;

import dagger.internal.Factory;

public final class DetailGatewayActivityModule_ProvideDetailGatewayActivityFactory implements Factory<DetailGatewayActivity> {
  private final DetailGatewayActivityModule module;

  public DetailGatewayActivityModule_ProvideDetailGatewayActivityFactory(DetailGatewayActivityModule module) {
    this.module = module;
  }

  @Override
  public DetailGatewayActivity get() {  
    DetailGatewayActivity provided = module.provideDetailGatewayActivity();
    // The null check enforces the non-nullable contract of the provides method, so a module built
    // with null fails here with a clear message.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DetailGatewayActivity> create(DetailGatewayActivityModule module) {  
    return new DetailGatewayActivityModule_ProvideDetailGatewayActivityFactory(module);
  }
}
