/*
 * Hands out the App given to the constructor and builds the two managers from it, taking the App
 * and the DBManager from the graph; since DaggerAppComponent wraps each binding in DoubleCheck,
 * each method runs at most once per component.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.data.model.status.StatusManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Application-wide bindings. The managers are singletons: each instance registers on App.bus for
 * good.
 */
@Module
public class AppModule {

    /**
     * Not checked for null here; AppModule_ProvideApplicationFactory throws NullPointerException
     * when provideApplication returns null.
     */
    private final App mApp;

    public AppModule(App app) {
        mApp = app;
    }

    @Provides
    @Singleton
    App provideApplication() {
        return mApp;
    }

    @Provides
    @Singleton
    DeviceManager provideDeviceManager(App app, DBManager dbManager) {
        return new DeviceManager(app, dbManager);
    }

    @Provides
    @Singleton
    StatusManager provideStatusManager(App app) {
        return new StatusManager(app);
    }
}
