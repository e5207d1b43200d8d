/*
 * Dagger module that supplies the TemperatureControlFragment given to its constructor, bound under
 * FragmentScope, so dependents of that fragment receive this exact instance.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.ui.fragments.TemperatureControlFragment;

import dagger.Provides;

@dagger.Module
public class TemperatureControlFragmentModule {
    private TemperatureControlFragment mTemperatureControlFragment;

    public TemperatureControlFragmentModule(
            TemperatureControlFragment mTemperatureControlFragment) {
        this.mTemperatureControlFragment = mTemperatureControlFragment;
    }

    /**
     * Returns the stored reference as is; the private field is only assigned in the constructor.
     */
    @Provides
    @FragmentScope
    TemperatureControlFragment provideTemperatureControlFragment() {
        return mTemperatureControlFragment;
    }
}
