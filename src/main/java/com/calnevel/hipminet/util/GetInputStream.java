package com.calnevel.hipminet.util;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Posts a form to the backend and hands back the response body, or null when there is no usable
 * response. Signed-in calls send the token and session as the request headers "token" and
 * "session". When the system property hipminet.server is set, it replaces the scheme and host of
 * every URL.
 */
public class GetInputStream {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public GetInputStream(Context context) {
	}

	public InputStream postInputStream(String url, List<NameValuePair> nameValuePairs) {
		return post(url, null, null, nameValuePairs);
	}

	public InputStream postInputStream2(String url, String token, String session, List<NameValuePair> nameValuePairs) {
		return post(url, token, session, nameValuePairs);
	}

	public InputStream postInputStream3(String url, String token, String session, List<NameValuePair> nameValuePairs) {
		return post(url, token, session, nameValuePairs);
	}

	private InputStream post(String url, String token, String session, List<NameValuePair> nameValuePairs) {
		try {
			// Timeouts are in milliseconds: 15 s to connect and 30 s per read, so a backend that
			// never answers turns into null after about that long instead of hanging the
			// AsyncTask.
			HttpURLConnection conn = (HttpURLConnection) serverUrl(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (token != null) {
				conn.setRequestProperty("token", token);
			}
			if (session != null) {
				conn.setRequestProperty("session", session);
			}
			OutputStream os = conn.getOutputStream();
			// The form is written and closed before the status is asked for, since asking for the
			// status sends the request and waits for the reply.
			os.write(URLEncodedUtils.format(nameValuePairs, "UTF-8").getBytes("UTF-8"));
			os.close();
			// Any status outside 200–299 counts as no reply. For example, 404 / 100 = 4, so the
			// caller gets null, just as for an exception.
			if (conn.getResponseCode() / 100 != 2) {
				conn.disconnect();
				return null;
			}
			return conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static URL serverUrl(String url) throws MalformedURLException {
		String server = System.getProperty("hipminet.server");
		if (server == null || server.equals("")) {
			return new URL(url);
		}
		return new URL(server + new URL(url).getFile());
	}
}
