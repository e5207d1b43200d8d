/*
 * Factory that calls SettingsFragmentModule.provideSettingsFragment on every get and passes the
 * fragment through only when it is not null.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.ui.fragments.SettingsFragment;

import dagger.internal.Factory;

public final class SettingsFragmentModule_ProvideSettingsFragmentFactory implements Factory<SettingsFragment> {
  private final SettingsFragmentModule module;

  public SettingsFragmentModule_ProvideSettingsFragmentFactory(SettingsFragmentModule module) {
    this.module = module;
  }

  @Override
  public SettingsFragment get() {
    SettingsFragment provided = module.provideSettingsFragment();
    // Keeps the non-null contract: a module constructed with null throws NullPointerException
    // here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point, same as calling the constructor.
   */
  public static Factory<SettingsFragment> create(SettingsFragmentModule module) {
    return new SettingsFragmentModule_ProvideSettingsFragmentFactory(module);
  }
}
