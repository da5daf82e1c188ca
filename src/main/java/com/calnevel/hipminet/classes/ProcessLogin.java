/*
 * Signs a user in against the login endpoint in the background, then acts on the result on the UI
 * thread. doInBackground posts the username, password and stored device token. parsing then either
 * marks an empty "[]" reply as no content or fills a ParseUserD. networkSlow, isNoContent and
 * parseUser carry that background result to onPostExecute. On success, the user's fields are saved
 * through Credential, and the type string picks the next step: show the avatar, show the cover,
 * enter the timeline, or finish a profile update. A failure is reported only when type is "login".
 */
package com.calnevel.hipminet.classes;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.calnevel.hipminet.TimelineActivity;
import com.calnevel.hipminet.parse.ParseUserD;
import com.calnevel.hipminet.util.Credential;
import com.calnevel.hipminet.util.GetInputStream;
import com.calnevel.hipminet.util.GetStringFromInputStream;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ProcessLogin extends AsyncTask<Void, Void, Void>{
	private boolean networkSlow;
	private Context mContext;
	private Activity mActivity;
	private boolean isNoContent;
	private ParseUserD parseUser;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView imageView;
	private String un,password;
	/**
	 * type selects the onPostExecute branch ("ava", "cov", "login" or anything else); w is only
	 * appended to the cover image URL.
	 */
	private String type,w;
	public ProcessLogin(Activity mActivity, String un, String password, ImageView imageView, ImageLoader imageLoader, DisplayImageOptions options, String type, String w){
		this.un = un;
		this.password = password;
		this.mActivity = mActivity;
		this.mContext = mActivity;
		this.imageView = imageView;
		this.imageLoader = imageLoader;
		this.options = options;
		this.type = type;
		this.w = w;
	}
	@Override
	protected Void doInBackground(Void... params) {
		// Runs on a worker thread; its results reach onPostExecute only through the fields set by
		// processLogin and parsing.
		processLogin(un, password);
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Both flags start false, so success requires that the request returned a stream and that
		// the reply was not "[]".
		if(networkSlow==false && isNoContent==false){
			// All the saves share one try. An exception from any getter or save stops the
			// remaining saves and is discarded, and the type branch below still runs.
			try {
				Credential.saveCredentialData(mContext, "access_token", parseUser.getAccessToken());
				Credential.saveCredentialData(mContext, "background_image_data", parseUser.getCoverImages());
				Credential.saveCredentialData(mContext, "user_create", parseUser.getCreated());
				Credential.saveCredentialData(mContext, "email", parseUser.getEmail());
				Credential.saveCredentialData(mContext, "key_data_fb", parseUser.getFbAccessToken());
				Credential.saveCredentialData(mContext, "fullname_data", parseUser.getFullname());
				Credential.saveCredentialData(mContext, "image_data", parseUser.getImages());
				Credential.saveCredentialData(mContext, "phone", parseUser.getPhone());
				Credential.saveCredentialData(mContext, "user_position", parseUser.getPosition());
				Credential.saveCredentialData(mContext, "session_data", parseUser.getSession());
				Credential.saveCredentialData(mContext, "key_data_tw_at_tok", parseUser.getTwitterAccessToken());
				Credential.saveCredentialData(mContext, "key_data_tw_at_sec", parseUser.getTwitterTokenSecret());
				Credential.saveCredentialData(mContext, "user_id_data", parseUser.getUserId());
				// The same user id is stored under two keys, user_id_data and uid_data.
				Credential.saveCredentialData(mContext, "uid_data", parseUser.getUserId());
				Credential.saveCredentialData(mContext, "username", parseUser.getUsername());
				// The password saved here is the one passed in, not a value from the reply.
				Credential.saveCredentialData(mContext, "password", password);
				Credential.saveCredentialData(mContext, "arrcorebuss", parseUser.getCoreBusiness());
	            Credential.saveCredentialData(mContext, "listcorebuss", parseUser.getListCoreBusiness());
				Credential.saveCredentialData(mContext, "KEY_DATA_NAMAPERUSAHAAN", parseUser.getNamaUsaha());
				Credential.saveCredentialData(mContext, "KEY_DATA_WEBPERUSAHAAN", parseUser.getWebUsaha());
			} catch (Exception e) {}

			if(type.equals("ava")){
				imageLoader.displayImage(parseUser.getImages(), imageView, options);
			}else if(type.equals("cov")){
				// "&w=" plus w is appended to the cover URL before loading; for example, w "480"
				// adds "&w=480".
				imageLoader.displayImage(parseUser.getCoverImages()+"&w="+w, imageView, options);
			}else if(type.equals("login")){
				// The login flag is stored before the timeline opens, and finishing mActivity
				// removes the login screen from the back stack.
				Credential.saveCredentialData(mContext, "login_enter_data", "1");
				TimelineActivity.show(mActivity);
				mActivity.finish();
			}else{
				// Any other type is a profile update. A non-empty pending password in
				// passsementara replaces the saved password and is then cleared, so the swap
				// happens only after the server accepted the request.
				if(!Credential.getCredentialData(mContext, "passsementara").equals("")){
					Credential.saveCredentialData(mContext, "password", Credential.getCredentialData(mContext, "passsementara"));
					Credential.saveCredentialData(mContext, "passsementara", "");
				}
				
				Toast.makeText(mContext, "Great "+parseUser.getFullname()+"! Your profile has been updated.", Toast.LENGTH_SHORT).show();
				mActivity.finish();
			}
			
		}else if(type.equals("login")){
			// networkSlow tells a network failure apart from a "[]" reply; for types other than
			// "login", a failure produces no message.
			Toast.makeText(mContext, networkSlow ? "You have network problem. Check Your network setting" : "Wrong password or username", Toast.LENGTH_LONG).show();
		}
	
	}
	
	
	public void processLogin(String un, String password){
		// A null stream from postInputStream counts as a network failure, and so do IOException
		// and JSONException. An IllegalStateException is only printed and leaves the flags as they
		// were.
		try {
			InputStream is = postDataLogin("https://cms.example/rest/user-hipminet/login.json", un, password);
			if(is==null){
				networkSlow = true;
			}else{
				networkSlow = false;
				parsing(is);
			}
		}  catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			networkSlow = true;
		} catch (JSONException e) {
			e.printStackTrace();
			networkSlow = true;
		}
	}
	private InputStream postDataLogin(String url, String un, String password) {
		// The device token read from stored credentials is sent as a third field, along with the
		// username and password.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("username", un));
		nameValuePairs.add(new BasicNameValuePair("password",password));
		nameValuePairs.add(new BasicNameValuePair("device_token", Credential.getCredentialData(mContext, "device_token_data")));
		
		GetInputStream getIS = new GetInputStream(mContext);
		return getIS.postInputStream(url, nameValuePairs);
	}
	private void parsing(InputStream is) throws JSONException, IOException {
		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
		Log.e("s", "insStr login received");
		
		// A reply of exactly "[]" means no user came back, which onPostExecute treats as a failed
		// login. Any other reply goes to ParseUserD, and a JSONException from it propagates to
		// processLogin.
		if (insStr.equals("[]")) {
			isNoContent = true;
		} else {
			isNoContent = false;
			parseUser = new ParseUserD();
			parseUser.parseUser(insStr);
		}
	}
}
