/*
 * Tests the Facebook and Twitter links. It switches them in the profile screen, authorizes Twitter
 * through the connect screen's WebView and redirect, and posts a status or picture with sharing
 * on. Twitter posts are checked in the backend's tweets, and Facebook posts in the log lines that
 * the Facebook Request writes. Each test sets timeline after signing in, and profile and
 * shareScreen both start from it, so they must come later.
 */
package com.calnevel.hipminet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ToggleButton;

import com.calnevel.hipminet.social.FacebookSocial;
import com.calnevel.hipminet.social.Twitter;
import com.facebook.Session;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialTest extends AppTest {
	/**
	 * Set by each test after sign-in; profile and shareScreen read it.
	 */
	private TimelineActivity timeline;

	/** Taps the avatar in the timeline's header, which opens the profile screen. */
	private ProfileEditActivity profile() {
		click(timeline, R.id.avatar);
		return follow(ProfileEditActivity.class);
	}

	private static ToggleButton toggle(Activity screen, int id) {
		return (ToggleButton) screen.findViewById(id);
	}

	/** Does the browser's part of the authorize page that the connect screen loads; the screen then closes. */
	private static void authorize(Twitter connect) throws Exception {
		// The connect screen's content view holds the WebView as its first child.
		WebView web = (WebView) ((ViewGroup) connect.findViewById(android.R.id.content)).getChildAt(0);
		waitFor("the authorize page", () -> shadowOf(web).getLastLoadedUrl() != null);
		// The authorize URL is opened directly with redirects switched off, so the 302 reply and
		// its Location header can be read.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, page.getResponseCode());
		// The callback URL from Location goes to the screen's own WebViewClient, which must claim
		// it by returning true and then fetch the access token.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
		waitFor("the access token", connect::isFinishing);
	}

	/** Waits for the screen that the share screen opens once the moment is posted. */
	private static <T extends Activity> T afterShare(Class<T> screen) {
		// peek leaves the started intent in place, so follow can still take it.
		waitFor("the moment to be posted", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return follow(screen);
	}

	@Test
	public void switchesFacebookOnAndOffInTheProfile() {
		timeline = signedIn("budi", "budi1234");
		// Switching Facebook on opens the FacebookSocial screen, which opens the active session
		// and saves its token and the "1" flag.
		toggle(profile(), R.id.toogle_fb).performClick();
		settle();
		follow(FacebookSocial.class);
		assertEquals("1", stored("data_login_fb"));
		assertEquals(Session.getActiveSession().getAccessToken(), stored("fb_access_token"));
		ToggleButton fb = toggle(profile(), R.id.toogle_fb);
		assertTrue(fb.isChecked());
		// Switching off must clear the flag, close the session and leave the toggle unchecked when
		// the profile is opened again.
		fb.performClick();
		settle();
		assertEquals("", stored("data_login_fb"));
		assertTrue(Session.getActiveSession().isClosed());
		assertFalse(toggle(profile(), R.id.toogle_fb).isChecked());
	}

	@Test
	public void connectsTwitterInTheProfile() throws Exception {
		timeline = signedIn("budi", "budi1234");
		toggle(profile(), R.id.toogle_twitter).performClick();
		authorize(follow(Twitter.class));
		assertEquals("Connected to Twitter", toast());
		// Both the Twitter access token and its secret must be saved as non-empty values.
		assertFalse(stored("atok_twitter").isEmpty());
		assertFalse(stored("asec_twitter").isEmpty());
		assertTrue(toggle(profile(), R.id.toogle_twitter).isChecked());
	}

	/** Opens the share screen from the timeline's menu. */
	private ShareActivity shareScreen() {
		click(timeline, R.id.menubutton);
		click(timeline, R.id.shareact);
		return follow(ShareActivity.class);
	}

	/** Posts a status with Twitter on; it must come back as the first tweet the stand-in got. */
	private void shareOnTwitter(ShareActivity share) {
		type(share, R.id.status, "Meeting the suppliers");
		click(share, R.id.sharemoment);
		// After the post the Twitter screen opens first to send the tweet, and then the timeline
		// follows.
		afterShare(Twitter.class);
		follow(TimelineActivity.class);
		assertEquals("Shared on Twitter", toast());
		assertEquals("Meeting the suppliers", state.moments.get(1).body);
		// The tweet text is the body, a dash, and the detail URL of moment 1 under the backend's
		// base address.
		assertEquals("Meeting the suppliers-" + state.base + "/rest/moments/detail.json?moment_id=1",
				state.tweets.get(0).get("text").getAsString());
	}

	@Test
	public void sharesAStatusOnTwitter() throws Exception {
		timeline = signedIn("budi", "budi1234");
		ShareActivity share = shareScreen();
		click(share, R.id.sharetwitter);
		authorize(follow(Twitter.class));
		shareOnTwitter(share);
	}

	@Test
	public void stillTweetsAfterAProfileSaveSignsInAgain() throws Exception {
		timeline = signedIn("budi", "budi1234");
		ProfileEditActivity edit = profile();
		toggle(edit, R.id.toogle_twitter).performClick();
		authorize(follow(Twitter.class));
		click(edit, R.id.btn_save);
		waitFor("the re-login", edit::isFinishing);
		shareOnTwitter(shareScreen());
	}

	@Test
	public void sharesAPictureOnFacebook() throws Exception {
		// SocialTest has no @Before, so it borrows ShareTest's method to give the device the same
		// last known position.
		new ShareTest().placeTheDevice();
		timeline = signedIn("budi", "budi1234");
		click(timeline, R.id.menubutton);
		click(timeline, R.id.sharepic);
		SharePictureActivity share = follow(SharePictureActivity.class);
		// the camera writes a picture through the app's content provider
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = started();
		try (OutputStream out = share.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			ShareTest.redPicture(out);
		}
		shadowOf(share).receiveResult(camera, Activity.RESULT_OK, new Intent());
		ShareTest.assertCropped(share);
		// Turning Facebook on opens the FacebookSocial screen, and with it an open session, before
		// the post is made.
		click(share, R.id.sharefb);
		follow(FacebookSocial.class);
		type(share, R.id.status, "Our new shop");
		click(share, R.id.sharemoment);
		afterShare(FacebookSocial.class);
		follow(TimelineActivity.class);
		assertEquals("Shared on Facebook", toast());
		List<String> posted = new ArrayList<String>();
		// The Facebook Request logs the HTTP method and graph path, then one "key = value" line
		// for each parameter.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookStandIn"))
			posted.add(item.msg);
		// Passing the full log as the message shows every posted line if the assertion fails.
		assertTrue(posted.toString(), posted.contains("POST me/photos"));
		assertTrue(posted.toString(), posted.contains("url = " + state.moments.get(1).photo));
	}
}
