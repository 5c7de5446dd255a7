/*
 * Runnable that HttpRequestCallback posts to the task's handler to deliver an error to the task's
 * listener.
 */
package com.zalralia.http;

final class RequestProgressTask implements Runnable {
    final HttpRequestTask task;

    private final Object result;

    private final int id;

    private final int errorCode;

    RequestProgressTask(HttpRequestTask task, int id, Object result, int errorCode) {
        this.task = task;
        this.id = id;
        this.result = result;
        this.errorCode = errorCode;
    }

    /**
     * Rechecked at run time.
     */
    public final void run() {
        // Reads the listener and cancellation from the task at this point, so a task cancelled
        // after posting reports nothing.
        if ((this.task.listener != null) && (!this.task.isCancelled()))
            this.task.listener.onError(this.id, this.result);
    }
}
