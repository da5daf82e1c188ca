package com.calnevel.hipminet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnevel.hipminet.server.Backend;
import com.calnevel.hipminet.server.State;
import com.calnevel.hipminet.util.Credential;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared test helper: a fresh backend replacement on a free port of 127.0.0.1 for each test, the
 * server setting pointed at it, and ways to let the app's AsyncTasks finish and follow it from
 * screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** What the app shows when a request gets no usable reply. */
	protected static final String NETWORK_PROBLEM = "You have network problem. Check Your network setting";

	protected Backend backend;
	protected State state;

	// The app's AsyncTasks run one at a time, as AsyncTask.execute does, and are counted from the
	// moment they are handed over, so settle() can wait for all of them.
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	private static final AtomicInteger pending = new AtomicInteger();

	@Before
	public void startBackend() throws Exception {
		// Each task is counted before it is handed over and counted down in finally. A task that
		// throws still counts down, so settle() never waits for it until the timeout.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			pending.incrementAndGet();
			worker.execute(() -> {
				try {
					task.run();
				} finally {
					pending.decrementAndGet();
				}
			});
		});
		// Port 0 lets the system pick a free port, so tests never clash over a fixed one.
		backend = Backend.start(0);
		state = backend.state();
		// This must be set before any screen starts, because GetInputStream reads it on every
		// request.
		System.setProperty("hipminet.server", backend.base());
		// The host installs the app signed, as a device would.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.calnevel.hipminet").signatures = new Signature[] { new Signature("0a0b0c") };
	}

	@After
	public void stopBackend() {
		// Cleared so that nothing run after this test posts to the stopped backend.
		System.clearProperty("hipminet.server");
		backend.stop();
	}

	/** Idles the main looper until no AsyncTask runs or waits. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 20000;
		// Three quiet idles in a row are needed, because idling can post results that start new
		// tasks. After 20 s this returns without failing; waitFor does the failing.
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pending.get() == 0) {
				quiet++;
			} else {
				quiet = 0;
				SystemClock.sleep(20);
			}
		}
	}

	/** Waits until the app's AsyncTasks have done their background part, leaving what they post to the main thread unrun. */
	protected static void backgroundDone() {
		long end = System.currentTimeMillis() + 20000;
		while (pending.get() > 0 && System.currentTimeMillis() < end) {
			SystemClock.sleep(20);
		}
	}

	/** Points the app at a port where nothing answers, as when the network is down. */
	protected static void networkDown() {
		// Nothing listens on port 1, so the connection is refused and GetInputStream returns null,
		// which the app shows as NETWORK_PROBLEM.
		System.setProperty("hipminet.server", "http://127.0.0.1:1");
	}

	protected void networkUp() {
		System.setProperty("hipminet.server", backend.base());
	}

	/**
	 * Settles before every check, so results the tasks post are shown before the condition is
	 * read. The deadline is checked only after a false check, so a condition met at the last
	 * moment still passes.
	 */
	protected static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			settle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			SystemClock.sleep(50);
		}
	}

	/** Builds the screen that the app started last, which must be of the given class. */
	protected static <T extends Activity> T follow(Class<T> screen) {
		// This takes the intent off the host's list, so each started screen can be followed once
		// only.
		Intent intent = started();
		assertNotNull("no screen was started, expected " + screen.getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Waits until the list screen shows the given number of rows (its loads run in the background). */
	protected static <T extends ListActivity> T listing(T screen, int count) {
		waitFor(count + " rows", () -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == count);
		return screen;
	}

	protected static View row(ListActivity screen, int position) {
		return screen.getListAdapter().getView(position, null, screen.getListView());
	}

	/** The screen the app started last, taken from the host's list. */
	protected static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String stored(String key) {
		return Credential.getCredentialData(RuntimeEnvironment.getApplication(), key);
	}

	/** Runs the splash, cut short by a touch, and follows it to the screen it opens. */
	protected static <T extends Activity> T startApp(Class<T> screen) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A touch at time 0 cuts the splash's wait short.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Peeking leaves the intent on the list for follow to take.
		waitFor("the splash to end", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return follow(screen);
	}

	/** Starts the app, which opens the landing screen, and signs in there. */
	protected static LandingActivity signIn(String username, String password) {
		LandingActivity landing = startApp(LandingActivity.class);
		type(landing, R.id.username, username);
		type(landing, R.id.password, password);
		click(landing, R.id.login);
		return landing;
	}

	/** Signs in on the landing screen and starts the app again, which opens the timeline. */
	protected TimelineActivity signedIn(String username, String password) {
		signIn(username, password);
		// Signing in starts a screen of its own. It is cleared so startApp waits for the splash's
		// start, and the stored sign-in makes the splash open the timeline.
		waitFor("the sign-in", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return startApp(TimelineActivity.class);
	}
}
