// Stand-in for Google Analytics v2's EasyTracker (analytics service): logs what it is given.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	public void activityStart(Activity activity) {
		Log.i("EasyTracker", "activityStart " + activity.getClass().getName());
	}
}
