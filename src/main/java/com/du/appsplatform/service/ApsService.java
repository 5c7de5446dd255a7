package com.du.appsplatform.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.du.appsplatform.loader.LoadScheduler;
import com.du.appsplatform.loader.NetworkState;

/**
 * The platform service that client apps bind to and register with. It starts the loader and is
 * active while at least one registered client lives.
 */
public class ApsService extends Service {
    private final AppsPlatformRegistrar registrar = new AppsPlatformRegistrar(this);
    int clientCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        LoadScheduler.start(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return registrar;
    }

    final synchronized void onClientRegistered() {
        clientCount++;
        NetworkState.setActive(true);
    }

    final synchronized void onClientDied(String packageName) {
        Log.d("ApsService", "client died: " + packageName);
        if (clientCount > 0 && --clientCount == 0) {
            NetworkState.setActive(false);
        }
    }
}
