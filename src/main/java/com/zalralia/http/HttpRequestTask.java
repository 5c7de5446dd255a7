/*
 * Base for network tasks that fetch a text response. HttpRequestCallback drives it, and subclasses
 * supply validateResponse to accept or reject the text. Package-private flags control copies of
 * the response: saveResponse writes valid text to a private file, useCache reads that file on
 * error, readCacheOnStart reads it before the request, and assetName names an asset read when no
 * saved file exists. Results reach listener directly or, when handler is set, through
 * RequestResultTask and RequestProgressTask posted to it.
 */
package com.zalralia.http;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public abstract class HttpRequestTask extends BaseNetTask {
    private HttpCallback callback;
    protected HttpResponseListener listener;
    /**
     * Made in onStart and decoded in onFinish; package-private so HttpRequestCallback can use it.
     */
    ByteArrayOutputStream responseBuffer;
    DataOutputStream responseStream;
    Handler handler;
    boolean saveResponse;
    boolean useCache;
    boolean readCacheOnStart;
    String assetName;
    protected final String retCodeKey = "retCode";
    protected final String retMsgKey = "retMsg";
    protected final String dataKey = "data";
    /**
     * Set by HttpRequestCallback: -1 after a finished run that validates, 4 when validation fails,
     * 2 on an exception while finishing, and 0, 1 or 3 from onError.
     */
    int resultCode;

    public HttpRequestTask( Context context ) {
        super(context);
        this.callback = new HttpRequestCallback(this);
        super.setCallback(this.callback);
    }

    protected static void beforeRequest() {
    }

    protected static void afterRequest() {
    }

    /**
     * Cancellation is checked here and, when a handler is used, again in RequestResultTask.
     */
    protected final void notifySuccess( int id, Object obj ) {
        if (this.listener != null && !isCancelled()) {
            if (this.handler != null) {
                this.handler.post(new RequestResultTask(this, id, obj));
            } else {
                this.listener.onSuccess(id, obj);
            }
        }
    }

    public final void setListener( HttpResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the whole decoded body in onFinish, and any saved or asset copy before it is used.
     * A false result makes onFinish report code 4; an exception thrown there gives code 2.
     */
    protected abstract boolean validateResponse( String response );

    /**
     * Both fields are nulled, so onData drops later chunks until onStart makes new streams.
     */
    protected final void closeStreams() {
        try {
            if (this.responseBuffer != null) {
                this.responseBuffer.close();
                this.responseBuffer = null;
            }
            if (this.responseStream != null) {
                this.responseStream.close();
                this.responseStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
