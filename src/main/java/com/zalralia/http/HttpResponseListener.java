package com.zalralia.http;

public abstract interface HttpResponseListener {
	/**
	 * resultCode carries the request id given to the callbacks, not an error code.
	 */
	public abstract void onSuccess( int resultCode, Object paramObject );

	public abstract void onError( int resultCode, Object paramObject );
}
