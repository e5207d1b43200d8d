/*
 * Builds a component that fills the injectable members of a PreferenceActivity with a DBManager
 * taken from an AppComponent. The Builder must receive a PreferenceActivityModule and an
 * AppComponent before build() succeeds. The constructor runs initialize(), which wraps the
 * AppComponent's getDBManager() in a Factory and passes that provider to the activity's members
 * injector. inject() reuses that single injector for each activity passed in.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.injector.modules.PreferenceActivityModule;
import com.lorvivio.havellssmart.ui.activities.PreferenceActivity;
import com.lorvivio.havellssmart.ui.activities.PreferenceActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerPreferenceActivityComponent implements PreferenceActivityComponent {
  /**
   * Each get() goes back to the AppComponent; this component keeps no DBManager of its own.
   */
  private Provider<DBManager> getDBManagerProvider;

  private MembersInjector<PreferenceActivity> preferenceActivityMembersInjector;

  /**
   * Reachable only through Builder.build(), which guarantees appComponent is set before
   * initialize() captures the Builder.
   */
  private DaggerPreferenceActivityComponent(Builder builder) {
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
            // If the AppComponent yields null, the error appears during inject(), not at build().
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // With a no-op first argument, the DBManager provider is the only dependency this injector
    // receives.
    this.preferenceActivityMembersInjector =
        PreferenceActivity_MembersInjector.create(
            MembersInjectors.noOp(), getDBManagerProvider);
  }

  @Override
  public PreferenceActivity inject(PreferenceActivity activity) {
    preferenceActivityMembersInjector.injectMembers(activity);
    // The activity passed in is returned unchanged in identity, allowing chained calls.
    return activity;
  }

  public static final class Builder {
    private PreferenceActivityModule preferenceActivityModule;

    private AppComponent appComponent;

    private Builder() {}

    public PreferenceActivityComponent build() {
      // Missing values are caught at build() so inject() never runs against an unset AppComponent.
      if (preferenceActivityModule == null) {
        throw new IllegalStateException("preferenceActivityModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerPreferenceActivityComponent(this);
    }

    public Builder preferenceActivityModule(PreferenceActivityModule preferenceActivityModule) {
      // Null is rejected immediately, so build()'s IllegalStateException points only to a setter
      // that was skipped.
      if (preferenceActivityModule == null) {
        throw new NullPointerException("preferenceActivityModule");
      }
      this.preferenceActivityModule = preferenceActivityModule;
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
