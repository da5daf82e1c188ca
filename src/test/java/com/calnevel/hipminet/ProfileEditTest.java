/*
 * Drives the profile-edit screen under Robolectric and checks each result twice: on the screen,
 * and in the backend's State or the stored credentials. Every test signs in as budi, and all but
 * the last open the form through open, which keeps the timeline so backToTimeline can resume it
 * once the form has closed. A successful save is followed by a fresh sign-in, so
 * saveAndSignInAgain waits for the form to finish rather than for a reply. chooseLines and
 * pickAndCrop play the dialogs, gallery and cropper that the form calls on, and storedSize and
 * shows check the pictures by size and by sampled colour.
 */
package com.calnevel.hipminet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnevel.hipminet.server.State;
import com.calnevel.hipminet.util.Credential;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Native graphics make bitmaps really encode, decode and draw, which the PNG written in
 * pickAndCrop, the decode in storedSize and the pixel read in shows all depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileEditTest extends AppTest {
	/**
	 * Set by open and read after the form has closed to see what the timeline shows; one test taps
	 * its avatar again to reopen the form.
	 */
	private TimelineActivity timeline;

	/** Signs in as budi and taps the avatar in the timeline's header. */
	private ProfileEditActivity open() {
		timeline = signedIn("budi", "budi1234");
		click(timeline, R.id.avatar);
		return follow(ProfileEditActivity.class);
	}

	/** The timeline comes to the front again, as when the screen above it closes. */
	private void backToTimeline() {
		// Robolectric does not resume the earlier activity when the one above it finishes, so
		// onResume is called by hand, and settle lets the work the resume starts complete before
		// the timeline is read.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(timeline);
		settle();
	}

	/** Saves the form; the screen closes when the re-login that follows succeeds. */
	private static void saveAndSignInAgain(ProfileEditActivity edit) {
		click(edit, R.id.btn_save);
		// Polls until the form is finishing; a save that the form refuses or the server rejects
		// leaves the form open, so this wait is not met.
		waitFor("the re-login", edit::isFinishing);
	}

	/**
	 * Returns the error that setError put on the field, or null when there is none; getError gives
	 * a CharSequence, so it becomes a String for assertEquals to compare with a literal.
	 */
	private static String error(Activity activity, int id) {
		CharSequence error = ((TextView) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/** Ticks the business lines at the positions in the "pilih bisnis" dialog and confirms them. */
	private static void chooseLines(ProfileEditActivity edit, int... positions) {
		click(edit, R.id.ibtn_add);
		// The latest alert dialog is the list that the add button has just opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int position : positions) {
			// Each click ticks one row, with the position passed as both position and id and no
			// row view; positions 1 and 4 tick Property and Construction.
			dialog.getListView().performItemClick(null, position, position);
		}
		// The positive button confirms the choice, and settle lets the form write the lines into
		// text_core.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Taps the picture, picks a photo of one colour in the gallery and lets CropImage crop it, as the host would. */
	private static void pickAndCrop(ProfileEditActivity edit, int id, int colour) throws Exception {
		click(edit, id);
		// The second item of the picture's menu starts the gallery pick, which the next lines
		// check by its ACTION_PICK action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity host = shadowOf(edit);
		ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = new File(edit.getCacheDir(), "gallery.png");
		// The photo is 800 by 600 and of one colour, so whatever region the cropper keeps still
		// shows that colour.
		Bitmap image = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		image.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Answers the pick as the gallery would, with RESULT_OK and the photo's file Uri, after
		// which the form starts the cropper for a result.
		host.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
		// The cropper is built from the form's own intent and run through setup, and its result
		// code and intent go back to the form; in the test below the avatar comes back 400 by 400
		// and the cover 1080 by 450.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		host.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		settle();
	}

	/** The size of the image that the backend stores at the URL. */
	private String storedSize(String url) {
		// Decodes the bytes the backend holds under the URL's path, so a stored 400 by 400 avatar
		// gives "400x400".
		Bitmap image = BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(state.file(URI.create(url).getPath())));
		return image.getWidth() + "x" + image.getHeight();
	}

	/** Whether the view shows about the colour in its centre. */
	private static boolean shows(ImageView view, int colour) {
		Drawable drawable = view.getDrawable();
		// No drawable yet counts as not shown, so waitFor keeps polling until the picture has
		// loaded.
		if (drawable == null) {
			return false;
		}
		// The drawable is scaled into a 100 by 100 bitmap and its centre pixel at (50, 50) is
		// read.
		Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 100, 100);
		drawable.draw(new Canvas(shown));
		int c = shown.getPixel(50, 50);
		// Sums the absolute red, green and blue differences, ignoring alpha, and accepts a sum
		// under 60; against Color.RED a drawn pixel of (250, 6, 0) gives 5 + 6 + 0 = 11 and counts
		// as red.
		return Math.abs(Color.red(c) - Color.red(colour)) + Math.abs(Color.green(c) - Color.green(colour))
				+ Math.abs(Color.blue(c) - Color.blue(colour)) < 60;
	}

	@Test
	public void theFormShowsTheStoredProfileAndBusinessLines() {
		ProfileEditActivity edit = open();
		assertEquals("Budi Santoso", text(edit, R.id.edit_name));
		assertEquals("Director", text(edit, R.id.edit_position));
		assertEquals("081234567801", text(edit, R.id.edit_phonenumber));
		assertEquals("budi@santoso-niaga.example", text(edit, R.id.edit_email));
		assertEquals("PT Santoso Niaga", text(edit, R.id.edit_namaperusahaan));
		assertEquals("http://santoso-niaga.example", text(edit, R.id.edit_webperusahaan));
		// Each business line in text_core ends with a tab and a newline.
		assertEquals("Retail\t\nFood & Beverage\t\n", text(edit, R.id.text_core));
	}

	@Test
	public void savingKeepsTheNewNameAndPhoneAndTheTimelineShowsTheName() {
		ProfileEditActivity edit = open();
		type(edit, R.id.edit_name, "Budi Hartono");
		type(edit, R.id.edit_phonenumber, "0811000222");
		saveAndSignInAgain(edit);
		assertEquals("Great Budi Hartono! Your profile has been updated.", toast());
		State.User budi = state.userByName("budi");
		assertEquals("Budi Hartono", budi.fullname);
		assertEquals("0811000222", budi.phone);
		// The password field was not touched, and the backend keeps the old password.
		assertEquals("budi1234", budi.password);
		// The timeline shows the new name only once it has been resumed.
		backToTimeline();
		assertEquals("Budi Hartono", text(timeline, R.id.name));
	}

	@Test
	public void anEmptyFieldOrAMalformedEmailIsRefusedBeforeSending() {
		ProfileEditActivity edit = open();
		click(edit, R.id.btn_clearpos);
		type(edit, R.id.edit_email, "budi-at-example");
		click(edit, R.id.btn_save);
		assertEquals("This field is required", error(edit, R.id.edit_position));
		assertEquals("This email address is invalid", error(edit, R.id.edit_email));
		// Either error stops the save: the form stays open, the backend keeps the old position,
		// and the single session from the first sign-in shows that no second sign-in ran.
		assertFalse(edit.isFinishing());
		assertEquals("Director", state.userByName("budi").position);
		assertEquals(1, state.sessions.size());
	}

	@Test
	public void aShortPasswordIsRefusedAndAValidOneSignsInNext() {
		ProfileEditActivity edit = open();
		// Five characters are refused; the nine-character password typed next is accepted.
		type(edit, R.id.edit_password, "abc12");
		click(edit, R.id.btn_save);
		assertEquals("This password is too short", error(edit, R.id.edit_password));
		assertEquals("budi1234", state.userByName("budi").password);
		type(edit, R.id.edit_password, "rahasia99");
		saveAndSignInAgain(edit);
		assertEquals("rahasia99", state.userByName("budi").password);
		// The stored credential takes the new password too.
		assertEquals("rahasia99", stored("password"));
	}

	@Test
	public void chosenBusinessLinesComeBackWithTheNextSignIn() {
		ProfileEditActivity edit = open();
		chooseLines(edit, 1, 4);
		assertEquals("Property\t\nConstruction\t\n", text(edit, R.id.text_core));
		saveAndSignInAgain(edit);
		// The backend keeps the chosen lines as the ids "51" and "54", replacing Retail and Food &
		// Beverage.
		assertEquals(Arrays.asList("51", "54"), state.userByName("budi").tids);
		// Tapping the timeline's avatar again opens a new form, filled from the fresh sign-in.
		click(timeline, R.id.avatar);
		assertEquals("Property\t\nConstruction\t\n", text(follow(ProfileEditActivity.class), R.id.text_core));
	}

	@Test
	public void aNewAvatarAndCoverFromTheGalleryAreCroppedUploadedAndShown() throws Exception {
		ProfileEditActivity edit = open();
		pickAndCrop(edit, R.id.avatar, Color.RED);
		assertEquals("Your profile picture has been changed", toast());
		// The saved avatar URL matches budi's record, and the 800 by 600 photo is stored as a 400
		// by 400 crop.
		assertEquals(state.userByName("budi").images, stored("image_data"));
		assertEquals("400x400", storedSize(stored("image_data")));
		pickAndCrop(edit, R.id.coverimage, Color.GREEN);
		assertEquals("Your cover has been changed", toast());
		assertEquals(state.userByName("budi").cover, stored("background_image_data"));
		assertEquals("1080x450", storedSize(stored("background_image_data")));
		// After the form closes and the timeline resumes, the test polls until both new colours
		// show.
		edit.onBackPressed();
		backToTimeline();
		ImageView avatar = (ImageView) timeline.findViewById(R.id.avatar);
		ImageView cover = (ImageView) timeline.findViewById(R.id.layout_header_image);
		waitFor("the new pictures", () -> shows(avatar, Color.RED) && shows(cover, Color.GREEN));
	}

	@Test
	public void showPasswordShowsAndHidesTheText() {
		ProfileEditActivity edit = open();
		EditText password = (EditText) edit.findViewById(R.id.edit_password);
		// The first tap shows the text and the second hides it again.
		click(edit, R.id.cb_showpassword);
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		click(edit, R.id.cb_showpassword);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void signingOutClosesEveryScreenAndForgetsTheSignIn() {
		ProfileEditActivity edit = open();
		click(edit, R.id.areasignout);
		// In this confirm dialog the text_negative view is the one that signs out.
		ShadowDialog.getLatestDialog().findViewById(R.id.text_negative).performClick();
		settle();
		assertTrue(state.sessions.isEmpty());
		// The stored sign-in flag is emptied; the push test reads it as "1" after a sign-in.
		assertEquals("", stored("login_enter_data"));
		// Both the form and the timeline are finishing, and the landing screen is the one started
		// next.
		assertTrue(edit.isFinishing());
		assertTrue(timeline.isFinishing());
		follow(LandingActivity.class);
		startApp(LandingActivity.class);
	}

	@Test
	public void aSaveSendsEachChosenLineUnderItsOwnIndexAndAServerRefusalIsShownWithoutSigningInAgain() {
		ProfileEditActivity edit = open();
		List<String> sent = new ArrayList<String>();
		// Replaces the backend's handler for the profile save: it records the names of the
		// business-line fields and answers with a refusal built by State.action with "0" and the
		// message.
		backend.on("/rest/user-app/edit_profile.json", r -> {
			for (String[] field : r.form) {
				if (field[0].startsWith("core_business_tid")) {
					sent.add(field[0]);
				}
			}
			return State.action("0", "This email address is already used");
		});
		chooseLines(edit, 1, 4);
		click(edit, R.id.btn_save);
		waitFor("the refusal", () -> "This email address is already used".equals(toast()));
		// Two chosen lines give two indexed fields, numbered from 0.
		assertEquals(Arrays.asList("core_business_tid[0]", "core_business_tid[1]"), sent);
		// A refusal keeps the form open and starts no second sign-in, so one session remains.
		assertFalse(edit.isFinishing());
		assertEquals(1, state.sessions.size());
	}

	@Test
	public void withNoBusinessLinesStoredByTheSignInTheFormOpensAndItsDialogListsNone() {
		timeline = signedIn("budi", "budi1234");
		// Empties both stored business-line credentials; the form still opens with budi's other
		// fields, and its dialog then lists no rows.
		Credential.saveCredentialData(timeline, "arrcorebuss", "");
		Credential.saveCredentialData(timeline, "listcorebuss", "");
		click(timeline, R.id.avatar);
		ProfileEditActivity edit = follow(ProfileEditActivity.class);
		assertEquals("Budi Santoso", text(edit, R.id.edit_name));
		click(edit, R.id.ibtn_add);
		assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}
}
