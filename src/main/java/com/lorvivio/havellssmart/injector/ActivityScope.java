/*
 * Dagger scope annotation, placed on the activity components and the receiver's component.
 */
package com.lorvivio.havellssmart.injector;

import javax.inject.Scope;

@Scope
public @interface ActivityScope {
}
