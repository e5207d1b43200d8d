/*
 * Dagger members injector for DeviceControlActivity. injectMembers first runs the
 * DaggerAppCompatActivity injector on the instance, then assigns mDeviceManager and mDbManager
 * from the two providers held since construction.
 */
package com.lorvivio.havellssmart.ui.activities;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceControlActivity_MembersInjector implements MembersInjector<DeviceControlActivity> {
  private final MembersInjector<DaggerAppCompatActivity> supertypeInjector;

  private final Provider<DeviceManager> mDeviceManagerProvider;

  private final Provider<DBManager> mDbManagerProvider;

  public DeviceControlActivity_MembersInjector(
      MembersInjector<DaggerAppCompatActivity> supertypeInjector,
      Provider<DeviceManager> mDeviceManagerProvider,
      Provider<DBManager> mDbManagerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mDeviceManagerProvider = mDeviceManagerProvider;
    this.mDbManagerProvider = mDbManagerProvider;
  }

  @Override
  public void injectMembers(DeviceControlActivity instance) {
    // A null target is rejected before the superclass injector or any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected before this class's own fields. Each field then gets one
    // get() call per injection, and whether that returns a shared instance depends on the
    // provider's binding.
    supertypeInjector.injectMembers(instance);
    instance.mDeviceManager = mDeviceManagerProvider.get();
    instance.mDbManager = mDbManagerProvider.get();
  }

  /**
   * Static factory with the same effect as the constructor. The returned injector reuses these
   * three providers for every later injectMembers call.
   */
  public static MembersInjector<DeviceControlActivity> create(
      MembersInjector<DaggerAppCompatActivity> supertypeInjector,
      Provider<DeviceManager> mDeviceManagerProvider,
      Provider<DBManager> mDbManagerProvider) {
    return new DeviceControlActivity_MembersInjector(
        supertypeInjector, mDeviceManagerProvider, mDbManagerProvider);
  }
}
