// Stand-in for Google Analytics v2's Tracker (analytics service): logs each view it is sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	public void sendView(String screen) {
		Log.i("EasyTracker", "sendView " + screen);
	}
}
