package com.zalralia.http;

import android.content.Context;

import org.apache.http.HttpEntity;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * A network task run by TaskManager. Subclasses give the callback; the caller sets url, method and
 * body, and may override prepare, the timeouts, the entity and the cache settings.
 */
public abstract class BaseNetTask {
    private final Context context;
    private HttpCallback callback;
    private String url;
    private HttpMethod method = HttpMethod.METHOD_GET;
    private byte[] body;
    private final Map<String, String> headers = new HashMap<String, String>();
    private HttpURLConnection connection;
    private int responseCode;
    private volatile TaskState state = TaskState.PENDING;
    private volatile boolean cancelled;
    private long startTime;
    private long endTime;
    public int requestId;
    public Object aid;

    public BaseNetTask( Context context ) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public final void setCallback( HttpCallback callback ) {
        this.callback = callback;
    }

    public final HttpCallback getCallback() {
        return callback;
    }

    public final void setUrl( String url ) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * Runs first on the executor thread, before the listener hears of the start.
     */
    protected void prepare() {
    }

    public int getConnectTimeout() {
        return 15000;
    }

    public int getReadTimeout() {
        return 15000;
    }

    /**
     * Sent as request headers; a "Content-Encoding" with gzip compresses the body.
     */
    public final Map<String, String> getHeaders() {
        return headers;
    }

    public final void setMethod( HttpMethod method ) {
        this.method = method;
    }

    public final HttpMethod getMethod() {
        return method;
    }

    /**
     * Written instead of the body when not null.
     */
    public HttpEntity getEntity() {
        return null;
    }

    public final void setBody( byte[] body ) {
        this.body = body;
    }

    public final byte[] getBody() {
        return body;
    }

    final void setConnection( HttpURLConnection connection ) {
        this.connection = connection;
    }

    final HttpURLConnection getConnection() {
        return connection;
    }

    final void setResponseCode( int responseCode ) {
        this.responseCode = responseCode;
    }

    public final TaskState getState() {
        return state;
    }

    final void setState( TaskState state ) {
        this.state = state;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final void stop() {
        cancelled = true;
    }

    /**
     * A task that returns true is answered from HttpResponseCache while its copy is younger than
     * getCacheMaxAge seconds.
     */
    public boolean isCacheEnabled() {
        return false;
    }

    public int getCacheMaxAge() {
        return 0;
    }

    final void setStartTime( long startTime ) {
        this.startTime = startTime;
    }

    final long getStartTime() {
        return startTime;
    }

    final void setEndTime( long endTime ) {
        this.endTime = endTime;
    }

    final long getEndTime() {
        return endTime;
    }
}
