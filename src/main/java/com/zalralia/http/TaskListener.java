/*
 * Callbacks for a task's start, error, data chunks and success or failure; AdsDownloadNotifier
 * stores listeners of this type.
 */
package com.zalralia.http;

public interface TaskListener {
    void onTaskStart( BaseNetTask task );

    void onTaskError( BaseNetTask task, HttpError error );

    void onTaskStateChanged( BaseNetTask task, boolean isSuccess );

    void onTaskData( BaseNetTask task, byte[] data, int length );
}
