// Stand-in for Crashlytics (crash reporting service): start only logs.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	public static void start(Context context) {
		Log.i("Crashlytics", "start " + context.getPackageName());
	}
}
