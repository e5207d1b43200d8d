/*
 * Dagger module that captures the AreasPickerActivity passed to its constructor and provides that
 * same instance as an activity-scoped binding to the components using it.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.AreasPickerActivity;

import dagger.Provides;

@dagger.Module
public class AreasPickerActivityModule {

    private AreasPickerActivity mAreasPickerActivity;

    public AreasPickerActivityModule(AreasPickerActivity AreasPickerActivity) {
        mAreasPickerActivity = AreasPickerActivity;
    }

    @Provides
    @ActivityScope
    AreasPickerActivity provideAreasPickerActivity() {
        return mAreasPickerActivity;
    }
}
