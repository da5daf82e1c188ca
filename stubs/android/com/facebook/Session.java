// Stand-in for Facebook SDK 3's Session (sign-in service): opens at once with an access token
// that it makes, kept in the SharedPreferences file "key_data_fb" until it is closed and cleared.
package com.facebook;

import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session active;

	private final SharedPreferences prefs;
	private SessionState state = SessionState.CREATED;

	public Session(Context context) {
		prefs = context.getSharedPreferences("key_data_fb", Context.MODE_PRIVATE);
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	/**
	 * allowLoginUI is ignored, and the callback runs at once. The SDK may show a login screen and
	 * open later.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		if (session.getAccessToken() == null) {
			session.prefs.edit().putString("access_token", "FB-" + UUID.randomUUID()).commit();
		}
		session.state = SessionState.OPENED;
		setActiveSession(session);
		callback.call(session, SessionState.OPENED, null);
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public String getAccessToken() {
		return prefs.getString("access_token", null);
	}

	public void closeAndClearTokenInformation() {
		prefs.edit().clear().commit();
		state = SessionState.CLOSED;
	}
}
