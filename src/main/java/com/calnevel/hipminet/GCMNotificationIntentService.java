/*
 * Handles push messages handed over by a wakeful broadcast receiver. It reads the GCM message type
 * and turns send-error, deleted and normal messages into a notification, then releases the wake
 * lock. sendNotification picks the screen to open from a stored credential flag. Every
 * notification is posted under the same id, so each new one replaces the previous one.
 */
package com.calnevel.hipminet;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calnevel.hipminet.util.Credential;

public class GCMNotificationIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    private PendingIntent contentIntent;
    public static final String TAG = "GCMNotificationIntentService";
    
    public GCMNotificationIntentService() {
       super("GcmIntentService");
    }
 
    /**
     * Incremented once per handled intent and used as the PendingIntent request code. Like any
     * field, it restarts at 0 when a new service instance is created.
     */
    private int notifid=0;
    private Intent notifinten;

	@Override
    protected void onHandleIntent(Intent intent) {
       Bundle extras = intent.getExtras();
       GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
       String messageType = gcm.getMessageType(intent);
       
       notifid++;
       
        // Empty extras skip all notification work, but the wake lock is still released below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle

           if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
               sendNotification("Send error: " + extras.toString(),notifid);
           } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
               sendNotification("Deleted messages on server: " + extras.toString(),notifid);
           } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
               // Three 5000 ms sleeps delay a normal message by about 15 seconds on the service's
               // worker thread; interrupts are swallowed.
               for (int i = 0; i < 3; i++) {
                   Log.i(TAG, "Working... " + (i + 1)
                           + "/5 @ " + SystemClock.elapsedRealtime());
                   try {
                       Thread.sleep(5000);
                   } catch (InterruptedException e) {
                   }
               }
               Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
               // String concatenation turns a missing message extra into the text "null" rather
               // than throwing.
               sendNotification(""+extras.get("message"),notifid); 
               Log.i(TAG, "Received: " + extras.toString());
               }
        }
        // Runs for every intent, including ones with empty extras, to release the wake lock held
        // by the wakeful receiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
 
    private void sendNotification(String msg,int notifid) {
        Log.d(TAG, "Preparing to send notification...: " + msg);
        mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // When the stored login_enter_data value is "1", the notification opens SplashActivity;
        // otherwise it opens ProfileTimelineActivity.
        if(Credential.getCredentialData(this, "login_enter_data").equals("1")){
        	 notifinten = new Intent(this, SplashActivity.class);
        }else{
         notifinten = new Intent(this, ProfileTimelineActivity.class);
        }
        
    	// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target screen instead of
    	// stacking a new one on top.
    	notifinten.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A distinct request code per notifid keeps successive PendingIntents apart, and
        // FLAG_ONE_SHOT allows each to fire once.
        contentIntent = PendingIntent.getActivity(this, notifid,notifinten, PendingIntent.FLAG_ONE_SHOT);
       
        
        
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
    	        .setSmallIcon(R.drawable.ic_launcher)
    	        .setContentTitle("HipmiNet")
    	        .setAutoCancel(true)
    	        .setDefaults(Notification.DEFAULT_ALL)
    	        .setStyle(new NotificationCompat.BigTextStyle()
    	        .bigText(msg))
    	        .setContentText(msg);
    	mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        Log.d(TAG, "Notification sent successfully.");
    }
}
