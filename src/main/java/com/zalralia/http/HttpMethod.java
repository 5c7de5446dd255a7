/*
 * The two HTTP methods a request can use: GET and POST.
 */
package com.zalralia.http;

public enum HttpMethod {
	METHOD_GET, METHOD_POST;
}
