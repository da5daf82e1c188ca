/*
 * Checks the paths into the app: a first start, back on the splash, and a good sign-in with what
 * it stores, including the user's image, company name and device token. It also covers refusals
 * for a wrong password, a network failure, a reply that is not a login and an empty password.
 * stored() reads saved values, and an empty string means the value is not set. The failing cases
 * also assert that no next activity was started.
 */
package com.calnevel.hipminet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends AppTest {

	@Test
	public void firstStartShowsTheLandingScreen() {
		LandingActivity landing = startApp(LandingActivity.class);
		assertFalse(landing.isFinishing());
	}

	@Test
	public void backDuringTheSplashLeavesTheAppClosed() throws InterruptedException {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Back is pressed before the splash's timed hand-over can run.
		splash.onBackPressed();
		// the splash waits 4 seconds when no touch cuts it short
		Thread.sleep(5000);
		// The sleep of 5 seconds outlasts the 4-second wait, so settle would run the hand-over if
		// back had not cancelled it, and then started() would not be null.
		settle();
		assertNull(started());
	}

	@Test
	public void signInOpensTheTimelineWithTheUsersHeader() {
		signIn("budi", "budi1234");
		// The flag becomes "1" only after a successful login, so the timeline can be followed only
		// once it is set.
		waitFor("the sign-in", () -> stored("login_enter_data").equals("1"));
		TimelineActivity timeline = follow(TimelineActivity.class);
		assertEquals("Budi Santoso", ((TextView) timeline.findViewById(R.id.name)).getText().toString());
		ImageView avatar = (ImageView) timeline.findViewById(R.id.avatar);
		waitFor("the avatar", () -> avatar.getDrawable() != null);
		assertEquals(state.userByName("budi").images, stored("image_data"));
		assertEquals("PT Santoso Niaga", stored("KEY_DATA_NAMAPERUSAHAAN"));
		// The device token saved on the phone must match the one held by the only session the
		// backend created.
		assertEquals(state.sessions.values().iterator().next().deviceToken, stored("device_token_data"));
	}

	@Test
	public void wrongPasswordStaysOnTheLandingScreen() {
		signIn("budi", "wrong");
		waitFor("the refusal", () -> "Wrong password or username".equals(toast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("", stored("login_enter_data"));
	}

	@Test
	public void aNetworkFailureShowsAMessageAndStays() {
		networkDown();
		signIn("budi", "budi1234");
		waitFor("the message", () -> NETWORK_PROBLEM.equals(toast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aReplyThatIsNoLoginShowsTheNetworkMessageAndStays() {
		// The login endpoint answers with plain text instead of a login reply, and the app must
		// treat that the same as a network failure.
		backend.on("/rest/user-hipminet/login.json", r -> "Service Unavailable");
		signIn("budi", "budi1234");
		waitFor("the message", () -> NETWORK_PROBLEM.equals(toast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("", stored("login_enter_data"));
	}

	@Test
	public void emptyPasswordIsRefusedBeforeSending() {
		// No wait is needed because the empty field is caught before any request. With no
		// sessions, the backend never received a login.
		signIn("budi", "");
		assertEquals("Please complete the data first", toast());
		assertEquals(0, state.sessions.size());
	}

	@Test
	public void startingAgainWhenSignedInOpensTheTimeline() {
		TimelineActivity timeline = signedIn("budi", "budi1234");
		assertFalse(timeline.isFinishing());
	}
}
