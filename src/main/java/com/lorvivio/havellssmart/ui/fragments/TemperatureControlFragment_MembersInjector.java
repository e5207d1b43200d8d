/*
 * Built by create from the Fragment injector and a StatusManager provider, this injector fills a
 * TemperatureControlFragment in two steps. The Fragment injector handles the inherited fields,
 * then mStatusManager receives the provider's value. A null target is refused before either step.
 */
package com.lorvivio.havellssmart.ui.fragments;

import androidx.fragment.app.Fragment;

import com.lorvivio.havellssmart.data.model.status.StatusManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills TemperatureControlFragment's injected fields: first those of Fragment, then its own.
 */
public final class TemperatureControlFragment_MembersInjector
    implements MembersInjector<TemperatureControlFragment> {
  private final MembersInjector<Fragment> supertypeInjector;

  /**
   * Asked for a StatusManager on every injectMembers call; whether repeated calls share one
   * instance is up to the provider.
   */
  private final Provider<StatusManager> mStatusManagerProvider;

  public TemperatureControlFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<StatusManager> mStatusManagerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mStatusManagerProvider = mStatusManagerProvider;
  }

  @Override
  public void injectMembers(TemperatureControlFragment instance) {
    // A null instance is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mStatusManager = mStatusManagerProvider.get();
  }

  public static MembersInjector<TemperatureControlFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<StatusManager> mStatusManagerProvider) {
    // Same result as calling the constructor directly.
    return new TemperatureControlFragment_MembersInjector(
        supertypeInjector, mStatusManagerProvider);
  }
}
