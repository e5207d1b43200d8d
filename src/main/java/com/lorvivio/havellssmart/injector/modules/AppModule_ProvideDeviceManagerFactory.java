/*
 * Supplies DeviceManager instances on demand: each get call pulls an App and a DBManager from
 * their providers and hands both to AppModule.provideDeviceManager. The static create method
 * builds the factory from the module and the two providers.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvideDeviceManagerFactory implements Factory<DeviceManager> {
  private final AppModule module;
  private final Provider<App> appProvider;
  private final Provider<DBManager> dbManagerProvider;

  public AppModule_ProvideDeviceManagerFactory(AppModule module, Provider<App> appProvider, Provider<DBManager> dbManagerProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.dbManagerProvider = dbManagerProvider;
  }

  @Override
  public DeviceManager get() {  
    DeviceManager provided = module.provideDeviceManager(appProvider.get(), dbManagerProvider.get());
    // A null from the module is rejected here, so consumers expecting a non-null DeviceManager
    // fail at the point of provision instead of later.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DeviceManager> create(AppModule module, Provider<App> appProvider, Provider<DBManager> dbManagerProvider) {  
    return new AppModule_ProvideDeviceManagerFactory(module, appProvider, dbManagerProvider);
  }
}
