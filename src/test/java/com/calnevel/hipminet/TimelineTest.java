/*
 * Checks how the timeline lists moments. It shows only the user's and friends' moments, newest
 * first, with body, tags, place and photo area, and a time slightly ahead reads as "just now". It
 * also covers reloading after a failed load, fetching the next page at the end of the list, and
 * parsing a moment that lacks optional keys. The adapter holds a header at position 0 and a footer
 * at the end, so the first moment is at position 1. Backend replies can be replaced with
 * backend.on to shape the JSON the app reads.
 */
package com.calnevel.hipminet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calnevel.hipminet.object.MomentObject;
import com.calnevel.hipminet.util.EndlessListView;

import com.google.gson.JsonArray;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TimelineTest extends AppTest {

	@Test
	public void listsTheMomentsOfTheUserAndFriendsNewestFirst() {
		state.addFriendship(1, 2);
		int place = 1;
		// User 3 is no friend of user 1, so this moment must not appear; the count of 4 covers
		// only the other two.
		state.addMoment(3, "Not a friend of Budi", null, Collections.<Integer>emptyList(), 0);
		state.addMoment(1, "My own photo", new byte[] { 1, 2, 3 }, Collections.<Integer>emptyList(), 0);
		// This moment was added last, so it is the newest and sits at position 1. It tags users 1
		// and 4 at place 1.
		state.addMoment(2, "Opening our office", null, Arrays.asList(1, 4), place);
		TimelineActivity timeline = signedIn("budi", "budi1234");
		EndlessListView list = (EndlessListView) timeline.findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();
		// the header, two moments and the footer
		assertEquals(4, adapter.getCount());
		View newest = adapter.getView(1, null, list);
		assertEquals("Sari Wulandari", ((TextView) newest.findViewById(R.id.nameuser)).getText().toString());
		assertEquals("Opening our office - with Budi Santoso, Dewi Lestari at Plaza Indonesia",
				((TextView) newest.findViewById(R.id.statususer)).getText().toString());
		// A moment with no photo hides its image area, while the one with bytes at position 2
		// shows it.
		assertEquals(View.GONE, newest.findViewById(R.id.areaimage).getVisibility());
		View own = adapter.getView(2, null, list);
		assertEquals("My own photo", ((TextView) own.findViewById(R.id.statususer)).getText().toString());
		assertEquals(View.VISIBLE, own.findViewById(R.id.areaimage).getVisibility());
		assertEquals(state.moments.get(2).photo, ((MomentObject) adapter.getItem(2)).getPhoto());
	}

	@Test
	public void aMomentTimedALittleAheadOfTheClockShowsItsRowAsJustNow() {
		int id = state.addMoment(1, "Posted a moment ago", null, Collections.<Integer>emptyList(), 0);
		// the server's clock runs half a minute ahead of the device's
		state.moments.get(id).created += 30;
		TimelineActivity timeline = signedIn("budi", "budi1234");
		EndlessListView list = (EndlessListView) timeline.findViewById(R.id.listview);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Posted a moment ago", text(row, R.id.statususer));
		assertEquals("just now", text(row, R.id.hour));
	}

	@Test
	public void aTimelineThatFailedToLoadShowsTheMomentsOnceTheNetworkIsBack() {
		state.addMoment(1, "My own moment", null, Collections.<Integer>emptyList(), 0);
		signIn("budi", "budi1234");
		// The wait is for sign-in to start its next screen, so the saved session exists before the
		// network goes down.
		waitFor("the sign-in", () -> started() != null);
		networkDown();
		ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class).setup();
		settle();
		assertEquals(NETWORK_PROBLEM, toast());
		// The count is noted here so the final assertion can show that the reload raised no
		// further toast.
		int toasts = ShadowToast.shownToastCount();
		networkUp();
		// Pausing and resuming the screen makes it load again now that the network is back.
		controller.pause().resume();
		EndlessListView list = (EndlessListView) controller.get().findViewById(R.id.listview);
		// the header, the moment and the footer
		waitFor("the moment", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("My own moment", text(list.getAdapter().getView(1, null, list), R.id.statususer));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		// Twelve moments fill the first page, so the adapter reports 12 rows.
		for (int i = 0; i < 12; i++) {
			state.addMoment(1, "Moment " + i, null, Collections.<Integer>emptyList(), 0);
		}
		TimelineActivity timeline = signedIn("budi", "budi1234");
		EndlessListView list = (EndlessListView) timeline.findViewById(R.id.listview);
		int rows = list.getAdapter().getCount();
		assertEquals(12, rows);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// The first visible row 0 plus rows visible equals the total, so the list counts as
		// scrolled to its end after a touch scroll.
		list.onScroll(list, 0, rows, rows);
		waitFor("the second page", () -> list.getAdapter().getCount() == 14);
		// Moment 0 is the oldest, so it is the first item that the second page adds, at position
		// 12.
		assertEquals("Moment 0", ((MomentObject) list.getAdapter().getItem(12)).getBody());
	}

	@Test
	public void aMomentWithoutSomeKeysTakesNothingFromTheMomentBefore() {
		state.addMoment(1, "Plain", null, Collections.<Integer>emptyList(), 0);
		int newer = state.addMoment(1, "With a photo", new byte[] { 1, 2, 3 }, Arrays.asList(2), 1);
		state.addComment(newer, 2, "Nice");
		state.appreciate(newer, 2, "1");
		// the older moment, which follows the newer in the reply, comes without its photo and lists
		backend.on("/rest/moments/view.json", r -> {
			JsonArray moments = state.momentsJson(state.timeline(r.viewer()), r.viewer());
			for (String key : new String[] { "photo", "data_im_with", "data_im_at", "data_appreciations", "data_comments" }) {
				moments.get(1).getAsJsonObject().remove(key);
			}
			return moments.toString();
		});
		TimelineActivity timeline = signedIn("budi", "budi1234");
		// Position 2 is the older moment, because position 0 is the header and position 1 the
		// newer moment.
		MomentObject plain = (MomentObject) ((EndlessListView) timeline.findViewById(R.id.listview)).getAdapter().getItem(2);
		assertEquals("Plain", plain.getBody());
		assertEquals("", plain.getPhoto());
		// The sum of the four list sizes is 0 only if every list is empty, so none was carried
		// over from the newer moment's tags, place, appreciation or comment.
		assertEquals(0, plain.getListimwith().size() + plain.getListimat().size() + plain.getListappreciation().size()
				+ plain.getListcomment().size());
	}
}
