/*
 * Runnable that FileDownloadTask.notifySuccess posts to the task's handler to deliver success to
 * its listener.
 */
package com.zalralia.http;

final class FileResultTask implements Runnable {
    final FileDownloadTask task;

    private final Object result;

    private final int id;

    FileResultTask(FileDownloadTask task, int id, Object result) {
        this.task = task;
        this.id = id;
        this.result = result;
    }

    public final void run() {
        // Checked when run, so a task cancelled after the post reports nothing.
        if ((this.task.listener != null) && (!this.task.isCancelled()))
            this.task.listener.onSuccess(this.id, this.result);
    }
}
