package com.zalralia.http;

final class RequestResultTask implements Runnable {
    final HttpRequestTask task;

    private final Object result;

    private final int resultCode;

    RequestResultTask(HttpRequestTask paramHttpRequestTask, int paramInt, Object paramObject) {
        this.task = paramHttpRequestTask;
        this.resultCode = paramInt;
        this.result = paramObject;
    }

    /**
     * Rechecked at run time, since the task may be cancelled after posting.
     */
    public final void run() {
        if ((this.task.listener != null) && (!this.task.isCancelled())) {
            this.task.listener.onSuccess(this.resultCode, this.result);
        }
    }
}
