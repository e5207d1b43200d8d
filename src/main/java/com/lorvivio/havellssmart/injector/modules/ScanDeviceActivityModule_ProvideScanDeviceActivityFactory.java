/*
 * Factory that asks a ScanDeviceActivityModule for its activity each time get is called, and
 * passes the activity on only when it is not null.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.ui.activities.ScandeviceActivity;

import dagger.internal.Factory;

public final class ScanDeviceActivityModule_ProvideScanDeviceActivityFactory implements Factory<ScandeviceActivity> {
  private final ScanDeviceActivityModule module;

  public ScanDeviceActivityModule_ProvideScanDeviceActivityFactory(ScanDeviceActivityModule module) {
    this.module = module;
  }

  @Override
  public ScandeviceActivity get() {
    ScandeviceActivity provided = module.provideScanDeviceActivity();
    // A null activity, for example from a module constructed with null, fails here with
    // NullPointerException instead of being injected.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point that behaves exactly like the public constructor.
   */
  public static Factory<ScandeviceActivity> create(ScanDeviceActivityModule module) {
    return new ScanDeviceActivityModule_ProvideScanDeviceActivityFactory(module);
  }
}
