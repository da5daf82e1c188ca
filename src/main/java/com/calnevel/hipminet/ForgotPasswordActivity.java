/*
 * Collects a username and an email, checks them on the UI thread, then posts them from a
 * background task and shows the server's reply as a toast. onClick stores the inputs in un and em,
 * and postData reads them on the worker thread, so they must be set before OpenData runs.
 * fetchForgotPassword fills networkSlow, isNoContent and listObject. OpenData.onPostExecute then
 * reads them in a fixed order: network failure first, then an empty reply, then the first parsed
 * response object.
 */
package com.calnevel.hipminet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnevel.hipminet.object.UserObject;
import com.calnevel.hipminet.parse.ParseUser;
import com.calnevel.hipminet.util.GetInputStream;
import com.calnevel.hipminet.util.GetStringFromInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener{
	private ArrayList<UserObject> listObject;
	private EditText editUsername,editEmail;
	private Button btnSignIn;
	public ProgressBar pr;
	/**
	 * Written in onClick just before the task starts, and read by postData on the worker thread.
	 */
	private String un,em;
	/**
	 * networkSlow is checked before isNoContent, so a failed request never reaches the content
	 * branch.
	 */
	public boolean isNoContent, networkSlow;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_layout);
        editUsername = ((EditText) this.findViewById(R.id.username));
        // The email input is bound to view id R.id.password and the submit button to R.id.login;
        // onClick switches on that same login id.
        editEmail = ((EditText) this.findViewById(R.id.password));
        btnSignIn = ((Button) this.findViewById(R.id.login));  
        pr = (ProgressBar)this.findViewById(R.id.progressBar);
        btnSignIn.setOnClickListener(this);
    }
	
	@Override
	public void onStart() {
	  super.onStart();
	  // Starts the analytics session and reports this screen's name each time the activity becomes
	  // visible.
	  EasyTracker.getInstance().activityStart(this);
	  EasyTracker.getTracker().sendView("Android - Forgot Password Menu");
	}

	
	/**
	 * Runs on the OpenData worker thread. It sets networkSlow and isNoContent, which onPostExecute
	 * reads afterwards. A null stream means no response arrived, and a reply that cannot be read or
	 * parsed counts the same.
	 */
	public void fetchForgotPassword() {         
		try{
			InputStream is = postData("https://cms.backend.example/rest_noauth/user-hipminet/forgot_password.json");
			if(is==null)
				networkSlow = true;
			else {
				networkSlow = false;
				parsing(is);
			}
		    
		} catch (IllegalStateException e) {
		    // networkSlow is not touched here, so it keeps its earlier value. That value is false
		    // if parsing threw, or unchanged from before if the post threw.
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		    networkSlow = true;
		} catch (JSONException e) {
		    e.printStackTrace();
		    networkSlow = true;
		}
	}
	
	private InputStream postData(String url) {
		// The initial capacity is only a hint; the list grows to hold both form fields.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("username", un));
		nameValuePairs.add(new BasicNameValuePair("email", em));		
		
		GetInputStream getIS = new GetInputStream(this);
		return getIS.postInputStream(url, nameValuePairs);
	}
	
	private void parsing(InputStream is) throws JSONException, IOException {
		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
		// Only an exact "[]" body marks an empty result. Any other text is handed to ParseUser,
		// and its objects replace listObject.
		if (insStr.equals("[]")) {
			isNoContent = true;
		} else {
			isNoContent = false;
			ParseUser parseUser = new ParseUser();
			listObject = parseUser.getArrayListRespondObject(insStr);
		}		
	}
	
	boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login:
				un = editUsername.getText().toString();
				em = editEmail.getText().toString();
					// The checks stop at the first failure: blank fields, then whitespace in the
					// username, then email format. Only input that passes all three starts a
					// request.
					if (un.equalsIgnoreCase("") 
							|| em.equalsIgnoreCase(""))
							{				
						Toast.makeText(this, "Please complete the data first",
								Toast.LENGTH_LONG).show();
						pr.setVisibility(View.GONE);					
					} else if (un.matches("(?s).*\\s.*")|| un.contains(" ")) {
						Toast.makeText(this, "No spaces allowed ",
								Toast.LENGTH_LONG).show();
						pr.setVisibility(View.GONE);
					} else if (!isEmailValid(em)) {
						Toast.makeText(this, "Please enter a valid email address",
								Toast.LENGTH_LONG).show();
					} else {
						// A fresh task is created per click because an AsyncTask instance can be
						// executed only once.
						new OpenData().execute();
					}
				break;

			default:
				break;	
		}
	}
	
	class OpenData extends AsyncTask<Void, Void, Void>{
		 
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        pr.setVisibility(View.VISIBLE);
	    }
	 
	    @Override
	    protected Void doInBackground(Void... arg0) {
	        fetchForgotPassword();
	        return null;
	    }
	 
	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        if (networkSlow) {
				Toast.makeText(
						ForgotPasswordActivity.this,
						"You have network problem. Check Your network setting",
						Toast.LENGTH_LONG).show();
			} else if (isNoContent) {
				Toast.makeText(ForgotPasswordActivity.this,
						"Wrong password or username", Toast.LENGTH_LONG).show();
			} else {
				// Both fields are cleared whenever a non-empty reply arrives, before its status is
				// looked at.
				editEmail.setText("");
				editUsername.setText("");
				// Both branches show the first response object's message. The status value only
				// selects which branch runs.
				if (listObject.get(0).getStatus().equals("0")) {
					Toast.makeText(ForgotPasswordActivity.this, listObject.get(0).getMessage(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ForgotPasswordActivity.this, listObject.get(0).getMessage(),
							Toast.LENGTH_SHORT).show();
					// sukses
				}
				
			}
	        pr.setVisibility(View.GONE);
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Plays the back slide animation when an activity started from here returns a result.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		
	}
	
	@Override
	public void onBackPressed() {
		 super.onBackPressed();
		 this.finish(); // close this activity and return to preview activity (if there is any)
		 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}


	/**
	 * The cast requires context to be an Activity. Any other Context throws ClassCastException
	 * after the activity has already been started.
	 */
	public static void show(Context context) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
