package com.du.appsplatform.loader;

/**
 * Runs one connectivity check with the context stored by LoadScheduler.start.
 */
final class NetworkCheckTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        NetworkState.checkConnectivity(LoadScheduler.context);
    }
}
