package com.du.appsplatform.loader;

/**
 * Runs one connectivity check with the context stored by LoadScheduler.start. The byte argument is
 * ignored.
 */
final class NetworkCheckTask implements Runnable {
    private NetworkCheckTask() {
    }

    NetworkCheckTask(byte b) {
        this();
    }

    @Override // java.lang.Runnable
    public final void run() {
        NetworkState.checkConnectivity(LoadScheduler.context);
    }
}
