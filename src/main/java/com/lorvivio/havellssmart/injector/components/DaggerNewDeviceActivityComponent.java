/*
 * Builds a component that fills the injectable members of a NewDeviceActivity with a DeviceManager
 * taken from an AppComponent. The Builder must receive a NewDeviceActivityModule and an
 * AppComponent before build() succeeds. The constructor runs initialize(), which wraps the
 * AppComponent's getDeviceManager() in a Factory and passes that provider to the activity's
 * members injector. inject() reuses that injector for every activity it is given.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.injector.modules.NewDeviceActivityModule;
import com.lorvivio.havellssmart.ui.activities.NewDeviceActivity;
import com.lorvivio.havellssmart.ui.activities.NewDeviceActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerNewDeviceActivityComponent implements NewDeviceActivityComponent {
  /**
   * Not cached: each get() asks builder.appComponent again, so the activity receives whatever
   * DeviceManager the AppComponent returns at that moment.
   */
  private Provider<DeviceManager> getDeviceManagerProvider;

  private MembersInjector<NewDeviceActivity> newDeviceActivityMembersInjector;

  /**
   * Only build() calls this, after confirming appComponent is non-null, which the Factory in
   * initialize() relies on.
   */
  private DaggerNewDeviceActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.getDeviceManagerProvider =
        new Factory<DeviceManager>() {
          @Override
          public DeviceManager get() {
            DeviceManager provided = builder.appComponent.getDeviceManager();
            // A null DeviceManager fails here at injection time, not when the component is built.
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // The no-op first argument means the DeviceManager provider is the only dependency wired in.
    this.newDeviceActivityMembersInjector =
        NewDeviceActivity_MembersInjector.create(
            MembersInjectors.noOp(), getDeviceManagerProvider);
  }

  @Override
  public NewDeviceActivity inject(NewDeviceActivity activity) {
    newDeviceActivityMembersInjector.injectMembers(activity);
    // Hands back the same activity instance so callers can chain the call.
    return activity;
  }

  public static final class Builder {
    private NewDeviceActivityModule newDeviceActivityModule;

    private AppComponent appComponent;

    private Builder() {}

    public NewDeviceActivityComponent build() {
      // Checking at build() time makes a forgotten setter fail here instead of inside inject().
      if (newDeviceActivityModule == null) {
        throw new IllegalStateException("newDeviceActivityModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerNewDeviceActivityComponent(this);
    }

    public Builder newDeviceActivityModule(NewDeviceActivityModule newDeviceActivityModule) {
      // Setters refuse null outright, so build() can only fail for a setter that was never called.
      if (newDeviceActivityModule == null) {
        throw new NullPointerException("newDeviceActivityModule");
      }
      this.newDeviceActivityModule = newDeviceActivityModule;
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
