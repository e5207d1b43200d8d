/*
 * Dagger module that stores the DetectedDevicesFragment passed at construction and provides that
 * one instance as a fragment-scoped binding, so anything injected within that scope sees the same
 * fragment.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.ui.fragments.DetectedDevicesFragment;

import dagger.Provides;

@dagger.Module
public class DetectedDevicesFragmentModule {

    private DetectedDevicesFragment mDetectedDevicesFragment;

    public DetectedDevicesFragmentModule(DetectedDevicesFragment detectedDevicesFragment) {
        mDetectedDevicesFragment = detectedDevicesFragment;
    }

    @Provides
    @FragmentScope
    DetectedDevicesFragment provideDetectedDevicesFragment() {
        return mDetectedDevicesFragment;
    }
}
