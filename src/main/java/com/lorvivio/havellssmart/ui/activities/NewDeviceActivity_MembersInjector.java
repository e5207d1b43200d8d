/*
 * Builds the injector that fills a NewDeviceActivity's fields. Each injectMembers call runs the
 * supertype injector first, then asks the DeviceManager provider for one value and stores it in
 * mDeviceManager. create is a static factory that does the same as the constructor, and both keep
 * the two collaborators in final fields for the injector's whole life.
 */
package com.lorvivio.havellssmart.ui.activities;

import com.lorvivio.havellssmart.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills NewDeviceActivity's injected fields: first those of DaggerAppCompatActivity, then its own.
 */
public final class NewDeviceActivity_MembersInjector
    implements MembersInjector<NewDeviceActivity> {
  private final MembersInjector<DaggerAppCompatActivity> supertypeInjector;

  private final Provider<DeviceManager> mDeviceManagerProvider;

  public NewDeviceActivity_MembersInjector(
      MembersInjector<DaggerAppCompatActivity> supertypeInjector,
      Provider<DeviceManager> mDeviceManagerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mDeviceManagerProvider = mDeviceManagerProvider;
  }

  @Override
  public void injectMembers(NewDeviceActivity instance) {
    // A null instance is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype's fields are filled before this class's own field, so whatever
    // DaggerAppCompatActivity injects is already set when mDeviceManager is assigned.
    supertypeInjector.injectMembers(instance);
    instance.mDeviceManager = mDeviceManagerProvider.get();
  }

  public static MembersInjector<NewDeviceActivity> create(
      MembersInjector<DaggerAppCompatActivity> supertypeInjector,
      Provider<DeviceManager> mDeviceManagerProvider) {
    return new NewDeviceActivity_MembersInjector(supertypeInjector, mDeviceManagerProvider);
  }
}
