/*
 * Runs as a short-lived activity with no layout. onCreate reads four extras and opens the Facebook
 * session, asking the user to log in when needed, and the status callback decides the rest. On an
 * open session it stores the access token and a logged-in flag, then either finishes or starts
 * Post for types "2" and "3". Post picks the Graph path from the type, sends the request off the
 * main thread, shows the result in a toast and moves on to the timeline.
 */
package com.calnevel.hipminet.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.calnevel.hipminet.TimelineActivity;
import com.calnevel.hipminet.util.Credential;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Connects the Facebook account and shares a moment on it. Type "0" (profile screen) and "1" (a
 * share screen) open a session and store it; type "2" posts the text with the moment's link, type
 * "3" with its picture, and then goes on to the timeline.
 */
public class FacebookSocial extends Activity {
	/**
	 * Set once from the launching Intent. Post reads them later, so they must be filled before the
	 * session callback can start it.
	 */
	private String text, link, type, imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		text = b.getString("TEXT");
		link = b.getString("LINK");
		type = b.getString("TYPE");
		imageUrl = b.getString("IMAGE");
		// Passing true lets the login screen appear when no cached session exists.
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					Credential.saveCredentialData(FacebookSocial.this, "fb_access_token", session.getAccessToken());
					Credential.saveCredentialData(FacebookSocial.this, "data_login_fb", "1");
					if (type.equals("2") || type.equals("3")) {
						new Post().execute(session);
					} else {
						finish();
					}
				} else if (exception != null) {
					Toast.makeText(FacebookSocial.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

	class Post extends AsyncTask<Session, Void, Response> {
		@Override
		protected Response doInBackground(Session... params) {
			Bundle postParams = new Bundle();
			String path;
			// Type "3" uploads the picture from its URL and puts the link in the caption, so text
			// "Hi" and link L give message "Hi L". Any other type posts text and link to the feed.
			if (type.equals("3")) {
				path = "me/photos";
				postParams.putString("url", imageUrl);
				postParams.putString("message", text + " " + link);
			} else {
				path = "me/feed";
				postParams.putString("message", text);
				postParams.putString("link", link);
			}
			return new Request(params[0], path, postParams, HttpMethod.POST).executeAndWait();
		}

		@Override
		protected void onPostExecute(Response response) {
			super.onPostExecute(response);
			if (response.getError() == null) {
				Toast.makeText(FacebookSocial.this, "Shared on Facebook", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(FacebookSocial.this, response.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
			// Success and failure both finish this screen and open the timeline, so a failed share
			// shows only in the toast.
			finish();
			TimelineActivity.show(FacebookSocial.this);
		}
	}

	/**
	 * May be called from a worker thread, so it only starts the activity.
	 */
	public static void show(Context context, String text, String link, String type, String imageUrl) {
		Intent intent = new Intent(context, FacebookSocial.class);
		// A null text is sent as "", so the message never carries the word null.
		intent.putExtra("TEXT", text == null ? "" : text);
		intent.putExtra("LINK", link);
		intent.putExtra("TYPE", type);
		intent.putExtra("IMAGE", imageUrl);
		context.startActivity(intent);
	}
}
