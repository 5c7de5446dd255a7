package com.zalralia.http;

final class FileResultTask implements Runnable {
    final FileDownloadTask task;

    private final Object result;

    private final int resultCode;

    FileResultTask(FileDownloadTask paramFileDownloadTask, int paramInt, Object paramObject) {
        this.task = paramFileDownloadTask;
        this.resultCode = paramInt;
        this.result = paramObject;
    }

    /**
     * Rechecked here because the task may be cancelled between posting and running.
     */
    public final void run() {
        if ((this.task.listener != null) && (!this.task.isCancelled()))
            this.task.listener.onSuccess(this.resultCode, this.result);
    }
}
