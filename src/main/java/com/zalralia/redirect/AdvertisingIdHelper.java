/*
 * Fetches the advertising id by binding straight to the identifier service in the Google Play
 * services package and making one raw binder call. getAdvertisingIdInfo first checks the thread
 * and that the package is installed. It then binds and waits up to ten seconds for the binder,
 * which the connection callback passes through a one-slot queue. readId sends the request and
 * reads the reply. Once binding succeeds, the service is unbound whatever the outcome.
 */
package com.zalralia.redirect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play services for the advertising id through its identifier service. Blocks while
 * binding, so it must not run on the main thread.
 */
public final class AdvertisingIdHelper {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    /**
     * Written as the interface token of the request. The remote side checks it before handling
     * TRANSACTION_GET_ID.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;

    /**
     * Null when Google Play services is absent or hands no binder in time.
     */
    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // onServiceConnected is delivered on the main thread, so waiting on it there would block
        // that callback until the poll times out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // With capacity 1, offer drops any later binder, such as one from a reconnect, instead of
        // blocking the callback.
        final BlockingQueue<IBinder[]> binders = new LinkedBlockingQueue<IBinder[]>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wrapped in an array because LinkedBlockingQueue rejects null elements. A null
                // service therefore still arrives and is checked after the poll.
                binders.offer(new IBinder[]{service});
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION).setPackage(GMS_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            IBinder[] binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null || binder[0] == null) {
                return null;
            }
            return new AdvertisingIdInfo(readId(binder[0]));
        } finally {
            // In finally, so the connection is released after a success, a timeout or an exception
            // from readId.
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // Rethrows any exception the service wrote into the reply. It must come before
            // readString, because the reply holds that status first.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
