/*
 * Exercises the profile screens that open from the timeline's menu: the user's own moments with
 * paging, the friends list, pending requests, a friend's details, and notifications with the
 * moment each one opens. Each test seeds the backend's State with friendships, requests, moments
 * or notifications, signs in as budi, and navigates through profile and friends. Other users act
 * by posting forms straight to the backend's HTTP paths through post, while expect taps a view and
 * waits for the toast that marks the backend's answer. Failures come from networkDown or from
 * backend.on replacing a path's handler, and are checked through the NETWORK_PROBLEM toast and
 * what the lists keep.
 */
package com.calnevel.hipminet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevel.hipminet.object.MomentObject;
import com.calnevel.hipminet.object.NotifObject;
import com.calnevel.hipminet.server.State;
import com.calnevel.hipminet.util.EndlessListView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

public class ProfileTest extends AppTest {
	/**
	 * The list argument given to addMoment wherever a test here adds a moment.
	 */
	private static final List<Integer> NONE = Collections.<Integer>emptyList();

	/** Opens the profile through the timeline's menu. */
	private static ProfileTimelineActivity profile(TimelineActivity timeline) {
		click(timeline, R.id.menubutton);
		// The profile entry sits in the menu that menubutton opens.
		click(timeline, R.id.profile);
		return follow(ProfileTimelineActivity.class);
	}

	/** Opens the profile's friends tab. */
	private static ProfileMyfriendActivity friends(TimelineActivity timeline) {
		click(profile(timeline), R.id.friend);
		return follow(ProfileMyfriendActivity.class);
	}

	/** Taps the view and waits for the toast that the backend's reply brings. */
	private static void expect(View view, String toast) {
		view.performClick();
		// The toast is polled because it appears only after the backend has answered.
		waitFor(toast, () -> toast.equals(toast()));
	}

