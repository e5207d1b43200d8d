/*
 * Supplies DBManager for Dagger: each get() builds a new DBManager from the App that appProvider
 * returns at that moment, and create() wraps a provider in this factory.
 */
package com.lorvivio.havellssmart.data.database;

import com.lorvivio.havellssmart.App;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DBManager_Factory implements Factory<DBManager> {
  private final Provider<App> appProvider;

  public DBManager_Factory(Provider<App> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public DBManager get() {
    return new DBManager(appProvider.get());
  }

  public static Factory<DBManager> create(Provider<App> appProvider) {
    return new DBManager_Factory(appProvider);
  }
}
