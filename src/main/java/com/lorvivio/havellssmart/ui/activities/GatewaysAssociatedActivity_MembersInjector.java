/*
 * Builds the injector that fills a GatewaysAssociatedActivity's fields. Each injectMembers call
 * runs the supertype injector first, then asks the DBManager provider for one value and stores it
 * in mDbManager. create is a static factory that does the same as the constructor, and both keep
 * the two collaborators in final fields for the injector's whole life.
 */
package com.lorvivio.havellssmart.ui.activities;

import com.lorvivio.havellssmart.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills GatewaysAssociatedActivity's injected fields: first those of DaggerAppCompatActivity, then
 * its own.
 */
public final class GatewaysAssociatedActivity_MembersInjector
    implements MembersInjector<GatewaysAssociatedActivity> {
  private final MembersInjector<DaggerAppCompatActivity> supertypeInjector;

  private final Provider<DBManager> mDbManagerProvider;

  public GatewaysAssociatedActivity_MembersInjector(
      MembersInjector<DaggerAppCompatActivity> supertypeInjector,
      Provider<DBManager> mDbManagerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mDbManagerProvider = mDbManagerProvider;
  }

  @Override
  public void injectMembers(GatewaysAssociatedActivity instance) {
    // A null instance is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype's fields are filled before this class's own field, so whatever
    // DaggerAppCompatActivity injects is already set when mDbManager is assigned.
    supertypeInjector.injectMembers(instance);
    instance.mDbManager = mDbManagerProvider.get();
  }

  public static MembersInjector<GatewaysAssociatedActivity> create(
      MembersInjector<DaggerAppCompatActivity> supertypeInjector,
      Provider<DBManager> mDbManagerProvider) {
    return new GatewaysAssociatedActivity_MembersInjector(supertypeInjector, mDbManagerProvider);
  }
}
