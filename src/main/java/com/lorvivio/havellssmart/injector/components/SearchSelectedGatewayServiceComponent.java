/*
 * Declares a Dagger component with no modules of its own that injects a
 * SearchSelectedGatewayService from AppComponent's exposed bindings, under the activity scope
 * annotation.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.services.SearchSelectedGatewayService;

import dagger.Component;

@ActivityScope
@Component(dependencies = {AppComponent.class})
public interface SearchSelectedGatewayServiceComponent {
    SearchSelectedGatewayService inject(SearchSelectedGatewayService searchSelectedGatewayService);
}
