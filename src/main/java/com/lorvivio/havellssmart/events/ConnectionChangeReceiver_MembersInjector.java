/*
 * Fills the injectable fields of a ConnectionChangeReceiver. The constructor and the static create
 * method only store a supertype injector and a DBManager provider. injectMembers first lets the
 * supertype injector handle inherited members, then assigns mDBManager from the provider.
 */
package com.lorvivio.havellssmart.events;

import android.content.BroadcastReceiver;

import com.lorvivio.havellssmart.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConnectionChangeReceiver_MembersInjector implements MembersInjector<ConnectionChangeReceiver> {
  private final MembersInjector<BroadcastReceiver> supertypeInjector;

  private final Provider<DBManager> mDBManagerProvider;

  public ConnectionChangeReceiver_MembersInjector(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<DBManager> mDBManagerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<ConnectionChangeReceiver> create(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<DBManager> mDBManagerProvider) {
    return new ConnectionChangeReceiver_MembersInjector(supertypeInjector, mDBManagerProvider);
  }

  @Override
  public void injectMembers(ConnectionChangeReceiver instance) {
    // A null target fails here, before either collaborator is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // A new get() runs on every injection, so whether receivers share one DBManager depends on the
    // provider passed in.
    instance.mDBManager = mDBManagerProvider.get();
  }
}
