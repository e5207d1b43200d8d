/*
 * Provides an inject() for HomeNavigationActivity that sets nothing: the component holds no
 * providers and initialize() is empty. The Builder still demands a HomeNavigationModule and an
 * AppComponent, rejecting nulls in the setters and throwing IllegalStateException from build() if
 * either is unset.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.modules.HomeNavigationModule;
import com.lorvivio.havellssmart.ui.activities.HomeNavigationActivity;

import dagger.internal.MembersInjectors;

public final class DaggerHomeNavigationComponent implements HomeNavigationComponent {
  private DaggerHomeNavigationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * No dependencies are wired, so there is no state for later calls to share.
   */
  private void initialize(final Builder builder) {}

  @Override
  public HomeNavigationActivity inject(HomeNavigationActivity homeNavigationActivity) {
    // The no-op injector leaves every field as it was; the activity comes back untouched.
    MembersInjectors.<HomeNavigationActivity>noOp().injectMembers(homeNavigationActivity);
    return homeNavigationActivity;
  }

  public static final class Builder {
    private HomeNavigationModule homeNavigationModule;

    private AppComponent appComponent;

    private Builder() {}

    public HomeNavigationComponent build() {
      if (homeNavigationModule == null) {
        throw new IllegalStateException("homeNavigationModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerHomeNavigationComponent(this);
    }

    /**
     * Passing null fails immediately with a NullPointerException naming the module.
     */
    public Builder homeNavigationModule(HomeNavigationModule homeNavigationModule) {
      if (homeNavigationModule == null) {
        throw new NullPointerException("homeNavigationModule");
      }
      this.homeNavigationModule = homeNavigationModule;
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
