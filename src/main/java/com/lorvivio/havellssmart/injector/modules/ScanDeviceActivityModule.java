/*
 * Dagger module that hands the single ScandeviceActivity it was built with to the graph, bound
 * under ActivityScope.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.ScandeviceActivity;

import dagger.Provides;

@dagger.Module
public class ScanDeviceActivityModule {
    private ScandeviceActivity mScandeviceActivity;

    /**
     * The activity passed here is the one every provide call returns unchanged.
     */
    public ScanDeviceActivityModule(ScandeviceActivity mScandeviceActivity) {
        this.mScandeviceActivity = mScandeviceActivity;
    }

    @Provides
    @ActivityScope
    ScandeviceActivity provideScanDeviceActivity() {return mScandeviceActivity; }
}
