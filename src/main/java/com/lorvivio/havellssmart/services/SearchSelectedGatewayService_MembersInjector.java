/*
 * Dagger members injector that fills the injected fields of SearchSelectedGatewayService. It first
 * runs the injector for the Service supertype, then sets mDBManager from its provider. Whether
 * each injection gets a new DBManager or a shared one depends on the provider's scope.
 */
package com.lorvivio.havellssmart.services;

import android.app.Service;

import com.lorvivio.havellssmart.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchSelectedGatewayService_MembersInjector implements MembersInjector<SearchSelectedGatewayService> {
  private final MembersInjector<Service> supertypeInjector;

  private final Provider<DBManager> mDBManagerProvider;

  public SearchSelectedGatewayService_MembersInjector(MembersInjector<Service> supertypeInjector,
      Provider<DBManager> mDBManagerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mDBManagerProvider = mDBManagerProvider;
  }

  @Override
  public void injectMembers(SearchSelectedGatewayService instance) {
    // A null instance fails at once, before any supertype injection.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mDBManager = mDBManagerProvider.get();
  }

  /**
   * Factory used by generated component code to build this injector from its two dependencies.
   */
  public static MembersInjector<SearchSelectedGatewayService> create(MembersInjector<Service> supertypeInjector, Provider<DBManager> mDBManagerProvider) {
    return new SearchSelectedGatewayService_MembersInjector(supertypeInjector, mDBManagerProvider);
  }
}
