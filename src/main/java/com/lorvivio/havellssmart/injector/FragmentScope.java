/*
 * Dagger scope annotation, placed on the component that injects AreasFragment.
 */
package com.lorvivio.havellssmart.injector;

import javax.inject.Scope;

@Scope
public @interface FragmentScope {
}
