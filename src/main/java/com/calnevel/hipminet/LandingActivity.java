/*
 * Checks the typed username and password, then a background task registers the device with Google
 * Cloud Messaging and saves the returned id under device_token_data. After that it starts
 * ProcessLogin with the "login" action. The progress bar shows only during registration, and
 * ProcessLogin runs after it whether or not registration worked. Screen views go to Google
 * Analytics through EasyTracker on start.
 */
package com.calnevel.hipminet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calnevel.hipminet.classes.ProcessLogin;
import com.calnevel.hipminet.util.Credential;

import java.io.IOException;

/**
 * Sign-in screen: posts the username and password to login.json through ProcessLogin, which saves
 * the profile and opens the timeline. It registers with the push service first, so the login
 * carries the device token.
 */
public class LandingActivity extends Activity implements View.OnClickListener{
	private static final String SENDER_ID = "hipminet";
	private EditText editUsername,editPassword;
	private Button btnSignIn;
	private TextView forgot;
	public ProgressBar pr;
	/**
	 * Both are read from the fields on each sign-in tap, so onPostExecute sends the values that
	 * passed the checks.
	 */
	private String un,pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landing_layout);
		editUsername = ((EditText) this.findViewById(R.id.username));
		editPassword = ((EditText) this.findViewById(R.id.password));
		btnSignIn = ((Button) this.findViewById(R.id.login));
		forgot = ((TextView) this.findViewById(R.id.forgot));
		pr = (ProgressBar)this.findViewById(R.id.progressBar);
		btnSignIn.setOnClickListener(this);
		forgot.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getTracker().sendView("Android - Landing Menu");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login:
				un = editUsername.getText().toString();
				pw = editPassword.getText().toString();
				// Empty fields are checked before spaces, so a blank username gets the completion
				// message. Spaces are rejected only in the username, never in the password.
				if (un.equals("") || pw.equals("")) {
					Toast.makeText(this, "Please complete the data first", Toast.LENGTH_LONG).show();
				} else if (un.contains(" ")) {
					Toast.makeText(this, "No spaces allowed ", Toast.LENGTH_LONG).show();
				} else {
					new Register().execute();
				}
				break;
			case R.id.forgot:
				ForgotPasswordActivity.show(this);
				break;
			default:
				break;
		}
	}

	class Register extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pr.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// register blocks on the network, which is why it runs in doInBackground. On
				// IOException nothing is saved, and any token saved earlier stays in the
				// preferences.
				String regid = GoogleCloudMessaging.getInstance(LandingActivity.this).register(SENDER_ID);
				Credential.saveCredentialData(LandingActivity.this, "device_token_data", regid);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pr.setVisibility(View.GONE);
			// Login starts only here, on the main thread after registration, so a newly received
			// token is already saved when ProcessLogin runs.
			new ProcessLogin(LandingActivity.this, un, pw, null, null, null, "login", "").execute();
		}
	}

	/**
	 * Called from the splash's worker thread and after sign-out; the context must be an Activity.
	 */
	public static void show(Context context) {
		// The cast below throws ClassCastException when context is not an Activity.
		Intent intent = new Intent(context, LandingActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
