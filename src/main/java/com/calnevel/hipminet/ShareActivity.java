/*
 * Lets the user write a text status, optionally tag friends and a place, post it to the server,
 * and then hand it on to Twitter or Facebook sharing screens. Each server call follows the same
 * path: a fetch method runs inside an AsyncTask's doInBackground and posts form fields through
 * GetInputStream. It then reads the body as a string and parses it into list fields. The fetch
 * also sets the shared flags networkSlow and isNoContent, which that task's onPostExecute reads on
 * the UI thread to decide what to show. The friend list is cached through Credential and the place
 * list through this activity's preferences, and each is parsed from cache before the fresh request
 * runs.
 */
package com.calnevel.hipminet;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.calnevel.hipminet.object.FriendObject;
import com.calnevel.hipminet.object.UserObject;
import com.calnevel.hipminet.parse.ParseFriend;
import com.calnevel.hipminet.parse.ParseUser;
import com.calnevel.hipminet.social.FacebookSocial;
import com.calnevel.hipminet.social.Twitter;
import com.calnevel.hipminet.util.Credential;
import com.calnevel.hipminet.util.GetInputStream;
import com.calnevel.hipminet.util.GetStringFromInputStream;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ShareActivity extends Activity implements OnFocusChangeListener{
	
	private ImageButton buttMenu, buttShareAct, buttSharePic, buttColl, buttProfile;
	private ImageButton shareFB, shareTwitter;
	private Button shareMoment, buttimwith, buttimat;
	private EditText editstatus;
	private TextView countChar;
	private LinearLayout areaMenu;
	private TextWatcher txwatcher;
	/**
	 * status2 is the text sent as the post body, status4 the text built for Facebook, textCaption
	 * the place search query, and placename and address the fields of a new place.
	 */
	private String status2, token, uid, session, status4, textCaption, placename, address;
	private int width, height;
	/**
	 * state is true while the menu area is open. networkSlow and isNoContent are written by each
	 * fetch and read by the following onPostExecute. samedata is true when fresh friend data
	 * matches the cached copy.
	 */
	private boolean state, networkSlow, isNoContent, samedata;
	/**
	 * selected collects the chosen friend names, each followed by a comma. id is the chosen place
	 * id, and an empty value means no place is attached to the post.
	 */
	private String selected="", id="";
	private ProgressBar pr;
	/**
	 * latitude and longitude keep the last values read in detectGPS and stay null until a location
	 * has been read. gs receives the chosen friend ids as a JSON array string.
	 */
	private String latitude, longitude, gs;
	private GPSTracker gps;
	private ParseFriend parseFriend;
	/**
	 * listName and listID are rebuilt from listObject in the same order, so index i in the friend
	 * dialog maps to listID.get(i). listPlace and listIDPlace pair up by index in the same way.
	 */
	ArrayList<FriendObject> listObject;
	ArrayList<FriendObject> listPlaceObject;
	ArrayList<UserObject> listRespond;
	/**
	 * listTemp holds the user ids picked in the friend dialog and becomes the im_with[n] fields of
	 * the post.
	 */
	private ArrayList<String> listName, listTemp, listID, listPlace, listIDPlace;
	/**
	 * These flags record whether the Facebook and Twitter share toggles are on, and showView reads
	 * them after a successful post.
	 */
	private boolean statefb=false;
	private boolean statetwitter=false;
	private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	private DisplayImageOptions options;
	private ImageView avatar;
	private String imageAva;
	private String LOGINFB, ATOKFB, ATOKTWIT, KEY_DATA, KEY_DATA_PLACE;
	private SharedPreferences prefData;
	private BroadcastReceiver logoutReceiver;
	/**
	 * One field holds whichever dialog is showing (friends, places or create place), so a later
	 * task can dismiss the current one before building the next.
	 */
	private Dialog dialogFriend;
	
	@Override
	protected void onDestroy() {
		// Must pair with the registerReceiver call in onCreate, because the receiver is registered
		// for exactly the lifetime of this activity.
		unregisterReceiver(logoutReceiver);
	    super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Starts activity tracking and reports a named screen view each time the activity becomes
		// visible.
		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getTracker().sendView("Android - Share Status Menu");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareactivity_layout);
		
		// Registers for the logout broadcast action, so a logout sent from elsewhere finishes this
		// screen as well.
		logoutReceiver = new LogoutReceiver();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(logoutReceiver, intentFilter);

		/** getting screen width and height */
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The screen size is kept so each dialog can be laid out full screen with
		// getWindow().setLayout(width, height).
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		buttMenu = (ImageButton) findViewById(R.id.menubutton);
		areaMenu = (LinearLayout) findViewById(R.id.areamenu);
		editstatus = (EditText) findViewById(R.id.status);
		pr = (ProgressBar) findViewById(R.id.progressBar);
		countChar = (TextView) findViewById(R.id.count);
		avatar = (ImageView) findViewById(R.id.avatar);

		listName = new ArrayList<String>();
		listID = new ArrayList<String>();
		listTemp = new ArrayList<String>();
		listIDPlace = new ArrayList<String>();
		listPlace = new ArrayList<String>();
		listObject = new ArrayList<FriendObject>();
		listPlaceObject = new ArrayList<FriendObject>();
		listRespond = new ArrayList<UserObject>();
		// getPreferences is private to this activity and holds the cached place JSON under
		// KEY_DATA_PLACE.
		prefData = this.getPreferences(MODE_PRIVATE);
		KEY_DATA = "friend_list_data";
		KEY_DATA_PLACE = "place_list_data";
		
		// Access token and session
		token = Credential.getCredentialData(this,
				"access_token");
		session = Credential.getCredentialData(this,
				"session_data");
		uid = Credential.getCredentialData(this,
				"user_id_data");
		imageAva = Credential.getCredentialData(this,
				"image_data");
		
		// The loader must be initialised before displayImage, so this precedes the avatar load.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The avatar is drawn with rounded corners of radius 300 and cached on disc, and RGB_565
		// uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true) 
			.displayer(new RoundedBitmapDisplayer(300))
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		imageLoader.displayImage(imageAva, avatar, options);
		
		// Reads a first location so the nearby-place and create-place requests have coordinates;
		// onResume repeats this.
		detectGPS();

		/** Button button menu on listener */
		buttMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each press flips the menu between open and closed, swapping the button image to
				// match.
				if (!state) {
					buttMenu
							.setBackgroundResource(R.drawable.button_menu_uf2);
					areaMenu.setVisibility(View.VISIBLE);
					state = true;
				} else {
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					areaMenu.setVisibility(View.GONE);
					state = false;
				}
			}
		});
		
		// Text watcher for status field
		txwatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				// start plus after is the end of the new text in the old content, so inserting one
				// character at position 10 gives 11 and shows 489. afterTextChanged then
				// overwrites this with the exact value.
				int tick = start + after;
				if (tick < 500) {
					int remaining = 500 - tick;
					countChar.setText(String.valueOf(remaining));
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int le = editstatus.getText().length();
				int re = 500 - le;
				countChar.setText(String.valueOf(re));

			}
		};

		editstatus.addTextChangedListener(txwatcher);
		editstatus.setOnFocusChangeListener(this);

		// ButtonShare must run before OpenDataImWith starts, because it looks up buttimwith and
		// disables it, and that task's onPostExecute enables it again.
		ButtonShare();
		ButtonMenu();
		
		new OpenDataImWith().execute();
	}
	
	
	/**
	 * When the tracker reports a usable location, both coordinates are stored as strings, for
	 * example -6.2 becomes "-6.2". Otherwise the settings alert is shown and the previous values
	 * are kept.
	 */
	public void detectGPS()
	{
		gps = new GPSTracker(ShareActivity.this);
		
		// check if GPS enabled     
        if(gps.canGetLocation()){
        	
        	latitude = Double.toString(gps.getLatitude());
        	longitude = Double.toString(gps.getLongitude());
        }else{
        	// can't get location
        	// GPS or Network is not enabled
        	// Ask user to enable GPS/network in settings
        	gps.showSettingsAlert();
        } 
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the location whenever the screen returns, for example after the user changes
		// the location settings from the alert.
		detectGPS();
	}
	
	/**
	 * Every menu item closes the menu, restores the menu icon and opens its own screen. It also
	 * resets state, so the next press of the menu button opens the menu again.
	 */
	public void ButtonMenu() {
		// Button item on menu
		buttShareAct = (ImageButton) findViewById(R.id.shareact);
		buttSharePic = (ImageButton) findViewById(R.id.sharepic);
		buttColl = (ImageButton) findViewById(R.id.collague);
		buttProfile = (ImageButton) findViewById(R.id.profile);

		buttShareAct.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				// Starts a new instance of this same share screen through the static show helper
				// below.
				show(ShareActivity.this);
				state = false;
			}
		});

		buttSharePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				SharePictureActivity.show(ShareActivity.this);
				state = false;

			}
		});

		buttColl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				CollagueActivity.show(ShareActivity.this);
				state = false;
			}
		});

		buttProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ProfileTimelineActivity.show(ShareActivity.this);
				state = false;
			}
		});
	}
	
	public void ButtonShare() {

		// The social credentials are read once here. The checks below treat an empty value as not
		// connected, which sets the starting state of each toggle.
		ATOKFB= Credential.getCredentialData(this, "fb_access_token");
		LOGINFB = Credential.getCredentialData(ShareActivity.this, "data_login_fb");
		ATOKTWIT = Credential.getCredentialData(ShareActivity.this, "atok_twitter");
		
		
		
		
		shareFB = (ImageButton) findViewById(R.id.sharefb);
		shareTwitter = (ImageButton) findViewById(R.id.sharetwitter);
		shareMoment = (Button) findViewById(R.id.sharemoment);
		buttimwith = (Button) findViewById(R.id.buttimwith);
		buttimat = (Button) findViewById(R.id.buttimat);
		
		
				
		
			// Stays disabled until OpenDataImWith finishes with non-empty friend data.
			buttimwith.setEnabled(false);
		
		
		if(LOGINFB.equals("")){
			shareFB.setBackgroundResource(R.drawable.button_sharefacebook_uf);
			statefb=false;
		}else{
			shareFB.setBackgroundResource(R.drawable.button_sharefacebook_f);
			statefb=true;
		}
		
		if(ATOKTWIT.equals("")){
			shareTwitter.setBackgroundResource(R.drawable.button_sharetwitter_uf);
			statetwitter=false;
		}else{
			statetwitter=true;
			shareTwitter.setBackgroundResource(R.drawable.button_sharetwitter_f);
		}
		
		shareTwitter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning the toggle on when no Twitter token is stored also opens the Twitter
				// screen. The toggle is marked on either way, and the next press only turns it
				// off.
				if(!statetwitter){
					if(ATOKTWIT.equals("")){
						Twitter.show(ShareActivity.this, status2, "3", "", "", "");
					}
					
					statetwitter=true;
					shareTwitter.setBackgroundResource(R.drawable.button_sharetwitter_f);
					
				}else{
					statetwitter=false;
					shareTwitter.setBackgroundResource(R.drawable.button_sharetwitter_uf);
				}
				
			}
			
		});
		
		shareFB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle rule as Twitter: with no stored Facebook login, turning it on opens
				// the Facebook screen first.
				if(!statefb){
					if(LOGINFB.equals("")){
						FacebookSocial.show(ShareActivity.this, status2, "", "1", "");
					}
					
					statefb=true;
					shareFB.setBackgroundResource(R.drawable.button_sharefacebook_f);
				}else{
					statefb=false;
					shareFB.setBackgroundResource(R.drawable.button_sharefacebook_uf);
					
				}
				
			}
			
		});

		shareMoment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// status2 is set here on the UI thread before the task starts, because postStatus
				// reads it in the background. Empty text is refused with a toast.
				status2 = editstatus.getText().toString();
				if (status2.equals("")) {
					Toast.makeText(ShareActivity.this,
							"Message cannot be empty", Toast.LENGTH_SHORT)
							.show();
				} else {
					new UpdateStatus().execute();
				}

			}
		});

		buttimwith.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					// Earlier picks are cleared first, because the dialog's positive button
					// appends to listTemp.
					listTemp.clear();
					listFriend();
			}
		});

		buttimat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every press asks the server again for places near the last known coordinates.
				new OpenPlace().execute();
			}
		});

	}
	
	// ********************************** UPDATE STATUS
	// ****************************************
	// update status
	public void fetchStatus() {
			// Runs inside UpdateStatus.doInBackground. A null stream or an IO or JSON error sets
			// networkSlow, while an IllegalStateException leaves networkSlow as the previous
			// request set it.
			try {
				InputStream is = postStatus("https://hipminet.cms.calnevel.com/rest/moments/add.json");
				if (is == null) {
					networkSlow = true;
				} else {
					parsingStatus(is);
					networkSlow = false;
				}

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				networkSlow = true;
			} catch (JSONException e) {
				e.printStackTrace();
				networkSlow = true;
			}
	}

	/**
	 * Builds the form for a post. For example, friends 7 and 9 and place 3 give type=1, user_id,
	 * body, photo="", im_with[0]=7, im_with[1]=9 and im_at=3.
	 */
	private InputStream postStatus(String url) {
	
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("type", "1"));
		nameValuePairs.add(new BasicNameValuePair("user_id", uid));
		nameValuePairs.add(new BasicNameValuePair("body", status2));
		nameValuePairs.add(new BasicNameValuePair("photo", ""));

		if(listTemp.size()!=0){
			for(int i=0;i<listTemp.size();i++){
				nameValuePairs.add(new BasicNameValuePair("im_with["+i+"]",listTemp.get(i)));
			}
		}
		
		// im_at is sent only when a place was chosen, which leaves id non-empty.
		if(!id.equals("")){
			nameValuePairs.add(new BasicNameValuePair("im_at",id));
		}

		GetInputStream getIS = new GetInputStream(this);
		return getIS.postInputStream3(url, token, session, nameValuePairs);

	}

	/**
	 * A body of exactly "[]" counts as no content and leaves listRespond as it was. Any other body
	 * is parsed into response objects for showView.
	 */
	private void parsingStatus(InputStream is) throws JSONException,
			IOException {
		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
		isNoContent = false;
		if (insStr.equals("[]")) {
			
			isNoContent = true;
		} else {
			ParseUser parseUser = new ParseUser();
			listRespond = parseUser.getArrayListRespondObject(insStr);
		}

	}
	
	/**
	 * oldData is the cached friend JSON, or "" when there is none. networkSlow is cleared before
	 * parsing, so a parse error is only logged and is not reported as a network problem.
	 */
	public void fetchDataFriend(String oldData) {
		try {
			InputStream is = postData("https://hipminet.cms.calnevel.com/rest/moments/get_user_im_with.json");
			if (is == null) {
				networkSlow = true;
			} else {
				networkSlow = false;
				parsing(oldData, is);
			}
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private InputStream postData(String url) {
	
		// The user id is read from credentials again here, using the same key that filled uid in
		// onCreate.
		String user = Credential.getCredentialData(this,
				"user_id_data");
	
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("user_id", user));

		GetInputStream getIS = new GetInputStream(this);
		return getIS.postInputStream2(url, token, session, nameValuePairs);

	}

	/**
	 * Chooses among three cases. With no cache, a non-"[]" body is saved under KEY_IMWITH and
	 * parsed. When the body equals the cache, samedata is set and the lists are rebuilt without
	 * saving. When the body differs, it is saved and parsed unless it is "[]".
	 */
	private void parsing(String oldData, InputStream is) throws JSONException,
			IOException {
		if (oldData.equals("")) {

			samedata = false;
			isNoContent = false;
			String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
			
			if (insStr.equals("[]")) {
				isNoContent = true;
				
			} else {
				// The raw JSON is saved so the next OpenDataImWith can parse it before the request
				// returns.
				Credential.saveCredentialData(this, "KEY_IMWITH", insStr);
				// All three lists are cleared before the loop so listName and listID stay
				// index-aligned with the newly parsed listObject.
				listObject.clear();
				listName.clear();
				listID.clear();
				parseFriend = new ParseFriend();
				listObject = parseFriend.getArrayListObject(insStr);
				for (int i = 0; i < listObject.size(); i++) {
					listName.add(listObject.get(i).getFullname());
					listID.add(listObject.get(i).getUser_id());
				}
			}
		} else {
			String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
			 
			isNoContent = false;

			if (oldData.equals(insStr)) {
				samedata = true;

				parseFriend = new ParseFriend();
				listObject.clear();
				listName.clear();
				listID.clear();
				listObject = parseFriend.getArrayListObject(insStr);
				for (int i = 0; i < listObject.size(); i++) {
					listName.add(listObject.get(i).getFullname());
					listID.add(listObject.get(i).getUser_id());
				}
			} else {
				samedata = false;

				// On "[]" the lists keep whatever the cache filled in, and only isNoContent is
				// set.
				if (insStr.equals("[]")) {
					isNoContent = true;
				} else {
					Credential.saveCredentialData(this, "KEY_IMWITH", insStr);
					listObject.clear();
					listName.clear();
					listID.clear();
					
					parseFriend = new ParseFriend();
					listObject = parseFriend.getArrayListObject(insStr);
					for (int i = 0; i < listObject.size(); i++) {
						listName.add(listObject.get(i).getFullname());
						listID.add(listObject.get(i).getUser_id());
					}
				}
			}
		}
	}

		// ************************************** BELOW IS IMAT
		// ********************************
		public void fetchDataLatestPlace() {
			// Uses the coordinates from the last detectGPS. Like the friend fetch, networkSlow is
			// cleared before parsing.
			try {
				InputStream is = postDataPlace("https://hipminet.cms.calnevel.com/rest/moments/nearest_im_at.json");
				if (is == null) {
					
					networkSlow = true;
				} else {
					networkSlow = false;
					parsingPlace(is);
				}
			} catch (IllegalStateException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		private InputStream postDataPlace(String url) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("lat", latitude));
			nameValuePairs.add(new BasicNameValuePair("lon", longitude));

		

			GetInputStream getIS = new GetInputStream(this);
			return getIS.postInputStream2(url, token, session, nameValuePairs);

		}

		/**
		 * The raw JSON is cached before parsing so the next place dialog can preload it. Then
		 * listPlace and listIDPlace are cleared and refilled in step, so a checked row maps to its
		 * place id.
		 */
		private void parsingPlace(InputStream is) throws JSONException,
				IOException {
			String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
			isNoContent = false;
			
			if (insStr.equals("[]")) {
				isNoContent = true;
			} else {
				saveInputStreamToPreferencePlace(insStr);
				Log.e("place", "place"+insStr);
				ParseFriend parsePlace = new ParseFriend();
				listPlaceObject = parsePlace.getArrayListObject(insStr);
				listPlace.clear();
				listIDPlace.clear();
				for (int i = 0; i < listPlaceObject.size(); i++) {
					listPlace.add(listPlaceObject.get(i).getName());
					listIDPlace.add(listPlaceObject.get(i).getPlace_id());
				}
			}
		}

		/**
		 * commit writes synchronously, and any exception here is ignored so a failed cache write
		 * does not stop the parse. The local prefData reads the same private preferences as the
		 * field.
		 */
		private void saveInputStreamToPreferencePlace(String insStr) {
			try {
				SharedPreferences prefData = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor prefDataEditor = prefData.edit();
				prefDataEditor.putString(KEY_DATA_PLACE, insStr);
				prefDataEditor.commit();
			} catch (Exception e) {
			}
		}

		/**
		 * Acts only on the first response object. Sharing and navigation happen only when its
		 * status is "1", but its message is toasted in every case.
		 */
		public void showView() {
			// server response to the status update
			if (!listRespond.isEmpty()) {
				String stat = listRespond.get(0).getStatus();
				String link = listRespond.get(0).getMoment_detail();
				Log.e("detail", "detail"+listRespond.get(0).getMoment_detail());
				if (stat.equals("1")) {
					String status3, status5;

					if(statetwitter){

						// The tweet text is the post plus any tags. For example, "Lunch" with
						// selected "Ann,Bob," and place button "At Cafe" gives "Lunch(with
						// Ann,Bob, At Cafe)".
						if (selected.equals("")) {
							if (id.equals("")) {
								status3 = status2;
							} else {
								status3 = status2 + "(" + buttimat.getText().toString()
										+ ")";
							}
						} else {
							if (id.equals("")) {
								status3 = status2 + "(with " + selected + ")";
							} else {
								status3 = status2 + "(with " + selected + " "
										+ buttimat.getText().toString() + ")";
							}
						}

						// Text longer than 100 characters is cut to its first 100 plus two dots,
						// so a 130-character text becomes 102 characters.
						if(status3.length()> 100)
						{
							status3 = status3.substring(0, 100) + "..";
						}

						if(status3.length() < 141 )
						{
							//status3 + (moment_detail) + ...
							if(statefb)
							{
								// The field is read again rather than using status2. It still
								// holds the posted text because UpdateStatus clears it only after
								// showView returns.
								status5 = editstatus.getText().toString();

								if (selected.equals("")) {
									if (id.equals("")) {
										status4 = status5;
									} else {
										status4 = status5 + "("
												+ buttimat.getText().toString() + ")";
									}
								} else {
									if (id.equals("")) {
										status4 = status5 + "(with " + selected + ")";
									} else {
										status4 = status5 + "(with " + selected + " "
												+ buttimat.getText().toString() + ")";
									}
								}
								// With both toggles on, only the Twitter screen is opened, and it
								// is given the link and the Facebook text status4. This is needed
								// because the Facebook-only branch below is skipped whenever
								// Twitter is on.
								Twitter.show(ShareActivity.this, status3 + "-" + link, "2", link, status4, "");

							}
							else{
								Twitter.show(ShareActivity.this, status3 + "-" + link, "2", "", "", "");
							}
						}
						else{
							Toast.makeText(getApplicationContext(),"Status is over 140 characters in Twitter", Toast.LENGTH_SHORT).show();
						}


					}
					// Facebook is shared directly only when Twitter is off, using the same tag
					// format as the tweet but without truncation.
					if(statefb && !statetwitter)
					{
						status5 = editstatus.getText().toString();
						if (selected.equals("")) {
							if (id.equals("")) {
								status4 = status5;
							} else {
								status4 = status5 + "("
										+ buttimat.getText().toString() + ")";
							}
						} else {
							if (id.equals("")) {
								status4 = status5 + "(with " + selected + ")";
							} else {
								status4 = status5 + "(with " + selected + " "
										+ buttimat.getText().toString() + ")";
							}
						}
						//facebook share 
						FacebookSocial.show(ShareActivity.this, status4, link, "2", "");
					}
					
					// With neither toggle on, this screen closes and the timeline opens.
					if(!statefb && !statetwitter)
					{
						finish();
						TimelineActivity.show(ShareActivity.this);
					}
				}
				
				Toast.makeText(ShareActivity.this,
						listRespond.get(0).getMessage(), Toast.LENGTH_SHORT)
						.show();

			}
		}

		/**
		 * Shows the friend names as a multi-choice list. A checked row at index i adds
		 * listID.get(i) to listTemp, so this relies on listName and listID staying aligned.
		 */
		private void listFriend() {
			dialogFriend = new Dialog(ShareActivity.this,
					R.style.Theme_Transparent);
			dialogFriend.setContentView(R.layout.dialog_list_and_2button);
			dialogFriend.getWindow().setLayout(width, height);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_multiple_choice, listName);
			
			
			RelativeLayout areaAdapter = (RelativeLayout) dialogFriend.findViewById(R.id.area_dialog);
			final ListView myList = (ListView) dialogFriend.findViewById(R.id.listView);
			myList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			myList.setAdapter(adapter);

			Button textPositive = (Button) dialogFriend.findViewById(R.id.text_positive);
			textPositive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogFriend.dismiss();
					selected = "";
					String select = "";
					int cntChoice = myList.getCount();
					SparseBooleanArray sparseBooleanArray = myList
							.getCheckedItemPositions();
					// selected gets each name followed by a comma, while select joins the names
					// with no separator and is only shown when exactly one friend is picked.
					for (int i = 0; i < cntChoice; i++) {
						if (sparseBooleanArray.get(i)) {
							selected += myList.getItemAtPosition(i).toString() + ",";
							select += myList.getItemAtPosition(i).toString();
							listTemp.add(listID.get(i));
						}
					}
					Gson g = new Gson();
					// Serializes the chosen ids as a JSON array, for example ["7","9"].
					gs = g.toJson(listTemp);
					
					// With no picks the label resets, with one it shows the name ("With Ann"), and
					// with three it shows "With 3 other people".
					if(listTemp.size()==0){
						buttimwith.setText("I'm with..");
					}else if(listTemp.size()==1){
						buttimwith.setText("With " + select);
					}else{
						buttimwith.setText("With " + listTemp.size() + " other people");
					}
				}
			});
			
			// Setting a listener makes the dialog background clickable, so taps there are consumed
			// and do nothing.
			areaAdapter.setOnClickListener(new OnClickListener() {

                   @Override
                   public void onClick(View v) {
                  //disable when click on area dialog
                   }
            });

			dialogFriend.show();
		}
		
		// LIST PLACE AREA ***********************************************************
		private void listPlace() {
			// Shows the places as a single-choice list. A search replaces the list through
			// SearchPlace, and the create button swaps to the create-place dialog.
			dialogFriend = new Dialog(ShareActivity.this,
					R.style.Theme_Transparent);
			dialogFriend.setContentView(R.layout.dialog_listplace_and_2button);
			dialogFriend.getWindow().setLayout(width, height);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_multiple_choice,
					listPlace);
			RelativeLayout areaAdapter = (RelativeLayout) dialogFriend.findViewById(R.id.area_dialog);
			final ListView myList = (ListView) dialogFriend.findViewById(R.id.listView);
			 
			myList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			myList.setAdapter(adapter);
			
			adapter.setNotifyOnChange(true);
			
			final EditText searchfield = (EditText) dialogFriend.findViewById(R.id.fieldsearch);
			searchfield.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Only the keyboard's Go action starts a search. Returning false lets the
					// default editor handling continue.
					if(actionId==EditorInfo.IME_ACTION_GO){
						
						textCaption = searchfield.getText().toString();
						
						if(textCaption.equals("")){
							Toast.makeText(ShareActivity.this, "Please complete search field", Toast.LENGTH_LONG).show();
						}else{
							
							new SearchPlace().execute();
						}
						searchfield.clearFocus();
						// The keyboard is hidden after every Go press, whether or not a search
						// started.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchfield.getWindowToken(), 0);
					}
					return false;
				}
			});

			Button createplace = (Button) dialogFriend.findViewById(R.id.createplace);
			Button textPositive = (Button) dialogFriend.findViewById(R.id.text_positive);

			textPositive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogFriend.dismiss();
					
					String choice="";
					// id is reset first, so pressing the positive button with nothing checked
					// removes any earlier place from the next post.
					id="";
					int cntChoice = myList.getCount();
					SparseBooleanArray sparseBooleanArray = myList
							.getCheckedItemPositions();
					for (int i = 0; i < cntChoice; i++) {
						if (sparseBooleanArray.get(i)) {

							choice += myList.getItemAtPosition(i).toString();
							// With single choice at most one row is checked, and its id is taken
							// from the parallel listIDPlace at the same index.
							id = listIDPlace.get(i);
						}
					}
					
					if(choice.equals("")){
						buttimat.setText("I'm at..");
					}
					else{
						buttimat.setText("At " + choice);
					}

				}
			});
			
			areaAdapter.setOnClickListener(new OnClickListener() {

                   @Override
                   public void onClick(View v) {
                  //disable when click on area dialog
                   }
            });
			
			createplace.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogFriend.dismiss();
					listCreatePlace();
				}
			});

			dialogFriend.show();
		}
		
		
		// CREATE PLACE DIALOG *****************************************************

		private void listCreatePlace() {
			// Replaces the place dialog with a form for a new place. The local pr is this dialog's
			// own progress bar, not the activity's.
			dialogFriend = new Dialog(ShareActivity.this,
					R.style.Theme_Transparent);
			dialogFriend.setContentView(R.layout.dialog_createplace_and_2button);
			dialogFriend.getWindow().setLayout(width, height);
			RelativeLayout areaAdapter = (RelativeLayout) dialogFriend.findViewById(R.id.area_dialog);
			final ProgressBar pr = (ProgressBar) dialogFriend.findViewById(R.id.progressBar);
			final EditText editname = (EditText) dialogFriend
					.findViewById(R.id.placename);
			final EditText editaddress = (EditText) dialogFriend
					.findViewById(R.id.address);
			Button textPositive = (Button) dialogFriend
					.findViewById(R.id.text_positive);
			textPositive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					placename= editname.getText().toString();
					address= editaddress.getText().toString();
					// Both name and address are required before CreatePlace runs.
					if(placename.equals("") || address.equals("") ){
						Toast.makeText(ShareActivity.this, "Please complete the field", Toast.LENGTH_SHORT).show();
					}else{
						pr.setVisibility(View.VISIBLE);
						new CreatePlace().execute();
					}
				}
			});
			
			areaAdapter.setOnClickListener(new OnClickListener() {

	                   @Override
	                   public void onClick(View v) {
	                  //disable when click on area dialog
	                   }
	            });

			dialogFriend.show();
		}
		
					// ********************************** CREATE PLACE
					// ****************************************
					public void fetchCreatePlace() {
						// Sends the current coordinates with the new place's name and address. On
						// success CreatePlace starts OpenPlace2, which reloads the nearby list.
						try {
							InputStream is = postCreatePlace("https://hipminet.cms.calnevel.com/rest/moments/create_im_at.json");
							if (is == null) {
								networkSlow = true;
							} else {
								networkSlow = false;
								parsingCreatePlace(is);
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					private InputStream postCreatePlace(String url) {

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
								4);
						nameValuePairs.add(new BasicNameValuePair("lat", latitude));
						nameValuePairs
								.add(new BasicNameValuePair("lon", longitude));
						nameValuePairs.add(new BasicNameValuePair("name",
								placename));
						nameValuePairs.add(new BasicNameValuePair("address",
								address));

						GetInputStream getIS = new GetInputStream(this);
						return getIS
								.postInputStream2(url, token, session, nameValuePairs);

					}

					/**
					 * Only checks for an empty "[]" body, and nothing from the response is kept.
					 */
					private void parsingCreatePlace(InputStream is)
							throws JSONException, IOException {
						String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
						isNoContent = false;
						if (insStr.equals("[]")) {
							isNoContent = true;
						}
					}

					// *********************************************************************************************
					// *****************************************
					// ***************************************** SEARCH PLACEE $$
					// ********************************

					public void fetchSearchPlace() {
						// Posts the search text typed in the place dialog as the name field.
						try {
							InputStream is = postSearchPlace("https://hipminet.cms.calnevel.com/rest/moments/search_im_at.json");
							if (is == null) {
								networkSlow = true;
							} else {
								networkSlow = false;
								parsingSearchPlace(is);
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					private InputStream postSearchPlace(String url) {
						

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
						nameValuePairs.add(new BasicNameValuePair("name", textCaption));

						GetInputStream getIS = new GetInputStream(this);
						return getIS.postInputStream2(url, token, session, nameValuePairs);

					}

					/**
					 * Results are saved under the same cache key as nearby places, so the next
					 * OpenPlace preloads the last search results first.
					 */
					private void parsingSearchPlace(InputStream is)
							throws JSONException, IOException {
						String insStr = GetStringFromInputStream
								.parsingInputStreamToString(is);
						isNoContent = false;
						if (insStr.equals("[]")) {
							isNoContent = true;
						} else {
							saveInputStreamToPreferencePlace(insStr);
							ParseFriend parsePlace = new ParseFriend();
							listPlaceObject = parsePlace
									.getArrayListObject(insStr);
							// A new list object replaces listPlace, and listPlace() builds a fresh
							// adapter on it when the dialog is rebuilt.
							listPlace = new ArrayList<String>();
							listIDPlace.clear();
							for (int i = 0; i < listPlaceObject.size(); i++) {
								listPlace.add(listPlaceObject.get(i).getName());
								listIDPlace.add(listPlaceObject.get(i)
										.getPlace_id());

							}
						}

					}
		
	/**
	 * Shows the activity spinner, posts in the background, and then, if the post succeeded with
	 * content, runs showView.
	 */
	class UpdateStatus extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pr.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			fetchStatus();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (networkSlow) {
				Toast.makeText(
						ShareActivity.this,
						"You have network problem. Check Your network setting",
						Toast.LENGTH_LONG).show();
			} else {
				if (!isNoContent) {
					showView();
				}
			}
			// The form is reset only after showView has read the text, picks and place label:
			// text, friend ids, place id, selected names and both button labels.
			pr.setVisibility(View.GONE);
			editstatus.setText("");
			listTemp.clear();
			buttimat.setText("I'am at..");
			buttimwith.setText("I'am with..");
			id="";
			selected="";
		}
	}
	
	/**
	 * On success the current place dialog is dismissed and rebuilt from the updated lists. An "[]"
	 * result is not checked, so the rebuilt dialog shows the previous entries.
	 */
	public class SearchPlace extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... arg0) {
			fetchSearchPlace();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (networkSlow) {
				Toast.makeText(
						ShareActivity.this,
						"You have network problem. Check Your network setting",
						Toast.LENGTH_LONG).show();
			} else {
				dialogFriend.dismiss();
				listPlace();
			}
		}
		
	}
	
	class OpenDataImWith extends AsyncTask<Void, Void, Void> {

		private String oldData = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// load the cached list first, so it is available while waiting for the server
			oldData = Credential.getCredentialData(ShareActivity.this, "KEY_IMWITH");
					
			if (!oldData.equals("")) {
				try {
					// The cached text is passed both as oldData and as the stream, so parsing
					// takes the matching-data path and rebuilds the lists without saving again.
					parsing(oldData, new ByteArrayInputStream(oldData.getBytes()));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			fetchDataFriend(oldData);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (networkSlow) {
				Toast.makeText(
						ShareActivity.this,
						"You have network problem. Check Your network setting",
						Toast.LENGTH_LONG).show();
			} else {
				if (!isNoContent) {

					Log.e("butim","im= "+ samedata);
					buttimwith.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Shows the activity spinner, preloads cached places, and fetches nearby ones. The place
	 * dialog opens only when the server returned content.
	 */
	class OpenPlace extends AsyncTask<Void, Void, Void> {

		private String oldData = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pr.setVisibility(View.VISIBLE);

			// load the cached places before fetching
			if (prefData.contains(KEY_DATA_PLACE)) {
				oldData = prefData.getString(KEY_DATA_PLACE, "");
				if (!oldData.equals("")) {
					try {
						parsingPlace(new ByteArrayInputStream(oldData.getBytes()));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			fetchDataLatestPlace();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (networkSlow) {
				Toast.makeText(
						ShareActivity.this,
						"You have network problem. Check Your network setting",
						Toast.LENGTH_LONG).show();
			} else {
				if (!isNoContent) {

					listPlace();
				}
			}

			pr.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Creates a place in the background, then on success reloads the nearby places through
	 * OpenPlace2.
	 */
	public class CreatePlace extends AsyncTask<Void, Void, Void>{

		
		@Override
		protected Void doInBackground(Void... arg0) {
			fetchCreatePlace();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (networkSlow) {
				Toast.makeText(
						ShareActivity.this,
						"You have network problem. Check Your network setting",
						Toast.LENGTH_LONG).show();
			} else {
				new OpenPlace2().execute();
			}
		}
		
	}
	
	/**
	 * Works like OpenPlace without the activity spinner. It dismisses the create-place dialog
	 * before showing the refreshed place list, and on "[]" that dialog stays open.
	 */
	class OpenPlace2 extends AsyncTask<Void, Void, Void> {

		private String oldData = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (prefData.contains(KEY_DATA_PLACE)) {
				oldData = prefData.getString(KEY_DATA_PLACE, "");
				if (!oldData.equals("")) {
					try {
						parsingPlace(new ByteArrayInputStream(oldData.getBytes()));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			fetchDataLatestPlace();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (networkSlow) {
				Toast.makeText(
						ShareActivity.this,
						"You have network problem. Check Your network setting",
						Toast.LENGTH_LONG).show();
			} else {
				if (!isNoContent) {
					dialogFriend.dismiss();
					listPlace();
				} 
			}
		}
	}
	
	  public class LogoutReceiver extends BroadcastReceiver {

	        @Override
	        public void onReceive(Context context, Intent intent) {

	            // Only the logout action closes the screen, which matches the filter registered in
	            // onCreate.
	            if (intent.getAction().equals("com.package.ACTION_LOGOUT")) {
	                finish();
	            }
	        }
	    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Applies the slide-down animation when leaving, the reverse of the one used by show.
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
	}

	/**
	 * Starts this screen with a slide-up animation. The context must be an Activity, because it is
	 * cast to one to set the transition.
	 */
	public static void show(Context context) {
		Intent myintent = new Intent(context, ShareActivity.class);
		context.startActivity(myintent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.slide_out_top);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

}
