/*
 * Exposes one NavigationDrawerFragment to a fragment-scoped component: the constructor stores it
 * and provideNavigationDrawerFragment returns that same object on every call, with no null check.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.ui.fragments.NavigationDrawerFragment;

import dagger.Provides;

@dagger.Module
public class NavigationDrawerFragmentModule {

    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Keeps the fragment passed in, so build a new module per NavigationDrawerFragment instance.
     */
    public NavigationDrawerFragmentModule(NavigationDrawerFragment navigationDrawerFragment) {
        mNavigationDrawerFragment = navigationDrawerFragment;
    }

    @Provides
    @FragmentScope
    NavigationDrawerFragment provideNavigationDrawerFragment() {
        return mNavigationDrawerFragment;
    }
}
