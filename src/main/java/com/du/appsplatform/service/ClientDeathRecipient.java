package com.du.appsplatform.service;

import android.os.IBinder;

/**
 * Watches one registered client's token and tells the service when that client dies.
 */
final class ClientDeathRecipient implements IBinder.DeathRecipient {
    final AppsPlatformRegistrar registrar;
    private final String packageName;
    private final IBinder token;

    ClientDeathRecipient(AppsPlatformRegistrar registrar, String packageName, IBinder token) {
        this.registrar = registrar;
        this.packageName = packageName;
        this.token = token;
    }

    @Override
    public final void binderDied() {
        token.unlinkToDeath(this, 0);
        registrar.service.onClientDied(packageName);
    }
}
