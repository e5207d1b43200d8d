/*
 * Dagger-built component that injects a DBManager from an AppComponent into AreasFragment. Its
 * Builder requires an AreasFragmentModule and an AppComponent before it creates the component.
 * initialize wires a lazy provider and a members injector a single time. Each inject call then
 * fills the given fragment and returns it unchanged in identity.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.injector.modules.AreasFragmentModule;
import com.lorvivio.havellssmart.ui.fragments.AreasFragment;
import com.lorvivio.havellssmart.ui.fragments.AreasFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerAreasFragmentComponent implements AreasFragmentComponent {
  private Provider<DBManager> getDBManagerProvider;

  private MembersInjector<AreasFragment> areasFragmentMembersInjector;

  private DaggerAreasFragmentComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // The Factory goes back to the AppComponent on every get. A null result throws
    // NullPointerException when injection runs.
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

    // Nothing above AreasFragment is injected, because the supertype injector passed here is a
    // no-op.
    this.areasFragmentMembersInjector =
        AreasFragment_MembersInjector.create(
            MembersInjectors.noOp(), getDBManagerProvider);
  }

  @Override
  public AreasFragment inject(AreasFragment areasFragment) {
    areasFragmentMembersInjector.injectMembers(areasFragment);
    return areasFragment;
  }

  public static final class Builder {
    private AreasFragmentModule areasFragmentModule;

    private AppComponent appComponent;

    private Builder() {}

    public AreasFragmentComponent build() {
      // A missing module or AppComponent throws IllegalStateException here instead of failing
      // later during injection.
      if (areasFragmentModule == null) {
        throw new IllegalStateException("areasFragmentModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerAreasFragmentComponent(this);
    }

    public Builder areasFragmentModule(AreasFragmentModule areasFragmentModule) {
      // A null argument fails immediately, and the builder is returned so calls can be chained.
      if (areasFragmentModule == null) {
        throw new NullPointerException("areasFragmentModule");
      }
      this.areasFragmentModule = areasFragmentModule;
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
