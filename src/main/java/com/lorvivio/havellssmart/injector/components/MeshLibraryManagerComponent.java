/*
 * Declares an activity-scoped Dagger component, with no modules of its own, that injects a
 * MeshLibraryManager using the bindings AppComponent exposes.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.injector.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(dependencies = {AppComponent.class})
public interface MeshLibraryManagerComponent {
    MeshLibraryManager inject(MeshLibraryManager meshLibraryManager);
}
