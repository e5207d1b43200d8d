/*
 * create wraps the Fragment injector and a DBManager provider in one injector whose injectMembers
 * applies them in order: inherited fields first, then mDbManager from the provider.
 */
package com.lorvivio.havellssmart.ui.fragments;

import androidx.fragment.app.Fragment;

import com.lorvivio.havellssmart.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills ManagePlacesFragment's injected fields: first those of Fragment, then its own.
 */
public final class ManagePlacesFragment_MembersInjector
    implements MembersInjector<ManagePlacesFragment> {
  private final MembersInjector<Fragment> supertypeInjector;

  /**
   * get is called each time injectMembers runs; the provider alone decides whether that yields a
   * shared DBManager or a new one.
   */
  private final Provider<DBManager> mDbManagerProvider;

  public ManagePlacesFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<DBManager> mDbManagerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mDbManagerProvider = mDbManagerProvider;
  }

  @Override
  public void injectMembers(ManagePlacesFragment instance) {
    // A null instance is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Comes before the own field, so a failure here leaves mDbManager unset.
    supertypeInjector.injectMembers(instance);
    instance.mDbManager = mDbManagerProvider.get();
  }

  public static MembersInjector<ManagePlacesFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<DBManager> mDbManagerProvider) {
    return new ManagePlacesFragment_MembersInjector(supertypeInjector, mDbManagerProvider);
  }
}
