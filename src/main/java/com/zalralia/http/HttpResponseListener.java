package com.zalralia.http;

public interface HttpResponseListener {
	/**
	 * id is the request id given to the callbacks.
	 */
	void onSuccess( int id, Object result );

	void onError( int id, Object result );
}
