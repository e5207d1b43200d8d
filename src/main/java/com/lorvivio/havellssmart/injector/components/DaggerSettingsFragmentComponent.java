/*
 * Builds a component that fills the injectable members of a SettingsFragment with a DBManager
 * taken from an AppComponent. The Builder must receive a SettingsFragmentModule and an
 * AppComponent before build() succeeds. The constructor runs initialize(), which wraps
 * getDBManager() in a Factory and passes that provider to the fragment's members injector.
 * inject() reuses that one injector for each fragment passed in.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.injector.modules.SettingsFragmentModule;
import com.lorvivio.havellssmart.ui.fragments.SettingsFragment;
import com.lorvivio.havellssmart.ui.fragments.SettingsFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerSettingsFragmentComponent implements SettingsFragmentComponent {
  /**
   * Each get() calls the AppComponent again; this component stores no DBManager itself.
   */
  private Provider<DBManager> getDBManagerProvider;

  private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;

  /**
   * Only build() creates instances, after verifying appComponent, which the Factory below
   * dereferences on every get().
   */
  private DaggerSettingsFragmentComponent(Builder builder) {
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
            // A null DBManager fails here during inject(), not when the component is built.
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // The no-op first argument leaves the DBManager provider as the sole dependency wired in.
    this.settingsFragmentMembersInjector =
        SettingsFragment_MembersInjector.create(
            MembersInjectors.noOp(), getDBManagerProvider);
  }

  @Override
  public SettingsFragment inject(SettingsFragment fragment) {
    settingsFragmentMembersInjector.injectMembers(fragment);
    // The fragment passed in is returned, so the call can be chained.
    return fragment;
  }

  public static final class Builder {
    private SettingsFragmentModule settingsFragmentModule;

    private AppComponent appComponent;

    private Builder() {}

    public SettingsFragmentComponent build() {
      // Both checks run at build() time, so a forgotten setter fails here rather than during
      // inject().
      if (settingsFragmentModule == null) {
        throw new IllegalStateException("settingsFragmentModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerSettingsFragmentComponent(this);
    }

    public Builder settingsFragmentModule(SettingsFragmentModule settingsFragmentModule) {
      // Null is refused at the setter, so build() fails only for a setter never called.
      if (settingsFragmentModule == null) {
        throw new NullPointerException("settingsFragmentModule");
      }
      this.settingsFragmentModule = settingsFragmentModule;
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
