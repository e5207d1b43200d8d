package com.lorvivio.havellssmart;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.injector.components.DaggerAppComponent;
import com.lorvivio.havellssmart.injector.modules.AppModule;
import com.lorvivio.havellssmart.services.TimeSyncService;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class App extends Application {

    /**
     * Made before the component, because DeviceManager and StatusManager register on it in their
     * constructors. Mesh replies are posted on the main thread by MeshLibraryManager, and posts
     * are taken from any thread.
     */
    public static Bus bus;

    private AppComponent mAppComponent;

    public static App get(Context context) {
        return (App) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bus = new Bus(ThreadEnforcer.ANY);
        mAppComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        mAppComponent.inject(this);
        // Most screens expect the mesh channel to exist; the time sync answers rebooted devices.
        MeshLibraryManager.initInstance(this, MeshLibraryManager.MeshChannel.BLUETOOTH);
        startService(new Intent(this, TimeSyncService.class));
    }

    /**
     * Called in emulated processes only (tests): the mesh stack started in onCreate ends with the app.
     */
    @Override
    public void onTerminate() {
        if (MeshLibraryManager.getInstance() != null) {
            MeshLibraryManager.getInstance().shutdown();
            MeshLibraryManager.getInstance().onDestroy();
        }
        super.onTerminate();
    }

    public AppComponent getAppComponent() {
        return mAppComponent;
    }
}
