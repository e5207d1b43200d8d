/*
 * Supplies a ManagePlacesFragment with the DBManager from an AppComponent. After a
 * ManagePlacesFragmentModule and an AppComponent are set on the Builder, build() creates the
 * component. Its constructor, through initialize(), wires a DBManager provider into the fragment's
 * members injector once. Calling inject() afterwards sets the fragment's fields via that injector,
 * which fetches the DBManager from the provider at that point.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.injector.modules.ManagePlacesFragmentModule;
import com.lorvivio.havellssmart.ui.fragments.ManagePlacesFragment;
import com.lorvivio.havellssmart.ui.fragments.ManagePlacesFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerManagePlacesFragmentComponent implements ManagePlacesFragmentComponent {
  private Provider<DBManager> getDBManagerProvider;

  private MembersInjector<ManagePlacesFragment> managePlacesFragmentMembersInjector;

  private DaggerManagePlacesFragmentComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Because the factory captures the builder, the app component is consulted on every get(), not
    // snapshotted during initialize().
    this.getDBManagerProvider =
        new Factory<DBManager>() {
          @Override
          public DBManager get() {
            DBManager dbManager = builder.appComponent.getDBManager();
            // Null is not allowed through; injection aborts with a NullPointerException carrying a
            // fixed message.
            if (dbManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return dbManager;
          }
        };

    // noOp() covers the supertype's members, so the only dependency supplied is the DBManager
    // provider.
    this.managePlacesFragmentMembersInjector =
        ManagePlacesFragment_MembersInjector.create(
            MembersInjectors.noOp(), getDBManagerProvider);
  }

  @Override
  public ManagePlacesFragment inject(ManagePlacesFragment managePlacesFragment) {
    // Returns the argument itself after injection.
    managePlacesFragmentMembersInjector.injectMembers(managePlacesFragment);
    return managePlacesFragment;
  }

  public static final class Builder {
    private ManagePlacesFragmentModule managePlacesFragmentModule;

    private AppComponent appComponent;

    private Builder() {}

    public ManagePlacesFragmentComponent build() {
      // The module is checked first, so with nothing set the error names the module.
      if (managePlacesFragmentModule == null) {
        throw new IllegalStateException("managePlacesFragmentModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerManagePlacesFragmentComponent(this);
    }

    public Builder managePlacesFragmentModule(
        ManagePlacesFragmentModule managePlacesFragmentModule) {
      if (managePlacesFragmentModule == null) {
        throw new NullPointerException("managePlacesFragmentModule");
      }
      this.managePlacesFragmentModule = managePlacesFragmentModule;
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
