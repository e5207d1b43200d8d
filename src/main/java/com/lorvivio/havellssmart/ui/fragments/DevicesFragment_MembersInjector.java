/*
 * create pairs the Fragment injector with a DeviceManager provider, and injectMembers uses them in
 * that order. The Fragment injector fills the inherited fields, then mDeviceManager gets the
 * provider's value.
 */
package com.lorvivio.havellssmart.ui.fragments;

import androidx.fragment.app.Fragment;

import com.lorvivio.havellssmart.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills DevicesFragment's injected fields: first those of Fragment, then its own.
 */
public final class DevicesFragment_MembersInjector
    implements MembersInjector<DevicesFragment> {
  private final MembersInjector<Fragment> supertypeInjector;

  /**
   * Supplies mDeviceManager; get is called on every injectMembers call, so injecting twice asks
   * the provider twice.
   */
  private final Provider<DeviceManager> mDeviceManagerProvider;

  public DevicesFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<DeviceManager> mDeviceManagerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mDeviceManagerProvider = mDeviceManagerProvider;
  }

  @Override
  public void injectMembers(DevicesFragment instance) {
    // A null instance is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Runs before the own field is set, so if this throws, mDeviceManager stays unset.
    supertypeInjector.injectMembers(instance);
    instance.mDeviceManager = mDeviceManagerProvider.get();
  }

  public static MembersInjector<DevicesFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<DeviceManager> mDeviceManagerProvider) {
    return new DevicesFragment_MembersInjector(supertypeInjector, mDeviceManagerProvider);
  }
}
