package com.zalralia.http;

final class FileProgressTask implements Runnable {

    final FileDownloadTask task;

    private final Object result;

    private final int resultCode;

    private final int errorCode;

    FileProgressTask(FileDownloadTask paramFileDownloadTask, int paramInt1, Object paramObject, int paramInt2) {
        this.task = paramFileDownloadTask;
        this.resultCode = paramInt1;
        this.result = paramObject;
        this.errorCode = paramInt2;
    }

    /**
     * Rechecked at run time; the listener receives the request id as its result code.
     */
    public final void run() {
        if ((this.task.listener != null) && (!this.task.isCancelled()))
            this.task.listener.onError(this.resultCode, this.result);
    }


}
