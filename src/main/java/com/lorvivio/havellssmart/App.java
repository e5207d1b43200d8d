package com.lorvivio.havellssmart;

import android.app.Application;
import android.content.Context;

import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.injector.components.DaggerAppComponent;
import com.lorvivio.havellssmart.injector.modules.AppModule;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class App extends Application {

    /**
     * Made before the component, because DeviceManager and StatusManager register on it in their
     * constructors. Mesh replies are posted from library threads, and the subscribers hop to the
     * UI thread themselves, so posts are taken from any thread.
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
    }

    public AppComponent getAppComponent() {
        return mAppComponent;
    }
}
