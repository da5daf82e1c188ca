// Stand-in for Facebook SDK 3's Request (sign-in service): sends nothing; logs the graph path
// and every parameter when its session is open, and otherwise answers with an error.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

public class Request {

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
	}

	public Response executeAndWait() {
		if (session == null || !session.isOpened()) {
			return new Response(new FacebookRequestError("Session is not open"));
		}
		Log.i("FacebookStandIn", httpMethod + " " + graphPath);
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				Log.i("FacebookStandIn", key + " = " + parameters.get(key));
			}
		}
		return new Response(null);
	}
}
