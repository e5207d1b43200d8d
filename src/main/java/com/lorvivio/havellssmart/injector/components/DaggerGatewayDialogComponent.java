/*
 * Supplies a GatewayDialog with the DBManager held by an AppComponent. builder() hands out a
 * Builder that needs a GatewayDialogModule and an AppComponent, and build() checks both. The
 * constructor calls initialize() once to tie a DBManager provider to the dialog's members
 * injector, and inject() later fills the dialog's fields through that injector.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.injector.modules.GatewayDialogModule;
import com.lorvivio.havellssmart.ui.activities.GatewayDialog;
import com.lorvivio.havellssmart.ui.activities.GatewayDialog_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerGatewayDialogComponent implements GatewayDialogComponent {
  private Provider<DBManager> getDBManagerProvider;

  private MembersInjector<GatewayDialog> gatewayDialogMembersInjector;

  private DaggerGatewayDialogComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // The factory closes over the builder, so AppComponent.getDBManager() is called afresh each
    // time get() runs.
    this.getDBManagerProvider =
        new Factory<DBManager>() {
          @Override
          public DBManager get() {
            DBManager dbManager = builder.appComponent.getDBManager();
            // A null database manager stops injection with a NullPointerException instead of being
            // stored.
            if (dbManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return dbManager;
          }
        };

    this.gatewayDialogMembersInjector =
        GatewayDialog_MembersInjector.create(
            MembersInjectors.noOp(), getDBManagerProvider);
  }

  @Override
  public GatewayDialog inject(GatewayDialog gatewayDialog) {
    // Injection mutates the passed dialog; returning it lets the caller use the result directly.
    gatewayDialogMembersInjector.injectMembers(gatewayDialog);
    return gatewayDialog;
  }

  public static final class Builder {
    private GatewayDialogModule gatewayDialogModule;

    private AppComponent appComponent;

    private Builder() {}

    public GatewayDialogComponent build() {
      if (gatewayDialogModule == null) {
        throw new IllegalStateException("gatewayDialogModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerGatewayDialogComponent(this);
    }

    public Builder gatewayDialogModule(GatewayDialogModule gatewayDialogModule) {
      // Null is refused at the setter, so build() only has to check whether a setter was ever
      // called.
      if (gatewayDialogModule == null) {
        throw new NullPointerException("gatewayDialogModule");
      }
      this.gatewayDialogModule = gatewayDialogModule;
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
