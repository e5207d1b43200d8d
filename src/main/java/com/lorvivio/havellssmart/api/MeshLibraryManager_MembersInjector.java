/*
 * Sets the injected fields of a MeshLibraryManager. injectMembers rejects null, runs the Handler
 * supertype injector, then assigns mDBManager from the provider.
 */
package com.lorvivio.havellssmart.api;

import android.os.Handler;

import com.lorvivio.havellssmart.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MeshLibraryManager_MembersInjector implements MembersInjector<MeshLibraryManager> {
  private final MembersInjector<Handler> supertypeInjector;

  private final Provider<DBManager> mDBManagerProvider;

  /**
   * Both dependencies are kept exactly as passed in, and create only forwards to this constructor.
   */
  public MeshLibraryManager_MembersInjector(
      MembersInjector<Handler> supertypeInjector, Provider<DBManager> mDBManagerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<MeshLibraryManager> create(
      MembersInjector<Handler> supertypeInjector, Provider<DBManager> mDBManagerProvider) {
    return new MeshLibraryManager_MembersInjector(supertypeInjector, mDBManagerProvider);
  }

  @Override
  public void injectMembers(MeshLibraryManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype fields are filled first, so the subclass field is set after whatever the Handler
    // injector does.
    supertypeInjector.injectMembers(instance);
    // get() is called once per injectMembers call.
    instance.mDBManager = mDBManagerProvider.get();
  }
}
