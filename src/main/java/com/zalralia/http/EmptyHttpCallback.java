/*
 * HttpCallback whose four methods ignore every event they receive; the task passed in is only
 * stored.
 */
package com.zalralia.http;

final class EmptyHttpCallback implements HttpCallback
{
    final BaseNetTask task;

    EmptyHttpCallback( BaseNetTask task ) {
        this.task = task;
    }

    @Override
    public final void onError( int id, HttpError error, Object obj ) {

    }

    @Override
    public final void onStart( int id, Object obj ) {

    }

    @Override
    public final void onData( byte[] data, int length ) {

    }

    @Override
    public final void onFinish( int id, Object obj ){

    }


}
