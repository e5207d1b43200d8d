/*
 * Supplies a DevicesPickerActivity with two objects from an AppComponent: a DeviceManager and a
 * DBManager. The Builder must receive a DevicesPickerActivityModule and an AppComponent before
 * build(), which otherwise throws IllegalStateException. The constructor then calls initialize()
 * once to set up one provider per dependency and a members injector that uses both. inject() runs
 * that injector on the activity, which draws fresh values from the providers at that moment.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.injector.modules.DevicesPickerActivityModule;
import com.lorvivio.havellssmart.ui.activities.DevicesPickerActivity;
import com.lorvivio.havellssmart.ui.activities.DevicesPickerActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerDevicesPickerActivityComponent implements DevicesPickerActivityComponent {
  private Provider<DeviceManager> getDeviceManagerProvider;

  private Provider<DBManager> getDBManagerProvider;

  private MembersInjector<DevicesPickerActivity> devicesPickerActivityMembersInjector;

  private DaggerDevicesPickerActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Both factories keep the builder and read builder.appComponent inside get(), so the app
    // component is asked again on every call rather than once here.
    this.getDeviceManagerProvider =
        new Factory<DeviceManager>() {
          @Override
          public DeviceManager get() {
            DeviceManager deviceManager = builder.appComponent.getDeviceManager();
            // Rejecting null keeps a missing DeviceManager from reaching the activity silently;
            // the exception surfaces from inject().
            if (deviceManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return deviceManager;
          }
        };

    this.getDBManagerProvider =
        new Factory<DBManager>() {
          @Override
          public DBManager get() {
            DBManager dbManager = builder.appComponent.getDBManager();
            if (dbManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return dbManager;
          }
        };

    // The noOp() injector covers the supertype, leaving only the two providers to feed the
    // activity's fields.
    this.devicesPickerActivityMembersInjector =
        DevicesPickerActivity_MembersInjector.create(
            MembersInjectors.noOp(),
            getDeviceManagerProvider,
            getDBManagerProvider);
  }

  @Override
  public DevicesPickerActivity inject(DevicesPickerActivity applicationActivity) {
    // The activity is injected in place and the same reference comes back.
    devicesPickerActivityMembersInjector.injectMembers(applicationActivity);
    return applicationActivity;
  }

  public static final class Builder {
    private DevicesPickerActivityModule devicesPickerActivityModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * Both checks run only here, so an unset value is caught at build() time, not when a provider
     * first fires.
     */
    public DevicesPickerActivityComponent build() {
      if (devicesPickerActivityModule == null) {
        throw new IllegalStateException("devicesPickerActivityModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerDevicesPickerActivityComponent(this);
    }

    public Builder devicesPickerActivityModule(
        DevicesPickerActivityModule devicesPickerActivityModule) {
      if (devicesPickerActivityModule == null) {
        throw new NullPointerException("devicesPickerActivityModule");
      }
      this.devicesPickerActivityModule = devicesPickerActivityModule;
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      if (appComponent == null) {
        throw new NullPointerException("appComponent");
      }
      this.appComponent = appComponent;
      return this;
    }
  }
}
