/*
 * One activity runs two flows, chosen by the TYPE extra. Type "2" builds a client from the saved
 * access token and secret, tweets the text in the background, then moves on to FacebookSocial or
 * the timeline. Any other type runs the OAuth exchange. Authorize gets a request token and loads
 * the authorize page in a WebView. The WebViewClient catches the redirect to CALLBACK and passes
 * its oauth_verifier to Access, which trades it for an access token and saves it. requestToken is
 * shared between the two tasks, so Access depends on Authorize having succeeded.
 */
package com.calnevel.hipminet.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calnevel.hipminet.TimelineActivity;
import com.calnevel.hipminet.util.Credential;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Connects the Twitter account and tweets a moment. Type "0" (profile screen) and "3" (a share
 * screen) run the OAuth steps: request token, the authorize page in a WebView, the app's callback,
 * access token. Type "2" tweets the text, hands a Facebook text and link on to FacebookSocial when
 * they come along, and then goes on to the timeline.
 */
public class Twitter extends Activity {
	private static final String CONSUMER_KEY = "hipminet-android";
	private static final String CONSUMER_SECRET = "hipminet-android-secret";
	/**
	 * The WebView catches URLs with this prefix instead of loading them, so it must match the
	 * callback sent with the request token.
	 */
	private static final String CALLBACK = "hipminet://twitter-callback";
	/**
	 * fbText and imageUrl steer the Facebook share that follows a tweet. An fbText of "" means
	 * there is no Facebook step.
	 */
	private String text, type, link, fbText, imageUrl;
	private twitter4j.Twitter twitter;
	/**
	 * Set by Authorize and read by Access when the callback arrives.
	 */
	private RequestToken requestToken;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		text = b.getString("TEXT");
		type = b.getString("TYPE");
		link = b.getString("LINK");
		fbText = b.getString("FBTEXT");
		imageUrl = b.getString("IMAGE");
		if (type.equals("2")) {
			// Keys never saved read as "", not null, so the token branch in twitter() is still
			// taken. Tweet then reports failure if the server rejects the call.
			twitter = twitter(Credential.getCredentialData(this, "atok_twitter"),
					Credential.getCredentialData(this, "asec_twitter"));
			new Tweet().execute();
		} else {
			twitter = twitter(null, null);
			webView = new WebView(this);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith(CALLBACK)) {
						// Returning true stops the WebView from loading the callback URL.
						new Access().execute(Uri.parse(url).getQueryParameter("oauth_verifier"));
						return true;
					}
					return false;
				}
			});
			setContentView(webView);
			new Authorize().execute();
		}
	}

	/**
	 * A twitter4j client with the app's consumer key; the server setting (hipminet.server) points
	 * its OAuth and REST paths at that server.
	 */
	private static twitter4j.Twitter twitter(String token, String secret) {
		ConfigurationBuilder cb = new ConfigurationBuilder()
				.setOAuthConsumerKey(CONSUMER_KEY)
				.setOAuthConsumerSecret(CONSUMER_SECRET);
		// This is a JVM system property, not a preference. When it is unset, twitter4j's default
		// endpoints stay in place.
		String server = System.getProperty("hipminet.server");
		if (server != null) {
			// With server S, request tokens come from S/oauth/request_token and REST calls go
			// under S/1.1/. The trailing slash there is the base that twitter4j appends paths to.
			cb.setOAuthRequestTokenURL(server + "/oauth/request_token")
					.setOAuthAuthorizationURL(server + "/oauth/authorize")
					.setOAuthAccessTokenURL(server + "/oauth/access_token")
					.setRestBaseURL(server + "/1.1/");
		}
		// Without a token the client can only do the OAuth exchange. The secret is set only
		// together with the token.
		if (token != null) {
			cb.setOAuthAccessToken(token).setOAuthAccessTokenSecret(secret);
		}
		return new TwitterFactory(cb.build()).getInstance();
	}

	class Authorize extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				requestToken = twitter.getOAuthRequestToken(CALLBACK);
				// RequestToken.getAuthorizationURL() reads the global configuration, not this client's
				return twitter.getConfiguration().getOAuthAuthorizationURL() + "?oauth_token=" + requestToken.getToken();
			} catch (TwitterException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String url) {
			// null means no request token could be obtained. failed() then closes the screen
			// before any page loads.
			if (url == null) {
				failed();
			} else {
				webView.loadUrl(url);
			}
		}
	}

	class Access extends AsyncTask<String, Void, AccessToken> {
		@Override
		protected AccessToken doInBackground(String... params) {
			try {
				// Pairs the request token from Authorize with the verifier taken from the callback
				// URL.
				return twitter.getOAuthAccessToken(requestToken, params[0]);
			} catch (TwitterException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(AccessToken accessToken) {
			if (accessToken == null) {
				failed();
				return;
			}
			// The type "2" branch of onCreate reads these keys on later shares.
			Credential.saveCredentialData(Twitter.this, "atok_twitter", accessToken.getToken());
			Credential.saveCredentialData(Twitter.this, "asec_twitter", accessToken.getTokenSecret());
			Toast.makeText(Twitter.this, "Connected to Twitter", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	class Tweet extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Only the text is tweeted. link and imageUrl serve the Facebook step alone.
				twitter.updateStatus(text);
				return true;
			} catch (TwitterException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean sent) {
			Toast.makeText(Twitter.this, sent ? "Shared on Twitter" : "Twitter share failed", Toast.LENGTH_SHORT).show();
			finish();
			// An image URL picks a Facebook photo post (type "3"), an empty one a feed post with
			// the link (type "2"). This runs whether or not the tweet was sent.
			if (!fbText.equals("")) {
				FacebookSocial.show(Twitter.this, fbText, link, imageUrl.equals("") ? "2" : "3", imageUrl);
			} else {
				TimelineActivity.show(Twitter.this);
			}
		}
	}

	private void failed() {
		// Every OAuth failure shows this same network message, since the caught TwitterException
		// is only printed.
		Toast.makeText(this, "You have network problem. Check Your network setting", Toast.LENGTH_SHORT).show();
		finish();
	}

	public static void show(Context context, String text, String type, String link, String fbText, String imageUrl) {
		Intent intent = new Intent(context, Twitter.class);
		// A null text becomes "", so Tweet never passes null to updateStatus.
		intent.putExtra("TEXT", text == null ? "" : text);
		intent.putExtra("TYPE", type);
		intent.putExtra("LINK", link);
		intent.putExtra("FBTEXT", fbText);
		intent.putExtra("IMAGE", imageUrl);
		context.startActivity(intent);
	}
}
