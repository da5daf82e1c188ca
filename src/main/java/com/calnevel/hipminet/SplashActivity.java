/*
 * Shows an animated logo for up to four seconds, then opens LandingActivity when no login value is
 * stored and TimelineActivity otherwise. onCreate starts crash reporting, runs the fade, logs a
 * digest of each signing certificate and calls startSplash, whose thread waits in one-second
 * steps; a touch ends the wait early by clearing isShowing, and stopSplash drops and interrupts
 * the thread.
 */
package com.calnevel.hipminet;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.calnevel.hipminet.util.Credential;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends Activity {

	private Thread splashThread;
	/**
	 * Total wait in milliseconds, counted in 1000 ms sleeps, so the loop runs at most four times.
	 */
	private int splashTime = 4000;
	/**
	 * Written by onTouchEvent on the UI thread and read by the splash thread; volatile makes the
	 * change visible across them.
	 */
	private volatile boolean isShowing = true;
	String sxidUser;
	
	@Override
	public void onStart() {
		super.onStart();
	      EasyTracker.getInstance().activityStart(this);
	      EasyTracker.getTracker().sendView("Android - Splash Menu");
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Crashlytics.start(this);
		    
	    setContentView(R.layout.activity_splash);
	    ImageView imageSplash = (ImageView)findViewById(R.id.image_logo);
	    imageSplash.setImageResource(R.drawable.splash);
        Animation fading = AnimationUtils.loadAnimation(this, R.anim.fade);
       
    	imageSplash.startAnimation(fading);
    	
		try {
	        PackageInfo info = getPackageManager().getPackageInfo(
	                "com.calnevel.hipminet", 
	                PackageManager.GET_SIGNATURES);
	        // Each signing certificate is hashed with SHA and logged Base64-encoded; lookup or
	        // digest failures are ignored and the splash still starts.
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.e("KeyHash:", "kh= "+Base64.encodeToString(md.digest(), Base64.DEFAULT));
	        }
	    } catch (PackageManager.NameNotFoundException e) {

	    } catch (NoSuchAlgorithmException e) {

	    	
	    }
	    
		startSplash();
	}
   

		private synchronized void startSplash() {

	        // startSplash and stopSplash share this lock, and the null check keeps a second call
	        // from starting another thread.
	        if (splashThread == null) {
	        	
	        	splashThread = new Thread() {
	                @Override
	                public void run() {
	                	try {
	                        int waited = 0;
	                        try {
	                            // isShowing is checked only between sleeps, so a touch 1500 ms in
	                            // ends the wait at the 2000 ms check.
	                            while (isShowing && (waited < splashTime)) {
	                                sleep(1000);
	                                waited += 1000;
	                            }
	                        }
	                        catch (InterruptedException e) {
	                        	e.printStackTrace();
	                        	System.out.println("what happen here???");
	                        }
	                    }
	                    finally {
	                    	
	                        // In finally, so the next screen opens even if the wait is
	                        // interrupted, unless back has closed the splash meanwhile; the choice
	                        // is made by whether a login value has been stored.
	                        if (!isFinishing()) {
		                        finish();
		                       
		                        if(Credential.getCredentialData(SplashActivity.this, "login_enter_data").equals("")){
		              	  			LandingActivity.show(SplashActivity.this);
		               
			                  	  }else{
			                        TimelineActivity.show(SplashActivity.this);
			                  	  }
	                        }
	                        // Called from the splash thread itself, this clears splashThread so
	                        // the field no longer points at a finished thread.
	                        stopSplash();
	                    }
	                }
	            };
	            splashThread.start();
	        }
	    }
		
	 public synchronized void stopSplash() {
	        if (splashThread != null) {
	            Thread splash = splashThread;
	            // The field is cleared under the lock before interrupting, so concurrent calls see
	            // no thread.
	            splashThread = null;
	            splash.interrupt();
	        }
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            // Only the press itself matters; the wait loop exits at its next check.
	            isShowing = false;
	        }
	        
	        return super.onTouchEvent(event);
	    }
}
