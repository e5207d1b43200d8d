/*
 * Supplies a DevicesFragment with the DeviceManager owned by an AppComponent. A caller gets a
 * Builder from builder(), sets both a DevicesFragmentModule and an AppComponent, then calls
 * build(). The constructor runs initialize() once, wiring a DeviceManager provider into a members
 * injector. Each inject() call then passes the fragment through that injector, which asks the
 * provider for a DeviceManager at that moment.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.injector.modules.DevicesFragmentModule;
import com.lorvivio.havellssmart.ui.fragments.DevicesFragment;
import com.lorvivio.havellssmart.ui.fragments.DevicesFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerDevicesFragmentComponent implements DevicesFragmentComponent {
  private Provider<DeviceManager> getDeviceManagerProvider;

  private MembersInjector<DevicesFragment> devicesFragmentMembersInjector;

  private DaggerDevicesFragmentComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // The anonymous factory holds the builder, not a DeviceManager, so getDeviceManager() is
    // called on the app component at every get() and nothing is cached here.
    this.getDeviceManagerProvider =
        new Factory<DeviceManager>() {
          @Override
          public DeviceManager get() {
            DeviceManager deviceManager = builder.appComponent.getDeviceManager();
            // A null result throws at injection time rather than leaving the fragment's field
            // null.
            if (deviceManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return deviceManager;
          }
        };

    // The noOp() injector fills the supertype slot, so nothing beyond what the fragment's own
    // injector sets is touched.
    this.devicesFragmentMembersInjector =
        DevicesFragment_MembersInjector.create(
            MembersInjectors.noOp(), getDeviceManagerProvider);
  }

  @Override
  public DevicesFragment inject(DevicesFragment devicesFragment) {
    // Fields are set on the given instance, which is returned as is so the call can be chained.
    devicesFragmentMembersInjector.injectMembers(devicesFragment);
    return devicesFragment;
  }

  public static final class Builder {
    private DevicesFragmentModule devicesFragmentModule;

    private AppComponent appComponent;

    private Builder() {}

    public DevicesFragmentComponent build() {
      if (devicesFragmentModule == null) {
        throw new IllegalStateException("devicesFragmentModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerDevicesFragmentComponent(this);
    }

    public Builder devicesFragmentModule(DevicesFragmentModule devicesFragmentModule) {
      if (devicesFragmentModule == null) {
        throw new NullPointerException("devicesFragmentModule");
      }
      this.devicesFragmentModule = devicesFragmentModule;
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
