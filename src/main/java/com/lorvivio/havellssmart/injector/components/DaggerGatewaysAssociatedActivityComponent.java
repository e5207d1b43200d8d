/*
 * Supplies a GatewaysAssociatedActivity with the DBManager owned by an AppComponent. A Builder
 * from builder() takes a GatewaysAssociatedActivityModule and an AppComponent, refusing null in
 * either setter, and build() throws IllegalStateException until both are present. The constructor
 * calls initialize() once to create a DBManager provider and hand it to the activity's members
 * injector. inject() uses that injector to set the activity's fields.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.injector.modules.GatewaysAssociatedActivityModule;
import com.lorvivio.havellssmart.ui.activities.GatewaysAssociatedActivity;
import com.lorvivio.havellssmart.ui.activities.GatewaysAssociatedActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerGatewaysAssociatedActivityComponent
    implements GatewaysAssociatedActivityComponent {
  private Provider<DBManager> getDBManagerProvider;

  private MembersInjector<GatewaysAssociatedActivity> gatewaysAssociatedActivityMembersInjector;

  private DaggerGatewaysAssociatedActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The builder is declared final so the anonymous factory below can capture it and read its app
   * component later.
   */
  private void initialize(final Builder builder) {

    this.getDBManagerProvider =
        new Factory<DBManager>() {
          @Override
          public DBManager get() {
            // Lookup is deferred to get(), so each injection asks the app component for its
            // DBManager again.
            DBManager dbManager = builder.appComponent.getDBManager();
            if (dbManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return dbManager;
          }
        };

    // noOp() takes the place of a supertype injector, so no superclass fields are set by this
    // component.
    this.gatewaysAssociatedActivityMembersInjector =
        GatewaysAssociatedActivity_MembersInjector.create(
            MembersInjectors.noOp(), getDBManagerProvider);
  }

  @Override
  public GatewaysAssociatedActivity inject(GatewaysAssociatedActivity gatewaysAssociatedActivity) {
    // The given activity instance is filled in place, and the same object is handed back.
    gatewaysAssociatedActivityMembersInjector.injectMembers(gatewaysAssociatedActivity);
    return gatewaysAssociatedActivity;
  }

  public static final class Builder {
    private GatewaysAssociatedActivityModule gatewaysAssociatedActivityModule;

    private AppComponent appComponent;

    private Builder() {}

    public GatewaysAssociatedActivityComponent build() {
      // Checking in build() means a half-configured builder never yields a component whose
      // provider would fail on a null app component.
      if (gatewaysAssociatedActivityModule == null) {
        throw new IllegalStateException("gatewaysAssociatedActivityModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerGatewaysAssociatedActivityComponent(this);
    }

    public Builder gatewaysAssociatedActivityModule(
        GatewaysAssociatedActivityModule gatewaysAssociatedActivityModule) {
      if (gatewaysAssociatedActivityModule == null) {
        throw new NullPointerException("gatewaysAssociatedActivityModule");
      }
      this.gatewaysAssociatedActivityModule = gatewaysAssociatedActivityModule;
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
