/*
 * Supplies a LightControlFragment with the DeviceManager from an AppComponent. The Builder needs a
 * LightControlFragmentModule and an AppComponent, and build() verifies both before constructing
 * the component. The constructor calls initialize() once to connect a DeviceManager provider to
 * the fragment's members injector. Every inject() then runs that injector, which takes a
 * DeviceManager from the provider during the call.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.injector.modules.LightControlFragmentModule;
import com.lorvivio.havellssmart.ui.fragments.LightControlFragment;
import com.lorvivio.havellssmart.ui.fragments.LightControlFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerLightControlFragmentComponent implements LightControlFragmentComponent {
  private Provider<DeviceManager> getDeviceManagerProvider;

  private MembersInjector<LightControlFragment> lightControlFragmentMembersInjector;

  private DaggerLightControlFragmentComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // The provider re-reads builder.appComponent and calls getDeviceManager() each time get() is
    // invoked, so no DeviceManager is held by this component.
    this.getDeviceManagerProvider =
        new Factory<DeviceManager>() {
          @Override
          public DeviceManager get() {
            DeviceManager deviceManager = builder.appComponent.getDeviceManager();
            // A null DeviceManager is turned into a NullPointerException during inject() instead
            // of being assigned.
            if (deviceManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return deviceManager;
          }
        };

    // The injector is built once and reused for every fragment passed to inject() on this
    // instance.
    this.lightControlFragmentMembersInjector =
        LightControlFragment_MembersInjector.create(
            MembersInjectors.noOp(), getDeviceManagerProvider);
  }

  @Override
  public LightControlFragment inject(LightControlFragment lightControlFragment) {
    // The fragment is changed in place; the returned value is the same object.
    lightControlFragmentMembersInjector.injectMembers(lightControlFragment);
    return lightControlFragment;
  }

  public static final class Builder {
    private LightControlFragmentModule lightControlFragmentModule;

    private AppComponent appComponent;

    private Builder() {}

    public LightControlFragmentComponent build() {
      if (lightControlFragmentModule == null) {
        throw new IllegalStateException("lightControlFragmentModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerLightControlFragmentComponent(this);
    }

    public Builder lightControlFragmentModule(
        LightControlFragmentModule lightControlFragmentModule) {
      // Null fails fast here with the parameter name as the message.
      if (lightControlFragmentModule == null) {
        throw new NullPointerException("lightControlFragmentModule");
      }
      this.lightControlFragmentModule = lightControlFragmentModule;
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
