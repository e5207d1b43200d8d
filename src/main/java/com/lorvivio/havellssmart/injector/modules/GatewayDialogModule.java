package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.GatewayDialog;

import dagger.Provides;

@dagger.Module
public class GatewayDialogModule {

    private GatewayDialog mGatewayDialog;

    /**
     * Keeps the dialog passed in, so build a new module per GatewayDialog instance.
     */
    public GatewayDialogModule(GatewayDialog gatewayDialog) {
        mGatewayDialog = gatewayDialog;
    }

    @Provides
    @ActivityScope
    GatewayDialog provideGatewayDialog() {
        return mGatewayDialog;
    }
}
