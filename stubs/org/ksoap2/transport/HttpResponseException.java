// Stands in for ksoap2-android's org.ksoap2.transport.HttpResponseException (not served by any registry here).
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {
	private final int statusCode;

	public HttpResponseException(String detailMessage, int statusCode) {
		super(detailMessage);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
