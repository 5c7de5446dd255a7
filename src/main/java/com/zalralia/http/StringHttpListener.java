/*
 * Subtype of HttpResponseListener that adds no methods; HttpRequestCallback posts its cache task
 * only for listeners of this type.
 */
package com.zalralia.http;

public interface StringHttpListener extends HttpResponseListener
{
}
