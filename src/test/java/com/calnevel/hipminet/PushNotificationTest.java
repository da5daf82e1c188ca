/*
 * Simulates the push service's delivery: push sends the receive broadcast to the app under its
 * package's C2D_MESSAGE permission, takes the service the receiver started and runs its
 * onHandleIntent directly, checks that the wake lock is released, and returns the notification
 * posted under the service's id. The tests check the notification's text and the screen its
 * content intent opens: the splash screen after a sign-in, and the profile timeline when no one is
 * signed in.
 */
package com.calnevel.hipminet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

public class PushNotificationTest extends AppTest {

	/**
	 * Delivers the push service's broadcast to the app, runs the service it starts as the host would,
	 * and returns the notification that is shown.
	 */
	private static Notification push(String type, String message) {
		Application app = RuntimeEnvironment.getApplication();
		Intent broadcast = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("from", "hipminet-sender").putExtra("message", message);
		// Without a type the message is an ordinary one; "send_error" and "deleted_messages" give
		// the error texts tested below.
		if (type != null) {
			broadcast.putExtra("message_type", type);
		}
		app.sendOrderedBroadcast(broadcast, app.getPackageName() + ".permission.C2D_MESSAGE");
		settle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run the service's work by itself, so the test builds the service
		// from the started intent and handles that intent on the test's thread.
		Robolectric.buildService(GCMNotificationIntentService.class, started).create().get().onHandleIntent(started);
		assertFalse("the receiver's wake lock is released", ShadowPowerManager.getLatestWakeLock().isHeld());
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(GCMNotificationIntentService.NOTIFICATION_ID);
		assertEquals("HipmiNet", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		return shown;
	}

	private static String text(Notification shown) {
		return shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void aPushMessageShowsANotificationThatOpensTheApp() throws Exception {
		signIn("budi", "budi1234");
		waitFor("the sign-in", () -> stored("login_enter_data").equals("1"));
		// Clears earlier launches so the next started activity is the one the notification opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Notification shown = push(null, "Sari sent you a message");
		assertEquals("Sari sent you a message", text(shown));
		shown.contentIntent.send();
		follow(SplashActivity.class);
	}

	@Test
	public void pushErrorsShowTheirNotificationWhichOpensTheProfileWhenNotSignedIn() throws Exception {
		Notification shown = push("send_error", "lost");
		// Error texts print the broadcast's extras as a Bundle, which includes the message.
		assertTrue(text(shown), text(shown).startsWith("Send error: Bundle[{"));
		assertTrue(text(shown), text(shown).contains("message=lost"));
		assertTrue(text(push("deleted_messages", "gone")).startsWith("Deleted messages on server: Bundle[{"));
		shown.contentIntent.send();
		follow(ProfileTimelineActivity.class);
	}
}
