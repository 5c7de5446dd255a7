/*
 * Events a network task reports while running a request: its start, each chunk of body data, an
 * error, or the finish.
 */
package com.zalralia.http;

public interface HttpCallback {
    void onData( byte[] data, int length );

    void onError( int id, HttpError error, Object obj );

    void onStart( int id, Object obj );

    void onFinish( int id, Object obj );
}
