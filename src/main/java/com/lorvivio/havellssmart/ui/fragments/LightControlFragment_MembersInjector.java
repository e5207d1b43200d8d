/*
 * The injector returned by create keeps the Fragment injector and a DeviceManager provider.
 * injectMembers rejects null, runs the Fragment injector, then sets mDeviceManager, which
 * LightControlFragment.onCreateView reads when it counts the area's devices.
 */
package com.lorvivio.havellssmart.ui.fragments;

import androidx.fragment.app.Fragment;

import com.lorvivio.havellssmart.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills LightControlFragment's injected fields: first those of Fragment, then its own.
 */
public final class LightControlFragment_MembersInjector
    implements MembersInjector<LightControlFragment> {
  private final MembersInjector<Fragment> supertypeInjector;

  private final Provider<DeviceManager> mDeviceManagerProvider;

  public LightControlFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<DeviceManager> mDeviceManagerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mDeviceManagerProvider = mDeviceManagerProvider;
  }

  @Override
  public void injectMembers(LightControlFragment instance) {
    // Checked before either injector runs, so a null target touches no provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Set last; if the Fragment injector throws, this field is left null.
    instance.mDeviceManager = mDeviceManagerProvider.get();
  }

  public static MembersInjector<LightControlFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<DeviceManager> mDeviceManagerProvider) {
    return new LightControlFragment_MembersInjector(supertypeInjector, mDeviceManagerProvider);
  }
}
