package com.zalralia.http;

/**
 * Posted when a cached response validates; keeps the listener and the request id.
 */
final class CacheListenerTask implements Runnable {
    final HttpRequestTask task;

    private final StringHttpListener listener;

    private final int id;

    CacheListenerTask(HttpRequestTask task, StringHttpListener listener, int id) {
        this.task = task;
        this.listener = listener;
        this.id = id;
    }

    public final void run() {
        if (!this.task.isCancelled()) {
            // The cached result is not passed on to the listener.
        }
    }
}
