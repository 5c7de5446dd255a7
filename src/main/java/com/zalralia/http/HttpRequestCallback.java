/*
 * HttpCallback that HttpRequestTask installs to collect a text response and optionally keep a copy
 * of it. onStart may first read a saved copy, then opens an in-memory buffer that onData fills.
 * onFinish decodes the buffer, checks it with validateResponse, reports success or error, and on
 * success may save the text to a private file named after the URL. onError reports an error code
 * and may read that same file. Each run sets the task's resultCode, and every report goes through
 * the task's handler when one is set.
 */
package com.zalralia.http;

import android.content.Context;
import android.text.TextUtils;

import com.zalralia.http.cache.HttpResponseCache;
import com.welledex.utils.ApsLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

final class HttpRequestCallback implements HttpCallback {
    final HttpRequestTask task;

    HttpRequestCallback(HttpRequestTask task) {
        this.task = task;
    }

    /**
     * Used after a response fails validation or processing, so the shared HttpResponseCache drops
     * its entry for this URL; a null cache instance skips the step.
     */
    private void clearCachedResponse() {
        String url = this.task.getUrl();
        ApsLog.logDebug("HttpRequestTask", "clearRespCache : " + url);
        HttpResponseCache cache = HttpResponseCache.getInstance();
        if (cache != null) {
            cache.remove(url);
        }
    }

