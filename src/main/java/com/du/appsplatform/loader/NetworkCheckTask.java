package com.du.appsplatform.loader;

/**
 * Runs one connectivity check with the context stored by LoadScheduler.start.
 */
final class NetworkCheckTask implements Runnable {
    @Override
    public final void run() {
        NetworkState.checkConnectivity(LoadScheduler.context);
    }
}
