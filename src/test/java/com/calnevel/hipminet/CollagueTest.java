/*
 * Drives the colleague screens against the backend replacement: conversations, the new-message
 * picker, the term directory with its member lists, and the name search with its add-or-write
 * dialog. Most tests seed the shared state, sign in as user 1 through the app's screens, follow
 * each started Activity, and then check both the rows on screen and what the backend stored. Other
 * tests build screens directly with the extras the app would pass, switch the server setting to a
 * dead port, and pause and resume the screens to check that a later load replaces a failed or
 * empty one.
 */
package com.calnevel.hipminet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calnevel.hipminet.server.State;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CollagueTest extends AppTest {

	/** Signed in as Budi, opens the colleague screen through the menu. */
	private CollagueActivity colleagues() {
		TimelineActivity timeline = signedIn("budi", "budi1234");
		click(timeline, R.id.menubutton);
		click(timeline, R.id.collague);
		return follow(CollagueActivity.class);
	}

	/**
	 * A list whose adapter was never set, as after a first load that failed, counts as zero rows
	 * instead of throwing.
	 */
	private static int rows(ListActivity screen) {
		return screen.getListAdapter() == null ? 0 : screen.getListAdapter().getCount();
	}

	/** Taps the row, whose root is the clickable area in every list here. */
	private static void tap(ListActivity screen, int position) {
		// row() gets a fresh row view from the adapter rather than the one on screen, so the click
		// reaches whatever listener getView attached to R.id.areadapter.
		row(screen, position).findViewById(R.id.areadapter).performClick();
		settle();
	}

	/** Searches the name and waits for the title to give the count. */
	private static void search(ListActivity screen, String name, String title) {
		EditText field = (EditText) screen.findViewById(R.id.fieldsearch);
		field.setText(name);
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		// The search runs in the background, so the wait settles and polls until the title reads
		// exactly the expected count text.
		waitFor(title, () -> title.equals(text(screen.getWindow().getDecorView(), R.id.texttitle)));
	}

	private void message(int from, int to, String body, long secondsAgo) {
		// created is in seconds: 5 * 60 shows as "5 minutes ago" and 2 * 3600 as "2 hours ago",
		// while a negative value puts the message after now.
		state.addMessage(from, to, body).created -= secondsAgo;
	}

	private CollagueFriendActivity colleagueSearch() {
		click(colleagues(), R.id.friend);
		return follow(CollagueFriendActivity.class);
	}

	/** Builds the screen with the extras (name, value...) that the app gives it, and lets it load. */
	private static <T extends ListActivity> ActivityController<T> open(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras come as name and value pairs, so the count must be even; an odd count reads past
		// the end of the array.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// setup() runs create, start and resume, so the screen's first load starts here and
		// settle() lets it finish.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		settle();
		return controller;
	}

	/** The rows that the screen shows once it comes back to the front and loads again. */
	private static int rowsOnResume(ActivityController<? extends ListActivity> screen) {
		screen.pause().resume();
		settle();
		return rows(screen.get());
	}

	private String members() {
		// Passed as the LINK extra; it is built on state.base so the member screen loads from the
		// backend replacement.
		return state.base + "/rest/directory/get_member.json";
	}

	@Test
	public void conversationsListTheLastMessagesAndSendingAddsToTheConversation() {
		// Two threads involve user 1 (with users 2 and 4), and the message from 3 to 2 must not
		// appear, which gives two rows, newest first.
		message(2, 1, "Are you coming?", 3 * 3600);
		message(1, 2, "Yes,\nat nine", 2 * 3600);
		message(4, 1, "Lunch tomorrow?", 5 * 60);
		message(3, 2, "Not for Budi", 60);
		CollagueActivity list = listing(colleagues(), 2);
		View newest = row(list, 0);
		assertEquals("Dewi Lestari", text(newest, R.id.username));
		assertEquals("Lunch tomorrow?", text(newest, R.id.message));
		assertEquals("5 minutes ago", text(newest, R.id.created));
		// The preview drops the stored newline: "Yes,\nat nine" shows as "Yes,at nine", and this
		// thread's newest message is the one sent 2 hours ago.
		assertEquals("Yes,at nine", text(row(list, 1), R.id.message));
		assertEquals("2 hours ago", text(row(list, 1), R.id.created));

		tap(list, 1);
		CollagueListMessageActivity chat = listing(follow(CollagueListMessageActivity.class), 2);
		View first = row(chat, 0);
		assertEquals("Are you coming?", text(first, R.id.txtChat));
		// A message from the other user shows on the left, so the right-hand area is hidden.
		assertEquals(View.GONE, first.findViewById(R.id.area_right).getVisibility());
		type(chat, R.id.edit_text_out, "See you there");
		click(chat, R.id.button_send);
		waitFor("the reply", () -> "Message sent".equals(toast()));
		listing(chat, 3);
		View sent = row(chat, 2);
		assertEquals("See you there", text(sent, R.id.txtChat_right));
		assertEquals(View.VISIBLE, sent.findViewById(R.id.area_right).getVisibility());
		assertEquals(View.GONE, sent.findViewById(R.id.area_left).getVisibility());
		// The last stored message must run from user 1 to user 2, and the last notification must
		// go to user 2.
		State.Message stored = state.messages.get(state.messages.size() - 1);
		assertEquals(1, stored.from);
		assertEquals(2, stored.to);
		assertEquals("Budi Santoso sent you a message", state.notifs.get(state.notifs.size() - 1).text);
		assertEquals(2, state.notifs.get(state.notifs.size() - 1).to);

		// The field is empty by now, so the send is refused; 5 is the 4 seeded messages plus the
		// one sent above.
		click(chat, R.id.button_send);
		waitFor("the refusal", () -> "Please write a message".equals(toast()));
		assertEquals(5, state.messages.size());
	}

	@Test
	public void newMessageFiltersTheFriendsAndOpensTheConversation() {
		// Users 2 and 4 are friends of user 1, so the picker lists two rows before any filter.
		state.addFriendship(1, 2);
		state.addFriendship(1, 4);
		message(2, 1, "Welcome to HipmiNet", 60);
		CollagueActivity list = colleagues();
		list.findViewById(R.id.createmessage).performClick();
		CollagueCreateMessageActivity create = listing(follow(CollagueCreateMessageActivity.class), 2);
		assertEquals("Dewi Lestari", text(row(create, 0), R.id.username));
		type(create, R.id.fieldsearch, "sa");
		// No wait is needed: typing "sa" filters the rows at once, leaving the one that opens the
		// conversation with ID "2".
		assertEquals(1, rows(create));
		tap(create, 0);
		CollagueListMessageActivity chat = listing(follow(CollagueListMessageActivity.class), 1);
		assertEquals("2", chat.getIntent().getStringExtra("ID"));
		assertEquals("Welcome to HipmiNet", text(row(chat, 0), R.id.txtChat));
	}

	@Test
	public void directoryFiltersTheTermsAndOpensTheColleaguesInOne() {
		// User 2 joins term 52 beside the member it already has, so the member screen lists two
		// rows.
		state.users.get(2).tids.add("52");
		CollagueActivity list = colleagues();
		click(list, R.id.directory);
		CollagueDirectoryActivity directory = listing(follow(CollagueDirectoryActivity.class), 7);
		assertEquals("Agriculture", text(row(directory, 0), R.id.username));
		type(directory, R.id.fieldsearch, "f");
		// Seven terms load, and typing "f" keeps one, at once and without a wait.
		assertEquals(1, rows(directory));
		assertEquals("Food & Beverage", text(row(directory, 0), R.id.username));
		tap(directory, 0);
		CollagueFriendDetailActivity members = listing(follow(CollagueFriendDetailActivity.class), 2);
		assertEquals("52", members.getIntent().getStringExtra("TID"));
		assertEquals("Dewi Lestari", text(row(members, 0), R.id.username));
		assertEquals("Sari Wulandari", text(row(members, 1), R.id.username));
	}

	@Test
	public void colleagueSearchOffersToAddOrWriteToOthersAndOpensFriends() {
		// Only user 4 is a friend, so in the "ri" results row 0 opens that friend and row 1 shows
		// the dialog offered for non-friends.
		state.addFriendship(1, 4);
		CollagueFriendActivity search = colleagueSearch();
		search(search, "ri", "2 colleagues with that name");
		assertEquals("Sari Wulandari", text(row(search, 1), R.id.username));

		tap(search, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Sari Wulandari", text(dialog.findViewById(R.id.area_dialog), R.id.name));
		// The positive button sends a friend request, which the backend records from user 1 to
		// user 2.
		dialog.findViewById(R.id.text_positive).performClick();
		waitFor("the request", () -> "Friend request sent to Sari Wulandari".equals(toast()));
		assertTrue(state.hasRequest(1, 2));

		tap(search, 1);
		// The negative button opens a conversation with user 2 instead of sending a request.
		ShadowDialog.getLatestDialog().findViewById(R.id.text_negative).performClick();
		Intent write = started();
		assertEquals(CollagueListMessageActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("2", write.getStringExtra("ID"));

		tap(search, 0);
		Intent friend = started();
		assertEquals(FriendDetailActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals("4", friend.getStringExtra("IDFRIEND"));

		// A search with no match must empty the visible list even while the older adapter still
		// holds rows.
		search(search, "nobody", "0 colleagues with that name");
		// the rows that the list shows, not those of the list that the old adapter holds
		assertEquals(0, search.getListView().getCount());
	}

	@Test
	public void aMessageStampedAheadOfThisClockShowsAsJustNow() {
		// A minus value stamps the message 30 seconds ahead of now; both the list and the
		// conversation must show "just now" instead of an odd or negative age.
		message(2, 1, "Sent from a clock that runs ahead", -30);
		CollagueActivity list = listing(colleagues(), 1);
		assertEquals("just now", text(row(list, 0), R.id.created));
		tap(list, 0);
		CollagueListMessageActivity chat = listing(follow(CollagueListMessageActivity.class), 1);
		assertEquals("just now", text(row(chat, 0), R.id.txtDate));
	}

	@Test
	public void listsThatFailedToLoadShowWhenTheScreenComesBackWithTheNetwork() {
		state.addFriendship(1, 2);
		message(2, 1, "Are you coming?", 60);
		signedIn("budi", "budi1234");
		networkDown();
		// Each screen's first load fails while the network is down; only the latest toast is
		// checked.
		ActivityController<CollagueActivity> list = open(CollagueActivity.class);
		ActivityController<CollagueListMessageActivity> chat = open(CollagueListMessageActivity.class, "ID", "2");
		ActivityController<CollagueCreateMessageActivity> create = open(CollagueCreateMessageActivity.class);
		ActivityController<CollagueDirectoryActivity> directory = open(CollagueDirectoryActivity.class);
		ActivityController<CollagueFriendDetailActivity> detail = open(CollagueFriendDetailActivity.class, "TID", "51", "LINK", members());
		assertEquals(NETWORK_PROBLEM, toast());
		// Reset so that the final assertNull proves that none of the reloads showed the network
		// message again.
		ShadowToast.reset();
		networkUp();
		// Expected counts: one thread, one message, one friend, seven terms and one member of term
		// 51.
		assertEquals(1, rowsOnResume(list));
		assertEquals(1, rowsOnResume(chat));
		assertEquals(1, rowsOnResume(create));
		assertEquals(7, rowsOnResume(directory));
		assertEquals(1, rowsOnResume(detail));
		assertNull(toast());
	}

	@Test
	public void listsThatCameBackEmptyShowTheRowsOfALaterLoad() {
		// A copy keeps the terms, in order, so they can be put back after the empty first load.
		Map<String, String> terms = new LinkedHashMap<String, String>(state.terms);
		state.terms.clear();
		// Without user 3, term 56 has no members, so its first load comes back empty.
		state.users.get(3).tids.remove("56");
		signedIn("budi", "budi1234");
		ActivityController<CollagueListMessageActivity> chat = open(CollagueListMessageActivity.class, "ID", "2");
		ActivityController<CollagueDirectoryActivity> directory = open(CollagueDirectoryActivity.class);
		ActivityController<CollagueFriendDetailActivity> detail = open(CollagueFriendDetailActivity.class, "TID", "56", "LINK", members());
		// A sum of zero shows that all three screens came back empty.
		assertEquals(0, rows(chat.get()) + rows(directory.get()) + rows(detail.get()));
		message(2, 1, "Are you coming?", 60);
		state.terms.putAll(terms);
		state.users.get(3).tids.add("56");
		assertEquals(1, rowsOnResume(chat));
		assertEquals(7, rowsOnResume(directory));
		assertEquals(1, rowsOnResume(detail));
	}

	@Test
	public void aSecondSearchLeavesTheShownRowsInPlaceUntilItsOwnAreShown() {
		CollagueFriendActivity search = colleagueSearch();
		search(search, "ri", "2 colleagues with that name");
		EditText field = (EditText) search.findViewById(R.id.fieldsearch);
		field.setText("sari");
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		// Waits for the background part of the second search only, so its rows are not yet posted.
		backgroundDone();
		// The adapter from the first search still holds its two rows at this point.
		assertEquals(2, search.getListAdapter().getCount());
		waitFor("the new rows", () -> "1 colleagues with that name".equals(text(search, R.id.texttitle)));
		// The ListView's count is used because it counts the rows actually shown.
		assertEquals(1, search.getListView().getCount());
	}

	@Test
	public void aFriendRequestThatFailedForTheNetworkCanBeSentAgain() {
		CollagueFriendActivity search = colleagueSearch();
		search(search, "sari", "1 colleagues with that name");
		// The request fails only because the server setting points at a dead port; the same dialog
		// must still work once the network is back.
		networkDown();
		tap(search, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.text_positive).performClick();
		waitFor("the network message", () -> NETWORK_PROBLEM.equals(toast()));
		networkUp();
		tap(search, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.text_positive).performClick();
		waitFor("the request", () -> "Friend request sent to Sari Wulandari".equals(toast()));
		assertTrue(state.hasRequest(1, 2));
	}
}
