/*
 * A Dagger members injector for AreasControlActivity. injectMembers rejects null, runs the
 * DaggerAppCompatActivity injector first and then sets mDbManager from its provider; create pairs
 * the two injection sources.
 */
package com.lorvivio.havellssmart.ui.activities;

import com.lorvivio.havellssmart.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AreasControlActivity_MembersInjector
    implements MembersInjector<AreasControlActivity> {
  private final MembersInjector<DaggerAppCompatActivity> supertypeInjector;
  private final Provider<DBManager> mDbManagerProvider;

  public AreasControlActivity_MembersInjector(
      MembersInjector<DaggerAppCompatActivity> supertypeInjector,
      Provider<DBManager> mDbManagerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mDbManagerProvider = mDbManagerProvider;
  }

  @Override
  public void injectMembers(AreasControlActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // get() is called again on every injection, so whether each activity receives the same
    // DBManager depends on how the provider is scoped.
    instance.mDbManager = mDbManagerProvider.get();
  }

  public static MembersInjector<AreasControlActivity> create(
      MembersInjector<DaggerAppCompatActivity> supertypeInjector,
      Provider<DBManager> mDbManagerProvider) {
    return new AreasControlActivity_MembersInjector(supertypeInjector, mDbManagerProvider);
  }
}
