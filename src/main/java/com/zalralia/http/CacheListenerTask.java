package com.zalralia.http;

/**
 * Posted when a cached response validates; keeps the listener and the request id.
 */
final class CacheListenerTask implements Runnable {
    final HttpRequestTask task;

    private final StringHttpListener listener;

    private final int resultCode;

    CacheListenerTask(HttpRequestTask paramHttpRequestTask, StringHttpListener paramStringHttpListener, int paramInt) {
        this.task = paramHttpRequestTask;
        this.listener = paramStringHttpListener;
        this.resultCode = paramInt;
    }

    public final void run() {
        if (!this.task.isCancelled()) {
            // The cached result is not passed on to the listener.
        }
    }
}
