/*
 * Dagger-built component that injects a DBManager, taken from an AppComponent, into
 * AreasControlActivity. A Builder collects the module and the AppComponent and checks that both
 * are set before calling the private constructor. The constructor wires a provider and a members
 * injector once, in initialize. Each later inject call runs that injector on the given activity
 * and returns the same instance.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.injector.modules.AreasControlActivityModule;
import com.lorvivio.havellssmart.ui.activities.AreasControlActivity;
import com.lorvivio.havellssmart.ui.activities.AreasControlActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerAreasControlActivityComponent implements AreasControlActivityComponent {
  private Provider<DBManager> getDBManagerProvider;

  private MembersInjector<AreasControlActivity> areasControlActivityMembersInjector;

  private DaggerAreasControlActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // This anonymous Factory holds no DBManager of its own and asks the AppComponent on every get,
    // so a null from it surfaces during injection, not during build.
    this.getDBManagerProvider =
        new Factory<DBManager>() {
          @Override
          public DBManager get() {
            DBManager provided = builder.appComponent.getDBManager();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // The no-op supertype injector means only AreasControlActivity's own injectable fields are
    // filled.
    this.areasControlActivityMembersInjector =
        AreasControlActivity_MembersInjector.create(
            MembersInjectors.noOp(), getDBManagerProvider);
  }

  @Override
  public AreasControlActivity inject(AreasControlActivity areasControlActivity) {
    // The activity is changed in place, and the return value is the same reference that was passed
    // in.
    areasControlActivityMembersInjector.injectMembers(areasControlActivity);
    return areasControlActivity;
  }

  public static final class Builder {
    private AreasControlActivityModule areasControlActivityModule;

    private AppComponent appComponent;

    private Builder() {}

    public AreasControlActivityComponent build() {
      // Both checks throw IllegalStateException, so a builder used without its setters fails at
      // build and not later inside a provider.
      if (areasControlActivityModule == null) {
        throw new IllegalStateException("areasControlActivityModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerAreasControlActivityComponent(this);
    }

    public Builder areasControlActivityModule(
        AreasControlActivityModule areasControlActivityModule) {
      // Each setter rejects null at once with NullPointerException and returns the builder so
      // calls can be chained.
      if (areasControlActivityModule == null) {
        throw new NullPointerException("areasControlActivityModule");
      }
      this.areasControlActivityModule = areasControlActivityModule;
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
