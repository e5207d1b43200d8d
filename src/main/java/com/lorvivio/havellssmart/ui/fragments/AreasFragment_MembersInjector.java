/*
 * An instance built by create holds the Fragment injector and a DBManager provider. injectMembers
 * runs the Fragment injector first and only then stores the provider's value in mDbManager, so the
 * subclass field is set last.
 */
package com.lorvivio.havellssmart.ui.fragments;

import androidx.fragment.app.Fragment;

import com.lorvivio.havellssmart.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills AreasFragment's injected fields: first those of Fragment, then its own.
 */
public final class AreasFragment_MembersInjector implements MembersInjector<AreasFragment> {
  private final MembersInjector<Fragment> supertypeInjector;

  /**
   * Asked once per injectMembers call; whether the same DBManager comes back each time is up to
   * the provider.
   */
  private final Provider<DBManager> mDbManagerProvider;

  public AreasFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector, Provider<DBManager> mDbManagerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mDbManagerProvider = mDbManagerProvider;
  }

  @Override
  public void injectMembers(AreasFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mDbManager = mDbManagerProvider.get();
  }

  public static MembersInjector<AreasFragment> create(
      MembersInjector<Fragment> supertypeInjector, Provider<DBManager> mDbManagerProvider) {
    return new AreasFragment_MembersInjector(supertypeInjector, mDbManagerProvider);
  }
}
