package com.lorvivio.havellssmart.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorvivio.havellssmart.data.database.DBManager;

import javax.inject.Inject;

/**
 * Injection target of SearchSelectedGatewayServiceComponent; the tree holds no service of this
 * name, so it carries only its injected field and binds to nothing.
 */
public class SearchSelectedGatewayService extends Service {

    @Inject
    DBManager mDBManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
