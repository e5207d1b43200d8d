/*
 * Supplies StatusManager instances by taking an App from its provider on every get call and
 * passing it to AppModule.provideStatusManager; create wires the module and provider into a new
 * factory.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.data.model.status.StatusManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvideStatusManagerFactory implements Factory<StatusManager> {
  private final AppModule module;
  private final Provider<App> appProvider;

  public AppModule_ProvideStatusManagerFactory(AppModule module, Provider<App> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public StatusManager get() {  
    StatusManager provided = module.provideStatusManager(appProvider.get());
    // Null results throw immediately, since the provides method is not marked nullable.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<StatusManager> create(AppModule module, Provider<App> appProvider) {  
    return new AppModule_ProvideStatusManagerFactory(module, appProvider);
  }
}
