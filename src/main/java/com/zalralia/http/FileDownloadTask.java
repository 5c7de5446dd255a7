/*
 * Base for network tasks that save a response body to a file. FileDownloadCallback drives it, and
 * subclasses supply verifyDownload to judge the finished file. Results reach an
 * HttpResponseListener in one of two ways: directly on the reporting thread, or through
 * FileResultTask and FileProgressTask posted to handler when it is set. Both paths skip delivery
 * when there is no listener or the task is cancelled.
 */
package com.zalralia.http;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;

public abstract class FileDownloadTask extends BaseNetTask {
    /**
     * Field initializers run before the constructor body, so callback already exists when it is
     * handed to setCallback.
     */
    private HttpCallback callback = new FileDownloadCallback(this);
    protected HttpResponseListener listener;
    /**
     * Set by setFilePath or, if still empty at start, filled in by FileDownloadCallback.onStart.
     */
    String filePath;
    FileOutputStream outputStream;
    File file;
    /**
     * When true, the file is deleted after onFinish reports its result.
     */
    boolean deleteOnFinish;
    /**
     * When non-null, results are posted to it; when null, the listener is called on the thread
     * that reports the event.
     */
    Handler handler;


    public FileDownloadTask( Context context ) {
        super(context);
        super.setCallback(this.callback);
    }

    /**
     * Static and package-private so FileDownloadCallback can report errors; cancellation is
     * checked here and, on the handler path, again when the posted task runs.
     */
    static void notifyError( FileDownloadTask task, int id, int code, Object obj ) {
        if (task.listener != null && !task.isCancelled()) {
            if (task.handler != null) {
                task.handler.post(new FileProgressTask(task, id, obj, code));
            } else {
                task.listener.onError(id, obj);
            }
        }
    }

    protected final void notifySuccess( int id, Object obj ) {
        if (this.listener != null && !isCancelled()) {
            if (this.handler != null) {
                this.handler.post(new FileResultTask(this, id, obj));
            } else {
                this.listener.onSuccess(id, obj);
            }
        }
    }

    /**
     * Called from onFinish after the whole body is written; false, or an exception, makes onFinish
     * report code 2.
     */
    protected abstract boolean verifyDownload();

    public final void setFilePath( String filePath ) {
        this.filePath = filePath;
    }

    /**
     * Nulls the stream after closing it, so a second call does nothing.
     */
    protected final void closeStream() {
        try {
            if (this.outputStream != null) {
                this.outputStream.close();
                this.outputStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setListener( HttpResponseListener listener ) {
        this.listener = listener;
    }
}
