/*
 * Holds a members injector for the superclass and one provider per field, all passed in through
 * the constructor or create. injectMembers asks each provider for a value every time it runs, so
 * nothing is cached in this class and injecting twice asks the providers twice.
 */
package com.lorvivio.havellssmart.ui.activities;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills AreasPickerActivity's injected fields: first those of DaggerAppCompatActivity, then its
 * own.
 */
public final class AreasPickerActivity_MembersInjector
    implements MembersInjector<AreasPickerActivity> {
  private final MembersInjector<DaggerAppCompatActivity> supertypeInjector;

  private final Provider<DeviceManager> mDeviceManagerProvider;

  private final Provider<DBManager> mDbManagerProvider;

  public AreasPickerActivity_MembersInjector(
      MembersInjector<DaggerAppCompatActivity> supertypeInjector,
      Provider<DeviceManager> mDeviceManagerProvider,
      Provider<DBManager> mDbManagerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mDeviceManagerProvider = mDeviceManagerProvider;
    this.mDbManagerProvider = mDbManagerProvider;
  }

  @Override
  public void injectMembers(AreasPickerActivity instance) {
    // A null instance is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If the supertype injector throws, the two fields below are left unset.
    supertypeInjector.injectMembers(instance);
    // Whether repeated injections get the same DeviceManager or DBManager depends only on the
    // provider handed in, not on this class.
    instance.mDeviceManager = mDeviceManagerProvider.get();
    instance.mDbManager = mDbManagerProvider.get();
  }

  /**
   * Returns a new injector built from the same three arguments as the constructor.
   */
  public static MembersInjector<AreasPickerActivity> create(
      MembersInjector<DaggerAppCompatActivity> supertypeInjector,
      Provider<DeviceManager> mDeviceManagerProvider,
      Provider<DBManager> mDbManagerProvider) {
    return new AreasPickerActivity_MembersInjector(
        supertypeInjector, mDeviceManagerProvider, mDbManagerProvider);
  }
}
