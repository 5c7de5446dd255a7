package com.welledex.stubs;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's Binder driver between two processes, which Robolectric lacks: a binder
 * that looks remote (it has no local interface), forwards each transaction to the target binder,
 * keeps the death recipients linked to it and calls them when kill() ends its "process".
 */
public final class RemoteBinder extends Binder {
    private final IBinder target;
    private final List<IBinder.DeathRecipient> recipients = new ArrayList<>();

    /** target may be null for a client token that is only watched. */
    public RemoteBinder(IBinder target) {
        this.target = target;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return target != null && target.transact(code, data, reply, flags);
    }

    @Override
    public synchronized void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
        recipients.add(recipient);
    }

    @Override
    public synchronized boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
        return recipients.remove(recipient);
    }

    public void kill() {
        List<IBinder.DeathRecipient> linked;
        synchronized (this) {
            linked = new ArrayList<>(recipients);
        }
        for (IBinder.DeathRecipient recipient : linked) {
            recipient.binderDied();
        }
    }
}
