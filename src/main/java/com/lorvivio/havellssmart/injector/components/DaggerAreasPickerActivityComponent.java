/*
 * Dagger-built component that injects a DeviceManager and a DBManager, both taken from an
 * AppComponent, into AreasPickerActivity. The Builder must receive a module and an AppComponent
 * before build hands itself to the private constructor. initialize creates one provider per
 * dependency and combines them into a members injector. Each inject call runs that injector and
 * returns the same activity.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.injector.modules.AreasPickerActivityModule;
import com.lorvivio.havellssmart.ui.activities.AreasPickerActivity;
import com.lorvivio.havellssmart.ui.activities.AreasPickerActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerAreasPickerActivityComponent implements AreasPickerActivityComponent {
  private Provider<DeviceManager> getDeviceManagerProvider;

  private Provider<DBManager> getDBManagerProvider;

  private MembersInjector<AreasPickerActivity> areasPickerActivityMembersInjector;

  private DaggerAreasPickerActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Each get call asks the AppComponent again and caches nothing. A null DeviceManager throws at
    // injection time.
    this.getDeviceManagerProvider =
        new Factory<DeviceManager>() {
          @Override
          public DeviceManager get() {
            DeviceManager provided = builder.appComponent.getDeviceManager();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // This provider behaves the same way for DBManager, with its own null check on every get.
    this.getDBManagerProvider =
        new Factory<DBManager>() {
          @Override
          public DBManager get() {
            DBManager provided = builder.appComponent.getDBManager();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // The providers are passed in the order that AreasPickerActivity_MembersInjector.create
    // expects. Swapping them would not compile, because the two types differ.
    this.areasPickerActivityMembersInjector =
        AreasPickerActivity_MembersInjector.create(
            MembersInjectors.noOp(),
            getDeviceManagerProvider,
            getDBManagerProvider);
  }

  @Override
  public AreasPickerActivity inject(AreasPickerActivity areasPickerActivity) {
    // The activity is filled in place, and the returned reference is the argument itself.
    areasPickerActivityMembersInjector.injectMembers(areasPickerActivity);
    return areasPickerActivity;
  }

  public static final class Builder {
    private AreasPickerActivityModule areasPickerActivityModule;

    private AppComponent appComponent;

    private Builder() {}

    public AreasPickerActivityComponent build() {
      // Build fails with IllegalStateException unless both setters have been called with non-null
      // values.
      if (areasPickerActivityModule == null) {
        throw new IllegalStateException("areasPickerActivityModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerAreasPickerActivityComponent(this);
    }

    public Builder areasPickerActivityModule(
        AreasPickerActivityModule areasPickerActivityModule) {
      // Each setter throws NullPointerException for null input and returns the builder so calls
      // can be chained.
      if (areasPickerActivityModule == null) {
        throw new NullPointerException("areasPickerActivityModule");
      }
      this.areasPickerActivityModule = areasPickerActivityModule;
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
