/*
 * Drives the share screens end to end under Robolectric. Each test signs user 1 in, opens the
 * status or picture share screen from the timeline menu, and works the friend and place dialogs or
 * the camera, gallery and crop flow. It then checks the screen's labels, the timeline row and the
 * backend state. placeTheDevice gives the GPS provider a last known location before every test,
 * and the place order and new places depend on it. The dialog helpers act on the latest dialog
 * shown, so open and dialogAfter wait for a new dialog before anything reads it.
 */
package com.calnevel.hipminet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevel.hipminet.object.MomentObject;
import com.calnevel.hipminet.server.State;
import com.calnevel.hipminet.util.EndlessListView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics gives bitmaps real pixels, so the JPEG compress and decode and the getPixel
 * checks in assertRedSquare see actual colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTest {

	/**
	 * Runs before each test; a test that needs no position calls locate(null) afterwards to
	 * replace it.
	 */
	@Before
	public void placeTheDevice() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-6.2141);
		here.setLongitude(106.8302);
		locate(here);
	}

	/**
	 * Sets the last known GPS fix on the shadow LocationManager of the application; passing null
	 * leaves the provider with no known position.
	 */
	private static void locate(Location here) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * Both friendships are added before sign-in so that users 2 and 4 are in the data the share
	 * screen fetches, and they become the two rows of the friends dialog.
	 */
	private ShareActivity openShare() {
		state.addFriendship(1, 2);
		state.addFriendship(1, 4);
		TimelineActivity timeline = signedIn("budi", "budi1234");
		click(timeline, R.id.menubutton);
		click(timeline, R.id.shareact);
		return follow(ShareActivity.class);
	}

	/** The labels of the open dialog's list. */
	private static List<String> shown() {
		// Each label comes from String.valueOf of the adapter item, so this relies on an item's
		// toString being the text its row shows.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			labels.add(String.valueOf(list.getItemAtPosition(i)));
		return labels;
	}

	/** Ticks the rows of the open dialog's list with these labels and presses its OK. */
	private static void pick(String... labels) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.listView);
		for (String label : labels) {
			// Each label is looked up in the rows as they are shown now, so the click follows the
			// dialog's own order rather than the order of the arguments.
			int i = shown().indexOf(label);
			list.performItemClick(null, i, i);
		}
		// OK is pressed only after every row has been clicked, and settle lets the screen update
		// its button label before the caller reads it.
		dialog.findViewById(R.id.text_positive).performClick();
		settle();
	}

	@Test
	public void sharesAStatusWithTwoFriendsAtAPlace() {
		ShareActivity share = openShare();
		click(share, R.id.sharemoment);
		// Sharing before any text is typed is refused at once with a toast, so nothing reaches the
		// backend.
		assertEquals("Message cannot be empty", toast());
		type(share, R.id.status, "Meeting the suppliers");
		// The friends button is only usable once the friend list has arrived, so the test waits
		// for it rather than clicking straight away.
		waitFor("the friends", share.findViewById(R.id.buttimwith)::isEnabled);
		open(share.findViewById(R.id.buttimwith));
		assertEquals(Arrays.asList("Sari Wulandari", "Dewi Lestari"), shown());
		pick("Sari Wulandari", "Dewi Lestari");
		assertEquals("With 2 other people", label(share, R.id.buttimwith));
		open(share.findViewById(R.id.buttimat));
		// With a position the places come in this order, which differs from the order at 171
		// without one, so the device position shapes the list.
		assertEquals(Arrays.asList("Menara Kadin", "Plaza Indonesia", "Gedung Sate"), shown());
		pick("Menara Kadin");
		assertEquals("At Menara Kadin", label(share, R.id.buttimat));
		click(share, R.id.sharemoment);
		// The share screen finishes once the post has gone through, and only then is the timeline
		// started.
		waitFor("the moment to be shared", share::isFinishing);
		assertEquals("Moment shared", toast());
		EndlessListView list = (EndlessListView) follow(TimelineActivity.class).findViewById(R.id.listview);
		// A count of 3 is the header, the new moment and the footer, so the moment is at position
		// 1.
		waitFor("the new moment", () -> list.getAdapter().getCount() == 3);
		assertEquals("Meeting the suppliers - with Sari Wulandari, Dewi Lestari at Menara Kadin",
				((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.statususer)).getText().toString());
		// The first moment stored has id 1. It must carry the ids of both picked friends, the id
		// of the picked place, and two notifications, one for each tagged friend.
		State.Moment m = state.moments.get(1);
		assertEquals(Arrays.asList(2, 4), m.with);
		assertEquals(2, m.placeId);
		assertEquals(2, state.notifs.size());
	}

	@Test
	public void searchesAPlaceAndCreatesOneWhenNoneFits() {
		ShareActivity share = openShare();
		open(share.findViewById(R.id.buttimat));
		search("sate");
		assertEquals(Arrays.asList("Gedung Sate"), shown());
		pick("Gedung Sate");
		assertEquals("At Gedung Sate", label(share, R.id.buttimat));
		open(share.findViewById(R.id.buttimat));
		search("Kopi Tuku");
		// A search that fits no place still leaves three rows listed, and the dialog offers its
		// create button.
		assertEquals(3, shown().size());
		Dialog create = open(ShadowDialog.getLatestDialog().findViewById(R.id.createplace));
		((EditText) create.findViewById(R.id.placename)).setText("Kopi Tuku");
		((EditText) create.findViewById(R.id.address)).setText("Jl. Kuningan No. 5, Jakarta");
		// Confirming the new place opens the place list again, which is why this waits for a
		// dialog; the new place then comes first.
		open(create.findViewById(R.id.text_positive));
		assertEquals(Arrays.asList("Kopi Tuku", "Menara Kadin", "Plaza Indonesia", "Gedung Sate"), shown());
		pick("Kopi Tuku");
		assertEquals("At Kopi Tuku", label(share, R.id.buttimat));
		// The new place gets id 4 after the three existing places. It takes its latitude from the
		// fix set in placeTheDevice and its address from the form.
		State.Place p = state.places.get(4);
		assertEquals(-6.2141, p.lat, 1e-9);
		assertEquals("Jl. Kuningan No. 5, Jakarta", p.address);
	}

	@Test
	public void theOpenPlaceListKeepsItsRowsWhileASearchRuns() {
		ShareActivity share = openShare();
		open(share.findViewById(R.id.buttimat));
		// The search is started by hand here instead of through search, so the test can look at
		// the rows between the two stages of the result.
		EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fieldsearch);
		field.setText("sate");
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		// The background work has finished but its result has not yet reached the main looper, so
		// the dialog must still show all three places.
		backgroundDone();
		assertEquals(Arrays.asList("Menara Kadin", "Plaza Indonesia", "Gedung Sate"), shown());
		settle();
		assertEquals(Arrays.asList("Gedung Sate"), shown());
	}

	@Test
	public void withoutAPositionAsksForTheLocationSettingsAndOffersEveryPlace() {
		// This runs before openShare, so the share screen opens with no fix and shows the GPS
		// settings alert.
		locate(null);
		ShareActivity share = openShare();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS settings", shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// The alert's positive button starts the system location settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
		open(share.findViewById(R.id.buttimat));
		// Without a position every place is still offered, in a different order than with one.
		assertEquals(Arrays.asList("Plaza Indonesia", "Menara Kadin", "Gedung Sate"), shown());
	}

	@Test
	public void sharesAPictureFromTheGalleryCroppedWithACaption() throws Exception {
		// Source item 1 is the gallery, so the app starts an ACTION_PICK intent.
		SharePictureActivity share = openSharePicture(1);
		// the gallery hands back a picture of its own
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(share.getCacheDir(), "gallery.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			redPicture(out);
		}
		// The picture's file URI goes back as the result data, as a gallery would hand it over.
		shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertCropped(share);
		type(share, R.id.status, "Our new shop");
		click(share, R.id.sharemoment);
		waitFor("the picture to be shared", share::isFinishing);
		EndlessListView list = (EndlessListView) follow(TimelineActivity.class).findViewById(R.id.listview);
		waitFor("the new moment", () -> list.getAdapter().getCount() == 3);
		// The row at position 1 is the new moment, and its photo URL must be the one the backend
		// stored.
		MomentObject moment = (MomentObject) list.getAdapter().getItem(1);
		assertEquals("Our new shop", moment.getBody());
		assertEquals(state.moments.get(1).photo, moment.getPhoto());
		// Decoding the uploaded photo proves that the cropped 300 by 300 picture, not the 600 by
		// 400 original, was sent.
		assertRedSquare(BitmapFactory.decodeStream(new URL(moment.getPhoto()).openStream()));
	}

	@Test
	public void takesAPictureWithTheCameraThroughTheAppsOwnStorage() throws Exception {
		// Source item 0 is the camera.
		SharePictureActivity share = openSharePicture(0);
		Intent camera = started();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// no external storage here: the camera writes through the app's content provider
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(InternalStorageContentProvider.CONTENT_URI, output);
		try (OutputStream out = share.getContentResolver().openOutputStream(output)) {
			redPicture(out);
		}
		// The result intent is empty because the picture already sits at the output URI that the
		// app passed in EXTRA_OUTPUT.
		shadowOf(share).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertCropped(share);
	}

	/** Opens the picture screen from the timeline's menu and picks the item of its source dialog. */
	private SharePictureActivity openSharePicture(int source) {
		TimelineActivity timeline = signedIn("budi", "budi1234");
		click(timeline, R.id.menubutton);
		click(timeline, R.id.sharepic);
		SharePictureActivity share = follow(SharePictureActivity.class);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		return share;
	}

	/**
	 * Writes a solid red 600 by 400 JPEG. It is not square, so the 300 by 300 square that comes
	 * back shows the crop took place.
	 */
	static void redPicture(OutputStream out) {
		Bitmap shot = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
	}

	/** Runs the crop screen that the app started, hands its result back, and checks the picture shown. */
	static void assertCropped(SharePictureActivity share) {
		Intent crop = started();
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).create().get();
		shadowOf(share).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		assertRedSquare(((BitmapDrawable) ((ImageView) share.findViewById(R.id.avatar)).getDrawable()).getBitmap());
	}

	/**
	 * JPEG compression shifts colours slightly, so the centre pixel at (150, 150) is checked
	 * against ranges, red above 200 and green below 60, rather than for exact red.
	 */
	private static void assertRedSquare(Bitmap picture) {
		assertEquals(300, picture.getWidth());
		assertEquals(300, picture.getHeight());
		int middle = picture.getPixel(150, 150);
		assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);
	}

	/** Types in the place dialog's search field and presses Go. */
	private static void search(String text) {
		EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fieldsearch);
		field.setText(text);
		dialogAfter(() -> field.onEditorAction(EditorInfo.IME_ACTION_GO));
	}

	private static String label(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the view and waits for the dialog it opens. */
	private static Dialog open(View view) {
		return dialogAfter(view::performClick);
	}

	/** Runs the action and waits for the dialog it opens (settle() alone may return before an AsyncTask starts). */
	private static Dialog dialogAfter(Runnable action) {
		Dialog before = ShadowDialog.getLatestDialog();
		action.run();
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}
}
