/*
 * Shows the signed-in user's notification list on a profile screen, with the name, avatar and
 * cover image read from stored credentials. onCreate registers a logout receiver, wires the views
 * through init, topButton and ButtonMenu, then starts OpenData. OpenData first shows any
 * notifications cached in this activity's preferences, then posts the user id, token and session
 * to the notification endpoint on a background thread. A successful, non-empty reply replaces
 * listNotif and overwrites the cache. The flags networkSlow and isNoContent carry the fetch
 * outcome from the background thread to onPostExecute, which chooses between a toast, a refreshed
 * list or leaving the shown list as is.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnevel.hipminet.adapter.ListAdapterNotif;
import com.calnevel.hipminet.object.NotifObject;
import com.calnevel.hipminet.parse.ParseNotif;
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

public class ProfileNotifActivity extends ListActivity {

	private ImageButton buttTimeline, buttNotif, buttFriend, buttShareAct,
			buttSharePic, buttColl, buttProfile, buttMenu;
	private ImageView avatar, background;
	private TextView name;
	private View areaMenu;
	/**
	 * state is true while the slide-out menu is open. isNoContent is set by parsing when a reply
	 * is exactly "[]". networkSlow is raised at the start of each fetch and cleared only after a
	 * reply is parsed.
	 */
	public boolean isNoContent, state, networkSlow;
	/**
	 * KEY_DATA is the preferences key under which the raw JSON of the last non-empty reply is
	 * cached; the credential strings are read once in init.
	 */
	private String KEY_DATA, uid, session, token, imageAva, userName, imagecover;
	private SharedPreferences prefData;
	private ArrayList<NotifObject> listNotif;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionsRound, optionsCircle, optionsSquare;
	private ListAdapterNotif adapterNotif;
	private ProgressBar pr;
	private int width;
	private BroadcastReceiver logoutReceiver;

	public class LogoutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes this screen when the logout broadcast arrives, so it does not stay in the
			// back stack after logout.
			if (intent.getAction().equals("com.package.ACTION_LOGOUT")) {
				finish();
			}
		}

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Google Analytic
		EasyTracker easyTracker = EasyTracker.getInstance();
		easyTracker.activityStart(this);
		easyTracker.getTracker().sendView(
				"Android - Profile Notification Menu");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_myfriend_layout);

		logoutReceiver = new LogoutReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// activity's whole lifetime, including while it is stopped.
		registerReceiver(logoutReceiver, intentFilter);

		// init must run first: the lines below read name, avatar, imageLoader and the credential
		// strings that it fills.
		init();
		topButton();
		ButtonMenu();

		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProfileEditActivity.show(ProfileNotifActivity.this);
			}
		});

		buttMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the menu: a closed menu is shown with the open icon, and an open
				// one is hidden with the plain icon.
				if (state == false) {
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

		name.setText(userName);
		imageLoader.displayImage(imageAva, avatar, optionsCircle);
		// "&w=" is appended directly to the cover URL, so imagecover is expected to carry a query
		// string already; on a 720-pixel-wide screen the request ends in "&w=720".
		imageLoader.displayImage(imagecover + "&w=" + width, background,
				optionsSquare);
		new OpenData().execute();
	}

	public void init() {
		avatar = (ImageView) findViewById(R.id.avatar);
		name = (TextView) findViewById(R.id.name);
		background = (ImageView) findViewById(R.id.coverimage);
		pr = (ProgressBar) findViewById(R.id.progressBar);

		buttMenu = (ImageButton) findViewById(R.id.menubutton);
		areaMenu = findViewById(R.id.areamenu);

		// getPreferences uses a file private to this activity, so the notification cache is not
		// shared with other screens.
		prefData = getPreferences(Context.MODE_PRIVATE);
		KEY_DATA = "NOTIF";

		uid = Credential.getCredentialData(this, "user_id_data");
		token = Credential.getCredentialData(this, "access_token");
		session = Credential.getCredentialData(this, "session_data");
		imageAva = Credential.getCredentialData(this, "image_data");
		userName = Credential.getCredentialData(this, "fullname_data");
		imagecover = Credential.getCredentialData(this,
				"background_image_data");

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// optionsCircle rounds corners with a 300 px radius and optionsRound with 20 px; RGB_565
		// stores 2 bytes per pixel instead of 4, halving bitmap memory.
		optionsCircle = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(300))
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		optionsSquare = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		optionsRound = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		width = metrics.widthPixels;

		listNotif = new ArrayList<NotifObject>();
	}

	public void topButton() {
		buttTimeline = (ImageButton) findViewById(R.id.message);
		buttNotif = (ImageButton) findViewById(R.id.directory);
		buttFriend = (ImageButton) findViewById(R.id.friend);

		// Marks the notification tab as the current one; it gets no click listener because this
		// screen is that tab.
		buttNotif.setBackgroundResource(R.drawable.buttontop_notification_f);

		buttTimeline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProfileTimelineActivity.show(ProfileNotifActivity.this);
			}
		});

		buttFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProfileMyfriendActivity.show(ProfileNotifActivity.this);
			}
		});
	}

	public void ButtonMenu() {
		buttShareAct = (ImageButton) findViewById(R.id.shareact);
		buttSharePic = (ImageButton) findViewById(R.id.sharepic);
		buttColl = (ImageButton) findViewById(R.id.collague);
		buttProfile = (ImageButton) findViewById(R.id.profile);

		buttShareAct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every menu button closes the menu, resets its icon and clears state, so the menu
				// is found closed when the user comes back.
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ShareActivity.show(ProfileNotifActivity.this);
				state = false;
			}
		});

		buttSharePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				SharePictureActivity.show(ProfileNotifActivity.this);
				state = false;
			}
		});

		buttColl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				CollagueActivity.show(ProfileNotifActivity.this);
				state = false;
			}
		});

		buttProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ProfileTimelineActivity.show(ProfileNotifActivity.this);
				state = false;
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back does not return to the previous screen: it finishes this one, plays the reverse
		// slide and opens TimelineActivity.
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		TimelineActivity.show(this);
		super.onBackPressed();
	}

	/**
	 * Load this activity
	 */
	public static void show(Context context) {
		// context must be an Activity, because the cast below is needed to set the slide-in
		// animation.
		Intent i = new Intent(context, ProfileNotifActivity.class);
		context.startActivity(i);
		((Activity) context).overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * Runs from doInBackground, so the network call blocks a background thread; it reports its
	 * result only through networkSlow, isNoContent and listNotif.
	 */
	public void fetchDataLatestTimeline(String oldData) {
		InputStream is;
		try {
			networkSlow = true;
			is = postData("https://notify.example/rest/notification/get_notification.json");
			// A null stream, or a reply that cannot be read or parsed, leaves networkSlow set, so
			// onPostExecute shows the network toast over whatever list was shown before.
			if (is != null) {
				parsing(is);
				networkSlow = false;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showView() {
		// A new adapter is built on each call, so the freshly parsed listNotif replaces the cached
		// list shown earlier rather than being merged with it.
		adapterNotif = new ListAdapterNotif(ProfileNotifActivity.this,
				R.layout.listitem, listNotif, imageLoader, optionsRound,
				optionsCircle, optionsSquare);
		setListAdapter(adapterNotif);
	}

	class OpenData extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays "" when nothing is cached.
		 */
		private String oldData = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner remains visible until onPostExecute hides it, whatever the outcome.
			pr.setVisibility(View.VISIBLE);
			// show cached notifications while fresh data loads
			if (prefData.contains(KEY_DATA)) {
				oldData = prefData.getString(KEY_DATA, "");
				if (!oldData.equals("")) {
					try {
						// Parsing the cache runs on the UI thread; if it throws, showView still
						// runs with whatever listNotif holds, which at first is the empty list
						// from init.
						parsing(new ByteArrayInputStream(oldData.getBytes()));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showView();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			fetchDataLatestTimeline(oldData);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Three outcomes: a failed fetch shows the toast and leaves the list untouched; a "[]"
			// reply sets isNoContent, so the cached list stays on screen; any other reply installs
			// a new adapter over the fresh list.
			if (networkSlow) {
				Toast.makeText(
						ProfileNotifActivity.this,
						"You have network problem. Check Your network setting",
						Toast.LENGTH_LONG).show();
			} else {
				if (!isNoContent) {
					showView();
				}
			}
			pr.setVisibility(View.INVISIBLE);
		}
	}

	private InputStream postData(String url) {
		// Only user_id goes in the form body; token and session are passed to postInputStream2 as
		// separate arguments.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("user_id", uid));
		GetInputStream getIS = new GetInputStream(this);
		return getIS.postInputStream2(url, token, session, nameValuePairs);
	}

	private void parsing(InputStream is) throws JSONException, IOException {
		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
		// The comparison is exact, so a reply such as "[ ]" is not treated as empty and is handed
		// to ParseNotif.
		if (insStr.equals("[]")) {
			isNoContent = true;
		} else {
			isNoContent = false;
			ParseNotif mParseNotif = new ParseNotif();
			listNotif = mParseNotif.getArrayListObject(insStr);
			// Only non-empty replies are cached, so a "[]" reply never overwrites earlier
			// notifications. commit writes synchronously, which blocks the calling thread; for
			// fresh data that is the background thread.
			prefData.edit().putString(KEY_DATA, insStr).commit();
		}
	}

}
