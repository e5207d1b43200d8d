/*
 * Supplies a GatewaySelectionActivity with the DBManager that an AppComponent exposes. The caller
 * sets a GatewaySelectionActivityModule and an AppComponent on the Builder, in either order, then
 * calls build(), which throws IllegalStateException if either is missing. The constructor runs
 * initialize() once, creating a DBManager provider and passing it to the activity's members
 * injector; inject() then applies that injector to the activity.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.injector.modules.GatewaySelectionActivityModule;
import com.lorvivio.havellssmart.ui.activities.GatewaySelectionActivity;
import com.lorvivio.havellssmart.ui.activities.GatewaySelectionActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerGatewaySelectionActivityComponent
    implements GatewaySelectionActivityComponent {
  private Provider<DBManager> getDBManagerProvider;

  private MembersInjector<GatewaySelectionActivity> gatewaySelectionActivityMembersInjector;

  private DaggerGatewaySelectionActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Wiring happens once per component instance, so every inject() call on this component shares
   * the same provider and injector.
   */
  private void initialize(final Builder builder) {

    // get() reaches back through the captured builder to the app component on each call; the
    // DBManager is not stored in this class.
    this.getDBManagerProvider =
        new Factory<DBManager>() {
          @Override
          public DBManager get() {
            DBManager dbManager = builder.appComponent.getDBManager();
            // Null from getDBManager() becomes a NullPointerException here rather than a null
            // field in the activity.
            if (dbManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return dbManager;
          }
        };

    this.gatewaySelectionActivityMembersInjector =
        GatewaySelectionActivity_MembersInjector.create(
            MembersInjectors.noOp(), getDBManagerProvider);
  }

  @Override
  public GatewaySelectionActivity inject(GatewaySelectionActivity gatewaySelectionActivity) {
    gatewaySelectionActivityMembersInjector.injectMembers(gatewaySelectionActivity);
    return gatewaySelectionActivity;
  }

  public static final class Builder {
    private GatewaySelectionActivityModule gatewaySelectionActivityModule;

    private AppComponent appComponent;

    private Builder() {}

    public GatewaySelectionActivityComponent build() {
      // Calling a setter again replaces the earlier value; only the last one set before build()
      // counts.
      if (gatewaySelectionActivityModule == null) {
        throw new IllegalStateException("gatewaySelectionActivityModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerGatewaySelectionActivityComponent(this);
    }

    public Builder gatewaySelectionActivityModule(
        GatewaySelectionActivityModule gatewaySelectionActivityModule) {
      if (gatewaySelectionActivityModule == null) {
        throw new NullPointerException("gatewaySelectionActivityModule");
      }
      this.gatewaySelectionActivityModule = gatewaySelectionActivityModule;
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
