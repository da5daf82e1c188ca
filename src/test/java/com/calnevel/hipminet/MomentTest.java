/*
 * Exercises moments on the timeline and their detail screen against the backend replacement:
 * appreciations by emoticon, comments, tagged colleagues with the place map, and deletes. Each
 * test seeds moments and friendships in the shared state, signs in through the app and works on
 * row 1, the first moment after the header. Checks read the views, including the resource a
 * background drawable was created from through Robolectric shadows, and also the state the backend
 * stored. Endpoints can be given empty replies to drive the failure toasts.
 */
package com.calnevel.hipminet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MomentTest extends AppTest {
	/**
	 * A shared empty list for moments with no tagged colleagues.
	 */
	private static final List<Integer> NONE = Collections.<Integer>emptyList();

	/** The row view of the timeline at the position (0 is the header). */
	private static View row(TimelineActivity timeline, int position) {
		ListView list = (ListView) timeline.findViewById(R.id.listview);
		// count > position + 1 also covers the footer: asking for row 1 waits for at least 3 items
		// (header, moment, footer).
		waitFor("the timeline", () -> list.getAdapter() != null && list.getAdapter().getCount() > position + 1);
		return list.getAdapter().getView(position, null, list);
	}

	private static MomentDetailActivity open(TimelineActivity timeline, int position) {
		row(timeline, position).performClick();
		return follow(MomentDetailActivity.class);
	}

	private static int background(View parent, int id) {
		// Returns the resource id the background drawable was built from, so it can be compared
		// with R.drawable constants.
		return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Taps the view and waits for the toast that ends what it started (settle alone can return before a task starts). */
	private static String act(View view) {
		// The toast count is taken before the click because the latest toast's text may equal an
		// earlier one.
		int toasts = ShadowToast.shownToastCount();
		view.performClick();
		waitFor("a toast", () -> ShadowToast.shownToastCount() > toasts);
		return toast();
	}

	private static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void appreciatesAFriendsMomentFromItsRowAndChangesTheChoice() {
		state.addFriendship(1, 2);
		int id = state.addMoment(2, "Opening our office", null, NONE, 0);
		TimelineActivity timeline = signedIn("budi", "budi1234");
		// Love is picked first and smile second on the same row; the second pick replaces the
		// first, so user 1 ends with the single value "4".
		for (int emoticon : new int[] { R.id.love2, R.id.smile2 }) {
			// The row is fetched again on each pass because the timeline reloads after an
			// appreciation.
			View row = row(timeline, 1);
			row.findViewById(R.id.sidemenu2).performClick();
			assertEquals("Appreciation added", act(row.findViewById(emoticon)));
		}
		assertEquals(Collections.singletonMap(1, "4"), state.moments.get(id).appreciations);
		// the row is redrawn from a reload of the timeline
		waitFor("the row to show the smile", () -> background(row(timeline, 1), R.id.sidemenu2) == R.drawable.activity_smile);
		TimelineActivity later = startApp(TimelineActivity.class);
		View row = row(later, 1);
		assertEquals(R.drawable.activity_smile, background(row, R.id.sidemenu2));
		// The first child of lvItems holds one view per appreciation; only user 1 appreciated, so
		// there is one.
		ViewGroup strip = (ViewGroup) ((ViewGroup) row.findViewById(R.id.lvItems)).getChildAt(0);
		assertEquals(1, strip.getChildCount());
	}

	@Test
	public void commentsShowInOrderAndAnEmptyCommentIsRefusedByTheBackend() {
		int id = state.addMoment(1, "Our new office", null, NONE, 0);
		MomentDetailActivity detail = open(signedIn("budi", "budi1234"), 1);
		// The third, empty comment is refused by the backend, which is what the final toast
		// reports.
		for (String comment : new String[] { "Congratulations", "See you there", "" }) {
			type(detail, R.id.edit_text_out, comment);
			act(detail.findViewById(R.id.button_send));
		}
		assertEquals("Comment is empty", toast());
		assertEquals(2, state.moments.get(id).comments.size());
		assertEquals("See you there", state.moments.get(id).comments.get(1).text);
		ListView list = (ListView) detail.findViewById(R.id.listView);
		assertEquals(View.VISIBLE, list.getVisibility());
		// the header and the three comments: the empty one shows on screen only, as the code adds it
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 1; i <= 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals("Budi Santoso", text(row, R.id.txtUsername));
			assertEquals(i == 1 ? "Congratulations" : "See you there", text(row, R.id.txtChat));
			// The comments were made during the test, so each shows "just now".
			assertEquals("just now", text(row, R.id.txtDate));
		}
	}

	@Test
	public void aCommentTimedALittleAheadOfTheClockStillGetsItsRow() {
		int id = state.addMoment(1, "Our new office", null, NONE, 0);
		state.addComment(id, 2, "Congratulations");
		// the server's clock runs half a minute ahead of the device's
		state.moments.get(id).comments.get(0).created += 30;
		MomentDetailActivity detail = open(signedIn("budi", "budi1234"), 1);
		ListView list = (ListView) detail.findViewById(R.id.listView);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Sari Wulandari", text(row, R.id.txtUsername));
		assertEquals("Congratulations", text(row, R.id.txtChat));
		assertEquals("just now", text(row, R.id.txtDate));
	}

	@Test
	public void appreciatesFromTheDetailScreenAndTheStripShowsIt() {
		state.addFriendship(1, 2);
		int id = state.addMoment(2, "Opening our office", null, NONE, 0);
		// User 4's "2" and user 1's "1" are stored, and user 1's own "1" is what makes the detail
		// screen show the love drawable.
		state.appreciate(id, 4, "2");
		state.appreciate(id, 1, "1");
		MomentDetailActivity detail = open(signedIn("budi", "budi1234"), 1);
		assertEquals(R.drawable.activity_love, background(detail.getWindow().getDecorView(), R.id.sidemenu2));
		click(detail, R.id.sidemenu2);
		assertEquals("Appreciation added", act(detail.findViewById(R.id.smile2)));
		assertEquals("4", state.moments.get(id).appreciations.get(1));
		assertEquals(R.drawable.activity_smile, background(detail.getWindow().getDecorView(), R.id.sidemenu2));
		// Budi's earlier love is replaced, found by his avatar URL
		ViewGroup strip = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.lvItems)).getChildAt(0);
		// Still two views after the change: user 1's entry at index 1 now shows the smile.
		assertEquals(2, strip.getChildCount());
		assertEquals(R.drawable.activity_smile, background(strip.getChildAt(1), R.id.imagekecil));
	}

	@Test
	public void addsATaggedColleagueAsFriendAndShowsThePlaceOnTheMap() {
		state.addFriendship(1, 2);
		state.addMoment(2, "Opening our office", null, Arrays.asList(3), 1);
		MomentDetailActivity detail = open(signedIn("budi", "budi1234"), 1);
		click(detail, R.id.statususer);
		assertEquals("Plaza Indonesia", text(dialog(), R.id.place));
		ListView people = (ListView) dialog().findViewById(R.id.listView);
		View andi = people.getAdapter().getView(0, null, people);
		assertEquals("Andi Pratama", ((TextView) andi).getText().toString());
		// Clicking a tagged person turns the dialog into the add-friend view for that person; the
		// request goes from 1 to 3 and the notification to user 3.
		people.performItemClick(andi, 0, 0);
		assertEquals("Andi Pratama", text(dialog(), R.id.name));
		assertEquals("Friend request sent to Andi Pratama", act(dialog().findViewById(R.id.text_positive)));
		assertTrue(state.hasRequest(1, 3));
		assertEquals(3, state.notifs.get(0).to);

		click(detail, R.id.statususer);
		dialog().findViewById(R.id.titletext).performClick();
		DetailMapActivity map = follow(DetailMapActivity.class);
		assertEquals("Plaza Indonesia", text(map.getWindow().getDecorView(), R.id.nameplace));
		assertEquals("Jl. M.H. Thamrin Kav. 28-30, Jakarta", text(map.getWindow().getDecorView(), R.id.address));
		GoogleMap google = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		Marker marker = google.getMarkers().get(0);
		assertEquals("Plaza Indonesia", marker.getTitle());
		// A tolerance of 1e-9 compares the marker's coordinates to the seeded place.
		assertEquals(-6.1934, marker.getPosition().latitude, 1e-9);
		assertEquals(106.8221, marker.getPosition().longitude, 1e-9);
		// The camera is centred on the marker's latitude.
		assertEquals(-6.1934, google.getCameraPosition().target.latitude, 1e-9);
	}

	@Test
	public void deletesOwnMomentAfterConfirmingAndAFriendsMomentOffersNoDelete() {
		state.addFriendship(1, 2);
		state.addMoment(2, "Opening our office", null, NONE, 0);
		int own = state.addMoment(1, "Old news", null, NONE, 0);
		// Row 1 is the moment added last, user 1's own, so the trash button shows.
		MomentDetailActivity detail = open(signedIn("budi", "budi1234"), 1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.trash).getVisibility());
		click(detail, R.id.trash);
		assertEquals("Delete this moment?", text(dialog(), R.id.title));
		// The dialog's negative button carries the delete.
		assertEquals("Moment deleted", act(dialog().findViewById(R.id.text_negative)));
		assertTrue(!state.moments.containsKey(own));
		TimelineActivity timeline = follow(TimelineActivity.class);
		ListView list = (ListView) timeline.findViewById(R.id.listview);
		// the header, the friend's moment and the footer, once the reload replaces the cached page
		waitFor("the reload", () -> list.getAdapter().getCount() == 3);
		assertEquals("Opening our office", text(row(timeline, 1), R.id.statususer));
		MomentDetailActivity friends = open(timeline, 1);
		assertEquals(View.GONE, friends.findViewById(R.id.trash).getVisibility());
	}

	@Test
	public void emptyRepliesToAnAppreciationAndToADeleteShowTheirFailures() {
		state.addMoment(1, "Old news", null, NONE, 0);
		MomentDetailActivity detail = open(signedIn("budi", "budi1234"), 1);
		// An empty JSON array reply makes the app report the appreciation as failed.
		backend.on("/rest/moments/add_moment_appreciation.json", r -> "[]");
		click(detail, R.id.sidemenu2);
		assertEquals("Add appreciation failed", act(detail.findViewById(R.id.smile2)));
		type(detail, R.id.edit_text_out, "Congratulations");
		// The comment still succeeds, so only the overridden endpoint fails.
		assertEquals("Comment added", act(detail.findViewById(R.id.button_send)));
		// the delete's empty reply after the comment's answer
		backend.on("/rest/moments/delete.json", r -> "[]");
		click(detail, R.id.trash);
		assertEquals("Delete comment failed", act(dialog().findViewById(R.id.text_negative)));
		// A failed delete keeps the detail screen open.
		assertFalse(detail.isFinishing());
	}
}
