// Stand-in for Google Play services' GoogleCloudMessaging (push service): reads the message type
// from the intent it is handed, and makes a registration id that it keeps in its own preferences.
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		SharedPreferences prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
		String id = prefs.getString("registration_id", "");
		if (id.equals("")) {
			id = context.getPackageName() + ":" + UUID.randomUUID();
			prefs.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}
