/*
 * A MembersInjector for NavigationDrawerFragment built by create from two parts. The Fragment
 * injector runs first on each target, and a DBManager provider's value then goes into mDbManager.
 */
package com.lorvivio.havellssmart.ui.fragments;

import androidx.fragment.app.Fragment;

import com.lorvivio.havellssmart.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills NavigationDrawerFragment's injected fields: first those of Fragment, then its own.
 */
public final class NavigationDrawerFragment_MembersInjector
    implements MembersInjector<NavigationDrawerFragment> {
  private final MembersInjector<Fragment> supertypeInjector;

  /**
   * Queried once per injectMembers call, after the Fragment injector has finished.
   */
  private final Provider<DBManager> mDbManagerProvider;

  public NavigationDrawerFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<DBManager> mDbManagerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mDbManagerProvider = mDbManagerProvider;
  }

  @Override
  public void injectMembers(NavigationDrawerFragment instance) {
    // A null instance is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // A plain field write, so the field must not be private; it is package-private in the
    // fragment, which sits in the same package.
    instance.mDbManager = mDbManagerProvider.get();
  }

  public static MembersInjector<NavigationDrawerFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<DBManager> mDbManagerProvider) {
    return new NavigationDrawerFragment_MembersInjector(supertypeInjector, mDbManagerProvider);
  }
}
