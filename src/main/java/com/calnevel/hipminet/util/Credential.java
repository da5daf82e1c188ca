package com.calnevel.hipminet.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's data and settings, kept as strings in the preference file that sign-out
 * clears. A key never saved reads as "".
 */
public class Credential {

	private static final String PREF_NAME = "shared_preference_jrl";

	private static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getCredentialData(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	// A null value removes the key, so it reads as "" again.
	public static void saveCredentialData(Context context, String key, String value) {
		// apply writes to disk in the background. A read right after already sees the new value.
		getPreferences(context).edit().putString(key, value).apply();
	}
}
