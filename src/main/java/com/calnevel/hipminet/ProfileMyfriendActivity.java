/*
 * Shows a user's profile header and friend list, plus a label with the number of pending friend
 * requests. onCreate registers a logout receiver, reads the user id, tokens and profile images
 * from Credential, wires the menu and tab buttons, and starts OpenData. OpenData posts the user id
 * to the friend endpoint on a worker thread, parses the reply into listObject, then on the UI
 * thread shows the list or a toast. It then starts PendingFriend, which fetches pending requests
 * into listObject2 and sets the label. Both tasks write the shared networkSlow and isNoContent
 * flags, and each onPostExecute reads whatever its own fetch left there.
 */
package com.calnevel.hipminet;

import android.app.Activity;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnevel.hipminet.adapter.ListAdapterFriendProfile;
import com.calnevel.hipminet.object.FriendObject;
import com.calnevel.hipminet.parse.ParseFriend;
import com.calnevel.hipminet.util.Credential;
import com.calnevel.hipminet.util.GetInputStream;
import com.calnevel.hipminet.util.GetStringFromInputStream;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ProfileMyfriendActivity extends ListActivity {

	private ImageView avatar, background;

	private TextView name, request;
	private ImageButton buttMenu, buttShareAct, buttSharePic, buttColl, buttProfile;
	private ImageButton buttTimeline, buttNotif, buttFriend;
	private LinearLayout areaMenu;
	/**
	 * True while the slide-down menu is open; the menu button flips it, and every menu item resets
	 * it to false before navigating.
	 */
	protected boolean state;
	private ProgressBar pr;  

	private String uid;
	private String token;
	private String session;
	
	private String userName, imageAva, imagecover;
	
	/**
	 * Friends from my_friend.json, replaced by a new list object on each successful parse rather
	 * than filled in place.
	 */
	private ArrayList<FriendObject> listObject;
	/**
	 * Pending requests from pending_friend.json; a "[]" reply leaves the previous contents here.
	 */
	private ArrayList<FriendObject> listObject2;
	/**
	 * Key under which the raw pending-friend JSON is saved through Credential.
	 */
	public String KEY_DATA;
	public SharedPreferences prefData;
	/**
	 * Written on the worker thread by both fetch methods and read in both onPostExecute methods.
	 */
	public boolean networkSlow;
	/**
	 * True when the last reply from either endpoint was exactly "[]".
	 */
	public boolean isNoContent;
	private ListAdapterFriendProfile adapterFriend;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private DisplayImageOptions options3;
	/**
	 * Screen width in pixels, sent with the cover image request as the w parameter.
	 */
	private int width;
	
	private BroadcastReceiver logoutReceiver;

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver is removed exactly once per
		// instance.
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);         
		EasyTracker.getTracker().sendView("Android - Profile My Friend Menu");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_myfriend_layout);

		// Lets another screen close this one by broadcasting the logout action; LogoutReceiver
		// then calls finish.
		logoutReceiver = new LogoutReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(logoutReceiver, intentFilter);

		buttMenu = (ImageButton) findViewById(R.id.menubutton);
		areaMenu = (LinearLayout) findViewById(R.id.areamenu);
		pr = (ProgressBar)findViewById(R.id.progressBar);
		request = (TextView)findViewById(R.id.pendingfriend);

		// Must run before the avatar listener and displayImage calls below, because it looks up
		// avatar, name and background and builds imageLoader and the options.
		init();

		buttMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!state) {
					buttMenu.setBackgroundResource(R.drawable.button_menu_uf2);
					areaMenu.setVisibility(View.VISIBLE);
					state = true;
				} else {
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					areaMenu.setVisibility(View.GONE);
					state = false;
				}
			}
		});

		ButtonMenu();
		topButton();
		
		avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ProfileEditActivity.show(ProfileMyfriendActivity.this);
			}
		});
		
		request.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ProfilePendingFriendActivity.show(ProfileMyfriendActivity.this);
			}
		});
		
		name.setText(userName);
		imageLoader.displayImage(imageAva, avatar, options);
		// The width is appended with "&" rather than "?", so the stored cover URL is expected to
		// carry a query string already; a width of 720 adds "&w=720".
		imageLoader.displayImage(imagecover+"&w="+width, background, options2);

		// Refetches the list every time the activity comes back to the foreground.
		new OpenData().execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		new OpenData().execute();
	}

	public void init() {

		avatar = (ImageView)findViewById(R.id.avatar);
		name = (TextView)findViewById(R.id.name);
		background = (ImageView)findViewById(R.id.coverimage);

		KEY_DATA = "profile_friend_data";
		// getPreferences gives a preferences file private to this activity.
		prefData = getPreferences(Activity.MODE_PRIVATE);
		
		listObject = new ArrayList<FriendObject>();
		listObject2 = new ArrayList<FriendObject>();
		
		uid = Credential.getCredentialData(this, "user_id_data");
		token = Credential.getCredentialData(this, "access_token");
		session = Credential.getCredentialData(this, "session_data");
		
		//			开始连接图片
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		//			显示图片
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(300))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Cover image style: disc cache only, square corners.
		options2 = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Style for the friend list rows, passed to the adapter in showView, with a 10-pixel
		// corner radius.
		options3 = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();
				
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		
		imageAva = Credential.getCredentialData(this, "image_data");
		userName = Credential.getCredentialData(this, "fullname_data");
		imagecover = Credential.getCredentialData(this, "background_image_data");
	}
	
	public void topButton() {


		buttNotif = (ImageButton) findViewById(R.id.directory);
		buttTimeline = (ImageButton)findViewById(R.id.message);
		buttFriend = (ImageButton)findViewById(R.id.friend);
		// Marks the friend tab as the current one.
		buttFriend.setBackgroundResource(R.drawable.buttontop_friends_f);
		
		buttNotif.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				ProfileNotifActivity.show(ProfileMyfriendActivity.this);
			}
		});

		buttTimeline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				ProfileTimelineActivity.show(ProfileMyfriendActivity.this);
			}
		});
	}
	
	/**
	 * Each menu item closes the menu, restores the menu icon and clears state before opening its
	 * screen, so the menu is closed when the user comes back.
	 */
	public void ButtonMenu() {

		buttShareAct = (ImageButton) findViewById(R.id.shareact);
		buttSharePic = (ImageButton) findViewById(R.id.sharepic);
		buttColl = (ImageButton) findViewById(R.id.collague);
		buttProfile = (ImageButton) findViewById(R.id.profile);

		buttShareAct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ShareActivity.show(ProfileMyfriendActivity.this);
				state = false;
			}
		});

		buttSharePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				SharePictureActivity.show(ProfileMyfriendActivity.this);
				state = false;
			}
		});

		buttColl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				CollagueActivity.show(ProfileMyfriendActivity.this);
				state = false;
			}
		});

		buttProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ProfileTimelineActivity.show(ProfileMyfriendActivity.this);
				state = false;
			}
		});
	}

	/**
	 * Runs on the AsyncTask worker thread. A null stream, and a reply that cannot be read or
	 * parsed, count as a network failure.
	 */
	public void fetchDataLatestNews(String oldData) {
		// Runs on the AsyncTask worker thread; OpenData passes an empty string as oldData.
		String url = "https://cms.social.example/rest/friend/my_friend.json";
		InputStream iStream = null;

		try {
			iStream = postData(url);

			if(iStream == null) {
				networkSlow = true;
			} else {
				networkSlow = false;
				parsing(iStream);
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			networkSlow = true;
			e.printStackTrace();
		} catch (JSONException e) {
			networkSlow = true;
			e.printStackTrace();
		}
	}
	
private InputStream postData(String url) {
		
		// A single user_id pair is posted, together with the access token and session read in
		// init.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("user_id", uid));
		
		GetInputStream getIS = new GetInputStream(this);
		return getIS.postInputStream2(url, token, session, nameValuePairs);
	}
	
	private void parsing(InputStream is) throws JSONException, IOException {

		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
		isNoContent = false;
		// Only the exact text "[]" counts as empty; any other reply, even one with spaces, goes to
		// the parser.
		if(insStr.equals("[]")) {
			isNoContent  = true;
			// A fresh empty list replaces the old one, so showView then binds an empty adapter.
			listObject = new ArrayList<FriendObject>();
		} else{
				ParseFriend parseFriend = new ParseFriend();
				listObject = parseFriend.getArrayListObject(insStr);
		}

	}

	/**
	 * Same flow as fetchDataLatestNews but for pending requests, filling listObject2 instead.
	 */
	public void fetchDataFriend() {
		String url = "https://cms.social.example/rest/friend/pending_friend.json";
		InputStream iStream = null;

		try {
			iStream = postDataFriend(url);

			if(iStream == null) {
				networkSlow = true;
			} else {
				networkSlow = false;
				parsingFriend(iStream);
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			networkSlow = true;
			e.printStackTrace();
		} catch (JSONException e) {
			networkSlow = true;
			e.printStackTrace();
		}
	}

private InputStream postDataFriend(String url) {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("user_id", uid));
		
		GetInputStream getIS = new GetInputStream(this);
		return getIS.postInputStream2(url, token, session, nameValuePairs);
	}

	private void parsingFriend(InputStream is) throws JSONException, IOException {

		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
		isNoContent = false;
		if(insStr.equals("[]")) {
			isNoContent  = true;
		} else{
			// Raw JSON is saved only when the reply holds at least one request.
			Credential.saveCredentialData(this, KEY_DATA, insStr);
			ParseFriend parseFriend = new ParseFriend();
			listObject2 = parseFriend.getArrayListObject(insStr);
		}
	}
	
	public void showView() {

		// A new adapter is built each time because parsing replaces listObject with a new object,
		// so an old adapter would still point at the previous list.
		adapterFriend = new ListAdapterFriendProfile(this, R.layout.listitem, listObject, imageLoader, options3);	
		setListAdapter(adapterFriend);
		run();

	}

	/**
	 * Called from onPostExecute, which already runs on the UI thread, so runOnUiThread executes
	 * the notify at once.
	 */
	void run() {
		runOnUiThread(new Runnable() {
			public void run() {
				adapterFriend.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		
		// Leaving this screen returns to TimelineActivity with a slide-to-the-right animation.
		finish();
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
		TimelineActivity.show(this);
		super.onBackPressed();
	}
	
	/**
	 * The context must be an Activity, since it is cast to one to set the slide transition.
	 */
	public static void show(Context context) {  
        Intent intent = new Intent(context, ProfileMyfriendActivity.class);  
        context.startActivity(intent);  
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
	
	public class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.package.ACTION_LOGOUT")) {

				finish();
			}
		}
	}
	
	/**
	 * Fetches the friend list off the UI thread, shows the spinner meanwhile, and starts
	 * PendingFriend when it finishes.
	 */
	class OpenData extends AsyncTask<Void, Void, Void> {
		
		private String oldData = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pr.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			fetchDataLatestNews(oldData);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// networkSlow is a shared field set on the background thread; this check reads
			// whatever the last fetch left. An empty reply shows listObject too, which parsing has
			// emptied.
			if(networkSlow) {
				Toast.makeText(ProfileMyfriendActivity.this, 
						"You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();
			} else {
				showView();
			}
			
			pr.setVisibility(View.INVISIBLE);
			
			// Started only here, so the pending fetch sets the shared flags after this task has
			// read them.
			new PendingFriend().execute();
		}
	}
	
	/**
	 * Fetches pending requests and shows or hides the request label; it has no spinner of its own.
	 */
	class PendingFriend extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			fetchDataFriend();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Reflects the pending-request fetch, or an earlier value if that fetch threw
			// IllegalStateException.
			if(networkSlow) {
				Toast.makeText(ProfileMyfriendActivity.this, 
						"You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();
			}
			else if(isNoContent) {	
				request.setVisibility(View.GONE);
			} else {
				
				// listObject2 keeps its previous contents when a later response is "[]", so that
				// case hides the label in the branch above.
				if(listObject2.isEmpty()) {
					request.setVisibility(View.GONE);
				} else {
					request.setVisibility(View.VISIBLE);
					// With three pending requests the label reads "3 Pending request..".
					request.setText(listObject2.size()+" Pending request..");
				}
			}
		}
	}
}
