/*
 * Builds a component that fills the injectable members of a NavigationDrawerFragment with a
 * DBManager taken from an AppComponent. The Builder must receive both a
 * NavigationDrawerFragmentModule and an AppComponent before build() succeeds. The constructor then
 * runs initialize(), which wraps the AppComponent's getDBManager() in a Factory and passes that
 * provider to the fragment's members injector. inject() reuses that one injector for every
 * fragment passed in.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.injector.modules.NavigationDrawerFragmentModule;
import com.lorvivio.havellssmart.ui.fragments.NavigationDrawerFragment;
import com.lorvivio.havellssmart.ui.fragments.NavigationDrawerFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerNavigationDrawerFragmentComponent implements NavigationDrawerFragmentComponent {
  /**
   * Nothing is cached here: each get() on this provider calls the AppComponent again, through the
   * Builder reference the anonymous Factory captures.
   */
  private Provider<DBManager> getDBManagerProvider;

  private MembersInjector<NavigationDrawerFragment> navigationDrawerFragmentMembersInjector;

  /**
   * Private, so instances come only from Builder.build(), which has already checked that
   * appComponent is set; initialize() depends on that.
   */
  private DaggerNavigationDrawerFragmentComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.getDBManagerProvider =
        new Factory<DBManager>() {
          @Override
          public DBManager get() {
            DBManager provided = builder.appComponent.getDBManager();
            // A null DBManager from the AppComponent surfaces here, during inject(), not when
            // build() runs.
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // The first argument is a no-op injector, so the DBManager provider is the only dependency
    // this component supplies.
    this.navigationDrawerFragmentMembersInjector =
        NavigationDrawerFragment_MembersInjector.create(
            MembersInjectors.noOp(), getDBManagerProvider);
  }

  @Override
  public NavigationDrawerFragment inject(NavigationDrawerFragment fragment) {
    navigationDrawerFragmentMembersInjector.injectMembers(fragment);
    // Returns the same instance it was given, so the call can be chained.
    return fragment;
  }

  public static final class Builder {
    private NavigationDrawerFragmentModule navigationDrawerFragmentModule;

    private AppComponent appComponent;

    private Builder() {}

    public NavigationDrawerFragmentComponent build() {
      // Both required values are checked here, so a missed setter call fails at build() rather
      // than later during inject().
      if (navigationDrawerFragmentModule == null) {
        throw new IllegalStateException("navigationDrawerFragmentModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerNavigationDrawerFragmentComponent(this);
    }

    public Builder navigationDrawerFragmentModule(NavigationDrawerFragmentModule navigationDrawerFragmentModule) {
      // Null is rejected at the setter, so build()'s IllegalStateException means only that this
      // setter was never called.
      if (navigationDrawerFragmentModule == null) {
        throw new NullPointerException("navigationDrawerFragmentModule");
      }
      this.navigationDrawerFragmentModule = navigationDrawerFragmentModule;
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
