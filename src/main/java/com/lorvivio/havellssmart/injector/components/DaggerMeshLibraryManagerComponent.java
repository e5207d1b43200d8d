/*
 * Supplies a MeshLibraryManager with the DBManager from an AppComponent. Unlike the fragment and
 * activity components, its Builder takes only an AppComponent, which build() requires. The
 * constructor then calls initialize() once to link a DBManager provider to the manager's members
 * injector, and inject() applies it.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.api.MeshLibraryManager_MembersInjector;
import com.lorvivio.havellssmart.data.database.DBManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerMeshLibraryManagerComponent implements MeshLibraryManagerComponent {
  private Provider<DBManager> getDBManagerProvider;

  private MembersInjector<MeshLibraryManager> meshLibraryManagerMembersInjector;

  private DaggerMeshLibraryManagerComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // get() asks the app component for its DBManager each time; no instance is kept by this
    // component.
    this.getDBManagerProvider =
        new Factory<DBManager>() {
          @Override
          public DBManager get() {
            DBManager dbManager = builder.appComponent.getDBManager();
            // A null result aborts injection with a NullPointerException.
            if (dbManager == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return dbManager;
          }
        };

    this.meshLibraryManagerMembersInjector =
        MeshLibraryManager_MembersInjector.create(
            MembersInjectors.noOp(), getDBManagerProvider);
  }

  @Override
  public MeshLibraryManager inject(MeshLibraryManager meshLibraryManager) {
    // The manager is filled in place and returned so it can be used in the same expression.
    meshLibraryManagerMembersInjector.injectMembers(meshLibraryManager);
    return meshLibraryManager;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    public MeshLibraryManagerComponent build() {
      // Without an app component the provider would have nothing to call, so build() stops here
      // with IllegalStateException.
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerMeshLibraryManagerComponent(this);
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
