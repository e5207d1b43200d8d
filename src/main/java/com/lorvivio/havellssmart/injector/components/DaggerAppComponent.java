/*
 * Builds the application graph once from an AppModule and hands out the App, DBManager,
 * DeviceManager and StatusManager through AppComponent's getters. The Builder checks that a module
 * was given, the private constructor calls initialize, and initialize wires the providers in
 * dependency order. Each getter only calls get on its provider, so the first call builds the
 * object and later calls return it.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.database.DBManager_Factory;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.data.model.status.StatusManager;
import com.lorvivio.havellssmart.injector.modules.AppModule;
import com.lorvivio.havellssmart.injector.modules.AppModule_ProvideApplicationFactory;
import com.lorvivio.havellssmart.injector.modules.AppModule_ProvideDeviceManagerFactory;
import com.lorvivio.havellssmart.injector.modules.AppModule_ProvideStatusManagerFactory;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

/**
 * Implementation of the application graph. Every binding is @Singleton, so each provider is
 * wrapped in DoubleCheck and hands out one instance for the life of the component.
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<App> provideApplicationProvider;

  private Provider<DBManager> dBManagerProvider;

  private Provider<DeviceManager> provideDeviceManagerProvider;

  private Provider<StatusManager> provideStatusManagerProvider;

  /**
   * Used only by inject(App); initialize sets it to the no-op injector.
   */
  private MembersInjector<App> appMembersInjector;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each factory receives the provider objects themselves, so a provider must be
   * assigned before any line that passes it; swapping two lines would hand a null provider to a
   * factory.
   */
  private void initialize(final Builder builder) {

    this.provideApplicationProvider =
        DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(builder.appModule));

    // DBManager is built through its own factory from the App provider, not through a module
    // method.
    this.dBManagerProvider = DoubleCheck.provider(DBManager_Factory.create(provideApplicationProvider));

    // DeviceManager needs both the App and the DBManager, so this must come after both providers.
    this.provideDeviceManagerProvider =
        DoubleCheck.provider(
            AppModule_ProvideDeviceManagerFactory.create(
                builder.appModule, provideApplicationProvider, dBManagerProvider));

    // StatusManager needs only the App provider and the module.
    this.provideStatusManagerProvider =
        DoubleCheck.provider(
            AppModule_ProvideStatusManagerFactory.create(builder.appModule, provideApplicationProvider));

    // App has no injected fields.
    this.appMembersInjector = MembersInjectors.noOp();
  }

  @Override
  public App getApplication() {
    return provideApplicationProvider.get();
  }

  @Override
  public DeviceManager getDeviceManager() {
    return provideDeviceManagerProvider.get();
  }

  @Override
  public StatusManager getStatusManager() {
    return provideStatusManagerProvider.get();
  }

  @Override
  public DBManager getDBManager() {
    return dBManagerProvider.get();
  }

  @Override
  public void inject(App app) {
    // Leaves app unchanged, because appMembersInjector is the no-op injector.
    appMembersInjector.injectMembers(app);
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    /**
     * build throws IllegalStateException when appModule was never called, so no component exists
     * without a module.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException("appModule must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * A null argument fails here with NullPointerException, so build only sees a missing module
     * when this setter was never called.
     */
    public Builder appModule(AppModule appModule) {
      if (appModule == null) {
        throw new NullPointerException("appModule");
      }
      this.appModule = appModule;
      return this;
    }
  }
}
