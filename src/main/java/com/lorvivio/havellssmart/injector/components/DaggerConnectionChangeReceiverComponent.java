/*
 * Dagger-built component that injects ConnectionChangeReceiver with a DBManager taken from an
 * AppComponent. Unlike the activity components, its Builder needs only the AppComponent.
 * initialize wires one provider and the receiver's members injector. inject then fills the given
 * receiver in place and returns it.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.events.ConnectionChangeReceiver;
import com.lorvivio.havellssmart.events.ConnectionChangeReceiver_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerConnectionChangeReceiverComponent
    implements ConnectionChangeReceiverComponent {
  private Provider<DBManager> getDBManagerProvider;

  private MembersInjector<ConnectionChangeReceiver> connectionChangeReceiverMembersInjector;

  private DaggerConnectionChangeReceiverComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // The AppComponent is consulted on every get, and a null DBManager throws NullPointerException
    // during injection.
    this.getDBManagerProvider =
        new Factory<DBManager>() {
          @Override
          public DBManager get() {
            DBManager provided = builder.appComponent.getDBManager();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // The no-op supertype injector leaves BroadcastReceiver's members alone, so injection only
    // sets mDBManager.
    this.connectionChangeReceiverMembersInjector =
        ConnectionChangeReceiver_MembersInjector.create(
            MembersInjectors.noOp(), getDBManagerProvider);
  }

  @Override
  public ConnectionChangeReceiver inject(ConnectionChangeReceiver connectionChangeReceiver) {
    connectionChangeReceiverMembersInjector.injectMembers(connectionChangeReceiver);
    return connectionChangeReceiver;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    public ConnectionChangeReceiverComponent build() {
      // Building without an AppComponent throws IllegalStateException, because every provider in
      // initialize reads builder.appComponent.
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerConnectionChangeReceiverComponent(this);
    }

    public Builder appComponent(AppComponent appComponent) {
      if (appComponent == null) {
        throw new NullPointerException("appComponent");
      }
      this.appComponent = appComponent;
      return this;
    }
  }
}
