/*
 * Kinds of failure a request can report; the callbacks here turn ERROR_MALFORMEDURL into 1,
 * ERROR_UNKNOWN into 0 and the rest into 3.
 */
package com.zalralia.http;

public enum HttpError {
	ERROR_MALFORMEDURL, ERROR_CONNECT_TIMEOUT, ERROR_IO, ERROR_UPLOAD, ERROR_DOWNLOAD, ERROR_UNKNOWN;
}