	/** Another user acts through the backend's own path. */
	private String post(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.base() + path).openConnection();
		// Writing to the output makes HttpURLConnection send a POST; the form goes as UTF-8 text,
		// and the reply body is returned for the caller to search.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Whether the view draws, at its centre, about the colour of the backend's image at the URL. */
	private boolean shows(ImageView view, String url) {
		// The view's drawable is scaled into a 9 by 9 bitmap, and its centre pixel at (4, 4) is
		// compared with the top-left pixel of the stored image.
		Bitmap drawn = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
		byte[] file = state.file(URI.create(url).getPath());
		// No drawable yet counts as not shown, so waitFor keeps polling.
		if (view.getDrawable() == null) {
			return false;
		}
		view.getDrawable().setBounds(0, 0, 9, 9);
		view.getDrawable().draw(new Canvas(drawn));
		int a = drawn.getPixel(4, 4), b = BitmapFactory.decodeByteArray(file, 0, file.length).getPixel(0, 0);
		// Shifts of 0, 8 and 16 take the blue, green and red bytes and leave out alpha; each may
		// differ by at most 8, so 0x20 drawn against 0x1A stored passes with a difference of 6.
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((a >> shift & 255) - (b >> shift & 255)) > 8) {
				return false;
			}
		}
		return true;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myTimelineShowsOwnMomentsNewestFirstUnderTheHeaderAndPagesOnScroll() {
		// Budi is user 1; his friend's moment must stay off his own timeline, so the first page
		// holds ten of his twelve moments plus the footer row.
		state.addFriendship(1, 2);
		state.addMoment(2, "A friend's moment", null, NONE, 0);
		for (int i = 0; i < 12; i++) {
			state.addMoment(1, "Moment " + i, null, NONE, 0);
		}
		ProfileTimelineActivity profile = profile(signedIn("budi", "budi1234"));
		assertEquals("Budi Santoso", text(profile, R.id.name));
		State.User budi = state.users.get(1);
		waitFor("the avatar and cover", () -> shows((ImageView) profile.findViewById(R.id.avatar), budi.images)
				&& shows((ImageView) profile.findViewById(R.id.coverimage), budi.cover));
		EndlessListView list = (EndlessListView) profile.findViewById(R.id.listview);
		// ten moments and the footer
		waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		// Moments come newest first, so Moment 11, added last, heads the list.
		assertEquals("Moment 11", ((MomentObject) list.getAdapter().getItem(0)).getBody());
		// The list is told that a touch scroll began and that all 11 rows are visible from the
		// top, which reaches its end and asks for the next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, 0, 11, 11);
		// The two remaining moments come in before the footer, the oldest at position 11.
		waitFor("the second page", () -> list.getAdapter().getCount() == 13);
		assertEquals("Moment 0", ((MomentObject) list.getAdapter().getItem(11)).getBody());
	}

	@Test
	public void myFriendsListsTheFriendsCountsTheRequestsAndOpensAFriend() {
		// Budi has friends 2 and 4 and one request from user 3.
		state.addFriendship(1, 2);
		state.addFriendship(1, 4);
		state.addRequest(3, 1);
		ProfileMyfriendActivity friends = listing(friends(signedIn("budi", "budi1234")), 2);
		assertEquals("Dewi Lestari", text(row(friends, 0), R.id.username));
		assertEquals("Sari Wulandari", text(row(friends, 1), R.id.username));
		TextView pending = (TextView) friends.findViewById(R.id.pendingfriend);
		waitFor("the requests", () -> pending.getVisibility() == View.VISIBLE);
		assertEquals("1 Pending request..", pending.getText().toString());
		// Sari's row opens her details with her user id, "2".
		row(friends, 1).findViewById(R.id.areadapter).performClick();
		assertEquals("2", follow(FriendDetailActivity.class).getIntent().getStringExtra("IDFRIEND"));
	}

	@Test
	public void acceptingMakesBothFriendsAndRejectingLeavesNone() throws IOException {
		// Two requests reach budi, from Sari (2) and Andi (3), and Sari's row is listed first.
		state.addRequest(2, 1);
		state.addRequest(3, 1);
		ProfileMyfriendActivity friends = friends(signedIn("budi", "budi1234"));
		waitFor("the requests", () -> "2 Pending request..".equals(text(friends, R.id.pendingfriend)));
		friends.findViewById(R.id.pendingfriend).performClick();
		ProfilePendingFriendActivity requests = listing(follow(ProfilePendingFriendActivity.class), 2);
		assertEquals("Sari Wulandari", text(row(requests, 0), R.id.username));
		expect(row(requests, 0).findViewById(R.id.buttyes), "Sari Wulandari is now your friend");
		// Accepting makes the friendship and sends Sari a notification.
		assertTrue(state.areFriends(1, 2));
		State.Notif accepted = state.notifs.get(state.notifs.size() - 1);
		assertEquals("Budi Santoso accepted your friend request", accepted.text);
		assertEquals(2, accepted.to);
		// The accepted request leaves the list, so Andi's is the only row.
		listing(requests, 1);
		assertEquals("Andi Pratama", text(row(requests, 0), R.id.username));
		expect(row(requests, 0).findViewById(R.id.buttno), "Friend request declined");
		// Declining removes the request without making a friendship.
		assertFalse(state.hasRequest(3, 1) || state.areFriends(1, 3));
		assertEquals(0, requests.getListAdapter().getCount());

		// Going back from the requests lands on the timeline, and the friends list opened again
		// from there shows Sari alone.
		requests.onBackPressed();
		ProfileMyfriendActivity again = listing(friends(follow(TimelineActivity.class)), 1);
		assertEquals("Sari Wulandari", text(row(again, 0), R.id.username));
		// Asked as Sari, the backend lists budi among her friends, so the friendship holds both
		// ways.
		assertTrue(post("/rest/friend/my_friend.json", "user_id=2").contains("\"fullname\":\"Budi Santoso\""));
	}

	@Test
	public void aFriendsProfileShowsTheirDetailsOffersAMessageAndUnfriends() {
		state.addFriendship(1, 4);
		ProfileMyfriendActivity friends = listing(friends(signedIn("budi", "budi1234")), 1);
		row(friends, 0).findViewById(R.id.areadapter).performClick();
		FriendDetailActivity dewi = follow(FriendDetailActivity.class);
		assertEquals("Dewi Lestari", text(dewi, R.id.name));
		assertEquals("Dewi Lestari", text(dewi, R.id.namefriend));
		assertEquals("Manager", text(dewi, R.id.position));
		assertEquals("081234567804", text(dewi, R.id.phone));
		assertEquals("dewi@lestari-tani.example", text(dewi, R.id.email));
		assertEquals("PT Lestari Tani", text(dewi, R.id.company));
		assertEquals("http://lestari-tani.example", text(dewi, R.id.web));
		// Dewi's business lines are joined by newlines, with none after the last.
		assertEquals("Agriculture\nFood & Beverage\nRetail", text(dewi, R.id.listcore));

		click(dewi, R.id.message);
		// The message button opens the message list with Dewi's user id, "4".
		assertEquals("4", follow(CollagueListMessageActivity.class).getIntent().getStringExtra("ID"));
		// Unfriending also closes her details.
		expect(dewi.findViewById(R.id.remove), "Dewi Lestari is no longer your friend");
		assertTrue(dewi.isFinishing());
		assertFalse(state.areFriends(1, 4));
	}

	@Test
	public void notificationsOpenTheirMomentWhereAppreciatingCommentingAndDeletingWork() throws IOException {
		int id = state.addMoment(1, "Our new office", null, NONE, 0);
		// Sari's comment makes the first notification; moving its time five minutes back makes it
		// read "5 minutes ago", while Andi's later friend request reads "just now" and is listed
		// first.
		post("/rest/moments/add_moment_comment.json", "user_id=2&moment_id=" + id + "&comment=Congratulations");
		state.notifs.get(0).created -= 5 * 60;
		post("/rest/friend/add_friend.json", "user_id=3&friend_user_id=1");
		click(profile(signedIn("budi", "budi1234")), R.id.directory);
		ProfileNotifActivity notifications = listing(follow(ProfileNotifActivity.class), 2);
		View request = row(notifications, 0);
		assertEquals("Andi Pratama wants to be your friend", text(request, R.id.text_status));
		assertEquals("just now", text(request, R.id.text_date));
		request.findViewById(R.id.areasemua).performClick();
		// Tapping the friend request's row starts no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		View comment = row(notifications, 1);
		assertEquals("Sari Wulandari commented on your moment", text(comment, R.id.text_status));
		assertEquals("5 minutes ago", text(comment, R.id.text_date));
		NotifObject shown = (NotifObject) notifications.getListAdapter().getItem(1);
		// The notification carries the commenter's avatar URL.
		assertEquals(state.users.get(2).images, shown.getFriendImages());

		comment.findViewById(R.id.areasemua).performClick();
		ProfileNotifDetailActivity detail = follow(ProfileNotifDetailActivity.class);
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		// the moment as header and Sari's comment
		waitFor("the moment", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
		assertEquals("Our new office", text(detail, R.id.statususer));
		// sidemenu2 opens the appreciation choices, and smile2 picks one, which the backend
		// records as "4".
		click(detail, R.id.sidemenu2);
		expect(detail.findViewById(R.id.smile2), "Appreciation added");
		assertEquals("4", state.moments.get(id).appreciations.get(1));
		type(detail, R.id.edit_text_out, "Thank you");
		// The reply follows Sari's comment, so the list holds the moment header and two comments.
		expect(detail.findViewById(R.id.button_send), "Comment added");
		assertEquals("Thank you", state.moments.get(id).comments.get(1).text);
		assertEquals(3, comments.getAdapter().getCount());

		click(detail, R.id.trash);
		// In the confirm dialog text_negative deletes; the moment then leaves the backend and the
		// timeline is started.
		expect(ShadowDialog.getLatestDialog().findViewById(R.id.text_negative), "Moment deleted");
		assertFalse(state.moments.containsKey(id));
		follow(TimelineActivity.class);
	}

	@Test
	public void aLaterPageThatFailsToLoadAddsNoCopyOfTheFirstPage() {
		for (int i = 0; i < 12; i++) {
			state.addMoment(1, "Moment " + i, null, NONE, 0);
		}
		ProfileTimelineActivity profile = profile(signedIn("budi", "budi1234"));
		EndlessListView list = (EndlessListView) profile.findViewById(R.id.listview);
		// ten moments and the footer
		waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		// With the network down, reaching the end of the list must keep the eleven rows, append no
		// copy of the first page, and show the network toast.
		networkDown();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, 0, 11, 11);
		settle();
		assertEquals(11, list.getAdapter().getCount());
		assertEquals(NETWORK_PROBLEM, toast());
	}

	@Test
	public void aNotificationAheadOfThisClockReadsJustNowAndOnceSeenShowsAgainWithTheNetworkToastWhenOffline() throws IOException {
		post("/rest/friend/add_friend.json", "user_id=3&friend_user_id=1");
		// the server's clock runs a little ahead of this one
		state.notifs.get(0).created += 30;
		ProfileTimelineActivity profile = profile(signedIn("budi", "budi1234"));
		click(profile, R.id.directory);
		ProfileNotifActivity notifications = listing(follow(ProfileNotifActivity.class), 1);
		// A time 30 seconds ahead of this clock still reads "just now".
		assertEquals("just now", text(row(notifications, 0), R.id.text_date));

		// Offline, the notifications opened again still list the request seen before, and the
		// network toast appears as well.
		networkDown();
		click(profile, R.id.directory);
		ProfileNotifActivity offline = listing(follow(ProfileNotifActivity.class), 1);
		assertEquals("Andi Pratama wants to be your friend", text(row(offline, 0), R.id.text_status));
		assertEquals(NETWORK_PROBLEM, toast());
	}

	@Test
	public void aFriendsProfileAnsweredEmptyOpensBlankAndOneThatCannotBeReadShowsTheNetworkToast() {
		state.addFriendship(1, 4);
		ProfileMyfriendActivity friends = listing(friends(signedIn("budi", "budi1234")), 1);
		// An empty JSON array opens the details with blank fields.
		backend.on("/rest/friend/visit.json", r -> "[]");
		row(friends, 0).findViewById(R.id.areadapter).performClick();
		assertEquals("", text(follow(FriendDetailActivity.class), R.id.namefriend));
		// A reply that is not JSON shows the network toast instead.
		backend.on("/rest/friend/visit.json", r -> "Service unavailable");
		row(friends, 0).findViewById(R.id.areadapter).performClick();
		follow(FriendDetailActivity.class);
		assertEquals(NETWORK_PROBLEM, toast());
	}

	@Test
	public void myFriendsBackInFrontAfterTheLastRequestAndFriendAreGoneShowNeither() {
		state.addFriendship(1, 4);
		state.addRequest(3, 1);
		ProfileMyfriendActivity friends = listing(friends(signedIn("budi", "budi1234")), 1);
		TextView pending = (TextView) friends.findViewById(R.id.pendingfriend);
		waitFor("the request", () -> pending.getVisibility() == View.VISIBLE);
		pending.performClick();
		ProfilePendingFriendActivity requests = listing(follow(ProfilePendingFriendActivity.class), 1);
		// Declining the only request and unfriending Dewi leave budi with neither.
		expect(row(requests, 0).findViewById(R.id.buttno), "Friend request declined");
		row(friends, 0).findViewById(R.id.areadapter).performClick();
		expect(follow(FriendDetailActivity.class).findViewById(R.id.remove), "Dewi Lestari is no longer your friend");

		// The friends screen is resumed by hand, as when it comes back to the front, and must drop
		// its last row and hide the pending label.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(friends);
		listing(friends, 0);
		waitFor("the label to go", () -> pending.getVisibility() == View.GONE);
	}
}
