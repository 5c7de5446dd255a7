package com.zalralia.http;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class FileDownloadCallback implements HttpCallback {
    final FileDownloadTask task;

    FileDownloadCallback(FileDownloadTask paramFileDownloadTask) {
        this.task = paramFileDownloadTask;
    }

    /**
     * Data is dropped until onStart opens the file, or if opening failed. A failed write loses
     * that chunk, but the download goes on.
     */
    public final void onData(byte[] paramArrayOfByte, int paramInt) {
        try {
            if (this.task.outputStream != null) {
                this.task.outputStream.write(paramArrayOfByte, 0, paramInt);
            }
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
    }

    public final void onError(int paramInt, HttpError paramHttpError, Object paramObject) {
        // MALFORMEDURL maps to 1, UNKNOWN to 0, every other error to 3.
        int i = paramHttpError == HttpError.ERROR_MALFORMEDURL ? 1 : paramHttpError == HttpError.ERROR_UNKNOWN ? 0 : 3;
        FileDownloadTask.notifyError(this.task, paramInt, i, paramObject);
    }

    public final void onFinish(int paramInt, Object paramObject) {
        try {
            if (this.task.verifyDownload()) {
                this.task.notifySuccess(paramInt, paramObject);
            } else {
                FileDownloadTask.notifyError(this.task, paramInt, 2, paramObject);
            }
            // With a handler, the listener may run after the file is already deleted.
            if (this.task.deleteOnFinish)
                this.task.file.delete();
        } catch (Exception localException) {
            FileDownloadTask.notifyError(this.task, paramInt, 2, paramObject);
            localException.printStackTrace();
        } finally {
            // Runs on every path, so the stream is closed even when verification throws.
            this.task.closeStream();
        }
    }

    public final void onStart(int paramInt, Object paramObject) {
        // With no path set, the file goes into the cache directory under a name derived from the
        // URL.
        if (TextUtils.isEmpty(this.task.filePath)) {
            String filePath = CacheFileUtil.getCacheFileName(this.task.getUrl());
            this.task.filePath = (this.task.getContext().getCacheDir() + "/" + filePath);
        }
        try {
            this.task.file = new File(this.task.filePath);
            this.task.outputStream = new FileOutputStream(this.task.file);
        } catch (FileNotFoundException localFileNotFoundException) {
            localFileNotFoundException.printStackTrace();
            // The task is stopped and code 5 reported; outputStream stays null.
            this.task.stop();
            FileDownloadTask.notifyError(this.task, paramInt, 5, paramObject);
        }
    }
}
