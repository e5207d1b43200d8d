package com.lorvivio.havellssmart.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvivio.havellssmart.data.database.DBManager;

import javax.inject.Inject;

/**
 * Injection target of ConnectionChangeReceiverComponent; the tree holds no receiver of this name,
 * so it carries only its injected field and handles no broadcast.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Inject
    DBManager mDBManager;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
