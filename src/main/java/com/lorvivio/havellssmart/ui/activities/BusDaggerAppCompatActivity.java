package com.lorvivio.havellssmart.ui.activities;

import com.lorvivio.havellssmart.App;

/**
 * A screen that listens on App.bus while it is shown. The bus throws on a second register and on
 * an unregister without a register, so both calls are kept in step with a flag.
 */
public abstract class BusDaggerAppCompatActivity extends DaggerAppCompatActivity {

    private boolean mRegisteredForBus;

    protected void registerForBus() {
        if (!mRegisteredForBus) {
            App.bus.register(this);
            mRegisteredForBus = true;
        }
    }

    protected void unregisterForBus() {
        if (mRegisteredForBus) {
            App.bus.unregister(this);
            mRegisteredForBus = false;
        }
    }
}
