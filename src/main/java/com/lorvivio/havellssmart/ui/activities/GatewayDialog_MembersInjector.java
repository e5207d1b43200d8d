/*
 * Holds a supertype injector and a DBManager provider, both fixed at construction. injectMembers
 * applies them to one GatewayDialog per call, and create is the static factory for the same pair.
 */
package com.lorvivio.havellssmart.ui.activities;

import com.lorvivio.havellssmart.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills GatewayDialog's injected fields: first those of DaggerAppCompatActivity, then its own.
 */
public final class GatewayDialog_MembersInjector
    implements MembersInjector<GatewayDialog> {
  private final MembersInjector<DaggerAppCompatActivity> supertypeInjector;

  private final Provider<DBManager> mDbManagerProvider;

  public GatewayDialog_MembersInjector(
      MembersInjector<DaggerAppCompatActivity> supertypeInjector,
      Provider<DBManager> mDbManagerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mDbManagerProvider = mDbManagerProvider;
  }

  @Override
  public void injectMembers(GatewayDialog instance) {
    // A null instance is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // The provider is asked on every injection, so whether instances share one DBManager depends
    // on the provider given to the constructor.
    instance.mDbManager = mDbManagerProvider.get();
  }

  /**
   * Returns a new injector for the given pair each time; nothing is cached here.
   */
  public static MembersInjector<GatewayDialog> create(
      MembersInjector<DaggerAppCompatActivity> supertypeInjector,
      Provider<DBManager> mDbManagerProvider) {
    return new GatewayDialog_MembersInjector(supertypeInjector, mDbManagerProvider);
  }
}
