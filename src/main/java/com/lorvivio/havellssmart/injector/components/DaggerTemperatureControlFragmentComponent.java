/*
 * Builds a component that fills the injectable members of a TemperatureControlFragment with a
 * StatusManager taken from an AppComponent. The Builder must receive a
 * TemperatureControlFragmentModule and an AppComponent before build() succeeds. The constructor
 * runs initialize(), which wraps the AppComponent's getStatusManager() in a Factory and passes
 * that provider to the fragment's members injector. inject() reuses that single injector for every
 * fragment passed in.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.model.status.StatusManager;
import com.lorvivio.havellssmart.injector.modules.TemperatureControlFragmentModule;
import com.lorvivio.havellssmart.ui.fragments.TemperatureControlFragment;
import com.lorvivio.havellssmart.ui.fragments.TemperatureControlFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerTemperatureControlFragmentComponent implements TemperatureControlFragmentComponent {
  /**
   * Not cached: each get() asks builder.appComponent for the StatusManager again, so the fragment
   * receives whatever the AppComponent returns at that moment.
   */
  private Provider<StatusManager> getStatusManagerProvider;

  private MembersInjector<TemperatureControlFragment> temperatureControlFragmentMembersInjector;

  /**
   * Private, so instances come only from Builder.build(), which has already confirmed appComponent
   * is non-null; the Factory in initialize() relies on that.
   */
  private DaggerTemperatureControlFragmentComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.getStatusManagerProvider =
        new Factory<StatusManager>() {
          @Override
          public StatusManager get() {
            StatusManager provided = builder.appComponent.getStatusManager();
            // A null StatusManager from the AppComponent surfaces here, during inject(), not when
            // build() runs.
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // The first argument is a no-op injector, so the StatusManager provider is the only dependency
    // this component supplies.
    this.temperatureControlFragmentMembersInjector =
        TemperatureControlFragment_MembersInjector.create(
            MembersInjectors.noOp(), getStatusManagerProvider);
  }

  @Override
  public TemperatureControlFragment inject(TemperatureControlFragment fragment) {
    temperatureControlFragmentMembersInjector.injectMembers(fragment);
    // Returns the same fragment instance it was given, so callers can chain the call.
    return fragment;
  }

  public static final class Builder {
    private TemperatureControlFragmentModule temperatureControlFragmentModule;

    private AppComponent appComponent;

    private Builder() {}

    public TemperatureControlFragmentComponent build() {
      // Checking both values at build() makes a missed setter call fail here instead of later
      // inside inject().
      if (temperatureControlFragmentModule == null) {
        throw new IllegalStateException("temperatureControlFragmentModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerTemperatureControlFragmentComponent(this);
    }

    public Builder temperatureControlFragmentModule(TemperatureControlFragmentModule temperatureControlFragmentModule) {
      // Setters reject null immediately, so build()'s IllegalStateException means only that this
      // setter was never called.
      if (temperatureControlFragmentModule == null) {
        throw new NullPointerException("temperatureControlFragmentModule");
      }
      this.temperatureControlFragmentModule = temperatureControlFragmentModule;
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
