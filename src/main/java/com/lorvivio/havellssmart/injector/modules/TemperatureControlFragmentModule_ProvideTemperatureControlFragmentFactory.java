/*
 * Factory that fetches the TemperatureControlFragment from its module on each get call, checking
 * that the module did not return null.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.ui.fragments.TemperatureControlFragment;

import dagger.internal.Factory;

public final class TemperatureControlFragmentModule_ProvideTemperatureControlFragmentFactory implements Factory<TemperatureControlFragment> {
  private final TemperatureControlFragmentModule module;

  public TemperatureControlFragmentModule_ProvideTemperatureControlFragmentFactory(TemperatureControlFragmentModule module) {
    this.module = module;
  }

  @Override
  public TemperatureControlFragment get() {
    TemperatureControlFragment provided = module.provideTemperatureControlFragment();
    // Null here means the module was built with null; a NullPointerException stops injection
    // rather than handing null on.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Wraps the module in a new factory and behaves exactly like the public constructor.
   */
  public static Factory<TemperatureControlFragment> create(
      TemperatureControlFragmentModule module) {
    return new TemperatureControlFragmentModule_ProvideTemperatureControlFragmentFactory(module);
  }
}
