// Stand-in for Facebook SDK 3's Response (sign-in service): the outcome of a Request.
package com.facebook;

public class Response {

	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
