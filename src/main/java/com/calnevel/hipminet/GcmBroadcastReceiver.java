package com.calnevel.hipminet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push service's broadcast and hands it to GCMNotificationIntentService, holding a wake
 * lock until the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The explicit component sends the intent only to this app's service. setComponent keeps
		// the push extras on the same intent.
		ComponentName service = new ComponentName(context.getPackageName(), GCMNotificationIntentService.class.getName());
		startWakefulService(context, intent.setComponent(service));
	}
}
