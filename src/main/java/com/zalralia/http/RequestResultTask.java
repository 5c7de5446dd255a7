/*
 * Runnable that HttpRequestTask.notifySuccess posts to the task's handler to deliver success to
 * its listener.
 */
package com.zalralia.http;

final class RequestResultTask implements Runnable {
    final HttpRequestTask task;

    private final Object result;

    private final int id;

    RequestResultTask(HttpRequestTask task, int id, Object result) {
        this.task = task;
        this.id = id;
        this.result = result;
    }

    public final void run() {
        // Checked when run, so cancelling after the post suppresses the call.
        if ((this.task.listener != null) && (!this.task.isCancelled())) {
            this.task.listener.onSuccess(this.id, this.result);
        }
    }
}
