package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.events.ConnectionChangeReceiver;
import com.lorvivio.havellssmart.injector.ActivityScope;

import dagger.Component;

/**
 * Has no module, so everything it injects comes from the AppComponent getters.
 */
@ActivityScope
@Component(dependencies = AppComponent.class)
public interface ConnectionChangeReceiverComponent {
    // Define an injection method that takes an instance of our broadcastreceiver.
    ConnectionChangeReceiver inject(ConnectionChangeReceiver connectionChangeReceiver);
}
