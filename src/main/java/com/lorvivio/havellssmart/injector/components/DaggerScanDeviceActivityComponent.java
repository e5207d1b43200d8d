/*
 * Builds a component for ScandeviceActivity whose inject() runs only a no-op members injector, so
 * this component sets no fields on the activity. initialize() is empty and no provider is created.
 * The Builder still requires both a ScanDeviceActivityModule and an AppComponent before build()
 * succeeds.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.modules.ScanDeviceActivityModule;
import com.lorvivio.havellssmart.ui.activities.ScandeviceActivity;

import dagger.internal.MembersInjectors;

public final class DaggerScanDeviceActivityComponent implements ScanDeviceActivityComponent {
  private DaggerScanDeviceActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {}

  @Override
  public ScandeviceActivity inject(ScandeviceActivity activity) {
    // The no-op injector leaves the activity as it was; the same instance is returned.
    MembersInjectors.noOp().injectMembers(activity);
    return activity;
  }

  public static final class Builder {
    private ScanDeviceActivityModule scanDeviceActivityModule;

    private AppComponent appComponent;

    private Builder() {}

    public ScanDeviceActivityComponent build() {
      // Both values must still be supplied even though inject() uses neither, so callers must call
      // both setters first.
      if (scanDeviceActivityModule == null) {
        throw new IllegalStateException("scanDeviceActivityModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerScanDeviceActivityComponent(this);
    }

    public Builder scanDeviceActivityModule(ScanDeviceActivityModule scanDeviceActivityModule) {
      // Null is rejected at the setter, so build() fails only for a setter never called.
      if (scanDeviceActivityModule == null) {
        throw new NullPointerException("scanDeviceActivityModule");
      }
      this.scanDeviceActivityModule = scanDeviceActivityModule;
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
