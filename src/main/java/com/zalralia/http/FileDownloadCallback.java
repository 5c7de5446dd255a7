/*
 * HttpCallback that FileDownloadTask installs on itself to stream a response body into a file.
 * onStart picks the path and opens the stream, and onData appends each chunk. onFinish checks the
 * file through verifyDownload, reports success or error, and closes the stream, while onError maps
 * the HttpError to an integer code. Reports go through FileDownloadTask's notifySuccess and
 * notifyError, so they reach the listener on the task's handler when one is set.
 */
package com.zalralia.http;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class FileDownloadCallback implements HttpCallback {
    final FileDownloadTask task;

    FileDownloadCallback(FileDownloadTask task) {
        this.task = task;
    }

    public final void onData(byte[] data, int length) {
        try {
            // A null stream, as left when onStart could not open the file, makes this drop the
            // chunk.
            if (this.task.outputStream != null) {
                this.task.outputStream.write(data, 0, length);
            }
        } catch (IOException e) {
            // A failed write is only printed, and the download goes on.
            e.printStackTrace();
        }
    }

    public final void onError(int id, HttpError error, Object obj) {
        // ERROR_MALFORMEDURL gives 1, ERROR_UNKNOWN gives 0, and any other error, such as
        // ERROR_IO, gives 3.
        int code = error == HttpError.ERROR_MALFORMEDURL ? 1 : error == HttpError.ERROR_UNKNOWN ? 0 : 3;
        FileDownloadTask.notifyError(this.task, id, code, obj);
    }

    public final void onFinish(int id, Object obj) {
        try {
            if (this.task.verifyDownload()) {
                this.task.notifySuccess(id, obj);
            } else {
                // Code 2 marks a file that downloaded but failed verifyDownload; the catch below
                // uses the same code when any step here throws.
                FileDownloadTask.notifyError(this.task, id, 2, obj);
            }
            // Runs whether verification passed or failed, after the result is reported.
            if (this.task.deleteOnFinish)
                this.task.file.delete();
        } catch (Exception e) {
            FileDownloadTask.notifyError(this.task, id, 2, obj);
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on every path, the failing ones included.
            this.task.closeStream();
        }
    }

    public final void onStart(int id, Object obj) {
        // With no path set, the file goes in the app's cache directory, under a name CacheFileUtil
        // derives from the URL.
        if (TextUtils.isEmpty(this.task.filePath)) {
            String filePath = CacheFileUtil.getCacheFileName(this.task.getUrl());
            this.task.filePath = (this.task.getContext().getCacheDir() + "/" + filePath);
        }
        try {
            this.task.file = new File(this.task.filePath);
            this.task.outputStream = new FileOutputStream(this.task.file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            this.task.stop();
            FileDownloadTask.notifyError(this.task, id, 5, obj);
        }
    }
}
