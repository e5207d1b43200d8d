/*
 * Singleton Dagger component built from AppModule. It exposes App, DeviceManager, StatusManager
 * and DBManager to components that declare it as a dependency, and it injects App.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.data.model.status.StatusManager;
import com.lorvivio.havellssmart.injector.modules.AppModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    App getApplication();
    DeviceManager getDeviceManager();
    StatusManager getStatusManager();
    DBManager getDBManager();
    void inject(App app);
}
