/*
 * Builds a component that fills the injectable members of a SearchSelectedGatewayService with a
 * DBManager taken from an AppComponent. Unlike the sibling components, its Builder needs only an
 * AppComponent, with no module. The constructor runs initialize(), which wraps getDBManager() in a
 * Factory and passes that provider to the service's members injector. inject() reuses that
 * injector for every service passed in.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.services.SearchSelectedGatewayService;
import com.lorvivio.havellssmart.services.SearchSelectedGatewayService_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerSearchSelectedGatewayServiceComponent implements SearchSelectedGatewayServiceComponent {
  /**
   * No caching: every get() asks the AppComponent anew through the captured Builder.
   */
  private Provider<DBManager> getDBManagerProvider;

  private MembersInjector<SearchSelectedGatewayService> searchSelectedGatewayServiceMembersInjector;

  private DaggerSearchSelectedGatewayServiceComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.getDBManagerProvider =
        new Factory<DBManager>() {
          @Override
          public DBManager get() {
            DBManager provided = builder.appComponent.getDBManager();
            // A null DBManager surfaces at injection time rather than at build().
            if (provided == null) {
              throw new NullPointerException("Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // The no-op first argument means the DBManager provider is the only dependency injected here.
    this.searchSelectedGatewayServiceMembersInjector =
        SearchSelectedGatewayService_MembersInjector.create(
            MembersInjectors.noOp(), getDBManagerProvider);
  }

  @Override
  public SearchSelectedGatewayService inject(SearchSelectedGatewayService service) {
    searchSelectedGatewayServiceMembersInjector.injectMembers(service);
    // Returns the same service instance so the call can be chained.
    return service;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    public SearchSelectedGatewayServiceComponent build() {
      // The only required value; build() fails here if appComponent() was never called.
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerSearchSelectedGatewayServiceComponent(this);
    }

    public Builder appComponent(AppComponent appComponent) {
      // Rejecting null here keeps the check in build() meaningful: it fires only when the setter
      // was skipped.
      if (appComponent == null) {
        throw new NullPointerException("appComponent");
      }
      this.appComponent = appComponent;
      return this;
    }
  }
}
