/*
 * Dagger module that holds the AreasControlActivity passed at construction and offers it as a
 * binding, so objects in the graph can receive that activity.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.ui.activities.AreasControlActivity;

import dagger.Provides;

@dagger.Module
public class AreasControlActivityModule {

    private AreasControlActivity mAreasControlActivity;

    public AreasControlActivityModule(AreasControlActivity areasControlActivity) {
        mAreasControlActivity = areasControlActivity;
    }

    @Provides
    @FragmentScope
    AreasControlActivity provideAreasControlActivity() {
        return mAreasControlActivity;
    }
}
