/*
 * Dagger module that keeps the AreasFragment given to its constructor and exposes it as a
 * fragment-scoped binding for whatever the graph injects.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.ui.fragments.AreasFragment;

import dagger.Provides;

@dagger.Module
public class AreasFragmentModule {

    private AreasFragment mAreasFragment;

    public AreasFragmentModule(AreasFragment areasFragment) {
        mAreasFragment = areasFragment;
    }

    @Provides
    @FragmentScope
    AreasFragment provideAreasFragment() {
        return mAreasFragment;
    }
}
