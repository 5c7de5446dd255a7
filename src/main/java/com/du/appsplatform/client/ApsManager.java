/*
 * Process-wide singleton that binds this app to the service answering the CORE_SERVICE action
 * inside its own package, and keeps the resulting interface. init must run first, because it
 * stores the context and package name that bind reads. ApsServiceConnection fills in service once
 * the connection arrives, and ServiceDeathRecipient clears it and calls bind again when the
 * service dies.
 */
package com.du.appsplatform.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.du.appsplatform.IAppsPlatformService;

public final class ApsManager {
    private static ApsManager instance = new ApsManager();
    private Context context = null;
    IAppsPlatformService service = null;
    String packageName = null;

    private ApsManager() {
    }

    public static ApsManager getInstance() {
        return instance;
    }

    /**
     * Only the first context is kept, but every call still attempts a bind.
     */
    public final void init(Context con) {
        if (context == null) {
            context = con;
            packageName = context.getPackageName();
        }
        bind();
    }

    public final void bind() {
        // service stays null until onServiceConnected runs, so each call made before then requests
        // another bind.
        if (service == null) {
            try {
                if (context.getPackageManager().getApplicationInfo(packageName, 0) != null) {
                    // The service is started if it is not already running.
                    if (!context.bindService(new Intent("com.du.appsplatform.CORE_SERVICE").setPackage(packageName), new ApsServiceConnection(this), Context.BIND_AUTO_CREATE)) {
                        Log.e("ApsMgr", "bindService error");
                    }
                }
            } catch (Throwable e) {
                // Every failure is printed and swallowed, including the NameNotFoundException that
                // getApplicationInfo throws for an unknown package.
                e.printStackTrace();
            }
        }
    }
}
