/*
 * Adapts DetectedDevicesFragmentModule to the Factory interface: create wraps a module instance,
 * and get returns the fragment that module holds, checked for null.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.ui.fragments.DetectedDevicesFragment;

import dagger.internal.Factory;

public final class DetectedDevicesFragmentModule_ProvideDetectedDevicesFragmentFactory implements Factory<DetectedDevicesFragment> {
  private final DetectedDevicesFragmentModule module;

  public DetectedDevicesFragmentModule_ProvideDetectedDevicesFragmentFactory(DetectedDevicesFragmentModule module) {
    this.module = module;
  }

  @Override
  public DetectedDevicesFragment get() {  
    DetectedDevicesFragment provided = module.provideDetectedDevicesFragment();
    // A module built with a null fragment throws here on each get, since the provides method is
    // not declared nullable.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DetectedDevicesFragment> create(DetectedDevicesFragmentModule module) {  
    return new DetectedDevicesFragmentModule_ProvideDetectedDevicesFragmentFactory(module);
  }
}