    public final void onData(byte[] data, int length) {
        try {
            // The stream is made in onStart and nulled by closeStreams, so chunks arriving outside
            // that window are dropped.
            if (this.task.responseStream != null) {
                this.task.responseStream.write(data, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(int id, HttpError error, Object object) {
        // Same mapping as FileDownloadCallback: ERROR_MALFORMEDURL is 1, ERROR_UNKNOWN is 0, and
        // any other error is 3.
        int code = 3;
        if (error == HttpError.ERROR_MALFORMEDURL) {
            code = 1;
        } else if (error == HttpError.ERROR_UNKNOWN) {
            code = 0;
        }
        task.resultCode = code;
        HttpRequestTask.afterRequest();
        // With useCache set, the saved copy is also looked up on error; the path matches where
        // onFinish writes, since openFileOutput places files under getFilesDir.
        if (task.useCache) {
            String name = CacheFileUtil.getCacheFileName(task.getUrl());
            String cache = null;
            Context context = task.getContext();
            StringBuilder sb = new StringBuilder(context.getFilesDir().getAbsolutePath()).append("/").append(name);
            // The saved file wins; the asset is read only when no saved file exists and assetName
            // is non-empty.
            if (CacheFileUtil.isFileExist(sb.toString())) {
                cache = CacheFileUtil.readFile(task.getContext(), name);
            } else if (!TextUtils.isEmpty(task.assetName)) {
                cache = CacheFileUtil.readAsset(task.getContext(), task.assetName);
            }
            if (!TextUtils.isEmpty(cache)) {
                ApsLog.logDebug("HttpRequestTask", cache);
                try {
                    // Saved text must pass the same validateResponse as live responses; its
                    // exceptions are caught so they cannot stop the error report below.
                    if (task.validateResponse(cache)) {
                        if ((task.listener != null) && ((task.listener instanceof StringHttpListener)) && (!task.isCancelled())) {
                            StringHttpListener stringListener = (StringHttpListener) task.listener;
                            if (task.handler != null) {
                                // Posted only when a handler is set; with no handler, this step
                                // does nothing.
                                task.handler.post(new CacheListenerTask(task, stringListener, id));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The error is reported whether or not saved text was found; on the same handler, it is
        // queued after any cache task posted above.
        if (task.listener != null && !task.isCancelled()) {
            if (task.handler != null) {
                task.handler.post(new RequestProgressTask(task, id, object, code));
            } else {
                task.listener.onError(id, object);
            }
        }
    }

    @Override
    public final void onFinish(int id, Object object) {
        // -1 marks a run that reached onFinish; the failure branches below overwrite it with 4 or
        // 2.
        task.resultCode = -1;
        HttpRequestTask.afterRequest();
        try {
            // Uses the platform default charset. A null buffer, as when onStart never ran, throws
            // here and lands in the catch with code 2.
            String response = new String(task.responseBuffer.toByteArray());
            if (task.validateResponse(response)) {
                // Success is reported before saving, so a failed save only prints its error and
                // never turns the result into an error.
                task.notifySuccess(id, object);
                if (task.saveResponse) {
                    FileOutputStream stream = null;
                    FileChannel channel = null;
                    String name = CacheFileUtil.getCacheFileName(task.getUrl());
                    Context context = task.getContext();
                    try {
                        // MODE_PRIVATE replaces any earlier file with the same name, so the file
                        // holds the latest valid response for this URL.
                        stream = context.openFileOutput(name, Context.MODE_PRIVATE);
                        channel = stream.getChannel();
                        byte[] bytes = response.getBytes();
                        ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
                        buffer.put(bytes);
                        // flip sets the limit to the bytes put and the position to 0. For a 5-byte
                        // response, position goes from 5 to 0 with limit 5; without flip, write
                        // would send nothing.
                        buffer.flip();
                        channel.write(buffer);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    } finally {
                        // Channel and stream each get their own catch, so a failure closing one
                        // cannot skip the other.
                        if (channel != null)
                        {
                            try {
                                channel.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // 4 marks a response that arrived but failed validateResponse.
                task.resultCode = 4;
                if (task.listener != null && !task.isCancelled()) {
                    if (task.handler != null) {
                        task.handler.post(new RequestProgressTask(task, id, object, task.resultCode));
                    } else {
                        task.listener.onError(id, object);
                    }
                }
                // Runs after the error is reported, as in the exception path below.
                clearCachedResponse();
            }
        } catch (Exception error) {
            // 2 marks any exception while decoding, validating, reporting or saving the response.
            task.resultCode = 2;
            if (task.listener != null && !task.isCancelled()) {
                if (task.handler != null) {
                    task.handler.post(new RequestProgressTask(task, id, object, task.resultCode));
                } else {
                    task.listener.onError(id, object);
                }
            }
            error.printStackTrace();
            clearCachedResponse();
        } finally {
            // Runs on every path, so the buffers never outlive the request.
            task.closeStreams();
        }

    }

    @Override
    public final void onStart(int id, Object object) {
        HttpRequestTask.beforeRequest();
        // With readCacheOnStart set, a saved or asset copy is checked before any data arrives, in
        // the same lookup order as onError.
        if (task.readCacheOnStart) {
            String name = CacheFileUtil.getCacheFileName(task.getUrl());
            Context context = task.getContext();
            StringBuilder sb = new StringBuilder(context.getFilesDir().getAbsolutePath()).append("/").append(name);
            String data = null;
            if (CacheFileUtil.isFileExist(sb.toString())) {
                data = CacheFileUtil.readFile(task.getContext(), name);
            } else if (!TextUtils.isEmpty(task.assetName)) {
                data = CacheFileUtil.readAsset(task.getContext(), task.assetName);
            }
            if (!TextUtils.isEmpty(data)) {
                ApsLog.logDebug("HttpRequestTask", data);
                try {
                    if (task.validateResponse(data)) {
                        if ((task.listener != null) && ((task.listener instanceof StringHttpListener)) && (!task.isCancelled())) {
                            StringHttpListener stringListener = (StringHttpListener) task.listener;
                            if (task.handler != null) {
                                task.handler.post(new CacheListenerTask(task, stringListener, id));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Must be made here, before the first onData, since onData writes only when responseStream
        // is non-null; the DataOutputStream writes into responseBuffer, which onFinish decodes.
        task.responseBuffer = new ByteArrayOutputStream();
        task.responseStream = new DataOutputStream(task.responseBuffer);
    }
}
