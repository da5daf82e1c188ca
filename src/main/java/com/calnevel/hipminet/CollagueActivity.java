/*
 * Shows the signed-in user's colleague message list, with a bottom menu that can be toggled open
 * and top tabs that lead to the other colleague screens. On create and on every resume, init
 * reloads the credentials and image settings. A ListMessage task then draws any JSON string cached
 * in this activity's preferences, posts the user id with the token and session in the background,
 * and rebuilds the list from the parsed reply. parsing is the single point that both stores a
 * non-empty reply in that cache and replaces listObject. networkSlow and isNoContent are written
 * on the background thread and read in onPostExecute to choose between a toast and a redraw. A
 * logout broadcast closes the screen.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnevel.hipminet.adapter.ListAdapterMesssage;
import com.calnevel.hipminet.object.FriendObject;
import com.calnevel.hipminet.parse.ParseFriend;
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

public class CollagueActivity extends ListActivity {

	private TextView createMessage;
	private ImageButton buttMessage;
	private ImageButton buttDirectory;
	private ImageButton buttFriend;
	
	// buttons of the bottom menu
	private ImageButton buttMenu;
	private ImageButton buttShareAct;
	private ImageButton buttSharePic;
	private ImageButton buttColl;
	private ImageButton buttProfile;
	
	private LinearLayout areaMenu;
	
	/**
	 * True while the bottom menu area is visible; the menu button flips it and each bottom-menu
	 * item sets it back to false.
	 */
	protected boolean state;

	private BroadcastReceiver logoutReceiver;

	/**
	 * Made visible in onPreExecute and hidden again in onPostExecute, whatever the outcome.
	 */
	public ProgressBar spinner;
	private ArrayList<FriendObject> listObject;
	/**
	 * Written by fetchDataLatestNews on the worker thread and read afterwards in onPostExecute on
	 * the UI thread.
	 */
	public boolean networkSlow;
	private ParseFriend parseFriend;

	private String uid;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String token;
	private String session;
	public SharedPreferences prefData;
	/**
	 * Preference key for the raw JSON reply string; it is assigned in init, so it is unset until
	 * init has run.
	 */
	public String KEY_DATA;
	/**
	 * True when the last parsed reply was exactly "[]"; onPostExecute then skips redrawing.
	 */
	public boolean isNoContent;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getTracker().sendView("Android - Colleague List Message Menu");
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(logoutReceiver);
		super.onDestroy();	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collague_layout);
		
		// Registered here so that a logout broadcast sent anywhere in the app finishes this
		// screen.
		logoutReceiver = new LogoutReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(logoutReceiver, intentFilter);

		buttMenu = (ImageButton) findViewById(R.id.menubutton);
		areaMenu = (LinearLayout) findViewById(R.id.areamenu);
		createMessage = (TextView) findViewById(R.id.createmessage);
		spinner = (ProgressBar)findViewById(R.id.progressBar);
		
		// Must run before the task is started, since ListMessage reads prefData and KEY_DATA and
		// postData uses uid, token and session.
		init();
			
		buttMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(state == false) {
					buttMenu.setBackgroundResource(R.drawable.button_menu_uf2);
					areaMenu.setVisibility(View.VISIBLE);
					state = true;
				}else {
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					areaMenu.setVisibility(View.GONE);
					state = false;
				}
			}
		});
		
		createMessage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CollagueCreateMessageActivity.show(CollagueActivity.this);
			}
		});
			
		
		ButtonMenu();
		topButton();
		// The first fetch; it is also the one used when no cached reply exists yet.
		new ListMessage().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calling init again resets listObject to an empty list and rereads the credentials before
		// the next fetch.
		init();
		new ListMessage().execute();
	}

	public void init() {
		// MODE_PRIVATE gives preferences for this activity only. Called again from onResume, so
		// listObject and credentials are rebuilt each time the screen returns.
		prefData = getPreferences(MODE_PRIVATE);
		KEY_DATA = "message_list_Data";
		listObject = new ArrayList<FriendObject>();
		this.token = Credential.getCredentialData(this, "access_token");
		this.session = Credential.getCredentialData(this, "session_data");
		this.uid = Credential.getCredentialData(this, "user_id_data");

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		// Images are cached in memory and on disc, drawn with rounded corners of radius 10, and
		// decoded as RGB_565 at two bytes per pixel.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(10))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	public void topButton() {
		buttDirectory = (ImageButton) findViewById(R.id.directory);
		buttMessage = (ImageButton) findViewById(R.id.message);
		buttFriend = (ImageButton) findViewById(R.id.friend);
		
		// Highlights the message tab as the current one; the other two tabs open their own
		// screens.
		buttMessage.setBackgroundResource(R.drawable.buttontop_message_f);

		buttDirectory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CollagueDirectoryActivity.show(CollagueActivity.this);
			}
		});
		
		buttFriend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CollagueFriendActivity.show(CollagueActivity.this);
			}
		});
	}
	
	public void ButtonMenu() {
		buttShareAct = (ImageButton) findViewById(R.id.shareact);
		buttSharePic = (ImageButton) findViewById(R.id.sharepic);
		buttColl = (ImageButton) findViewById(R.id.collague);
		buttProfile = (ImageButton) findViewById(R.id.profile);

		buttShareAct.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ShareActivity.show(CollagueActivity.this);
				state = false;
			}
		});

		buttSharePic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				SharePictureActivity.show(CollagueActivity.this);
				state = false;
			}
		});

		buttColl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				// Opens this same screen again through a new intent.
				show(CollagueActivity.this);
				state = false;
			}
		});

		buttProfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ProfileTimelineActivity.show(CollagueActivity.this);
				state = false;
			}
		});

	}
	
	class ListMessage extends AsyncTask<Void, Void, Void> {
		/**
		 * Cached JSON read on the UI thread; it stays empty when there is no cache entry.
		 */
		private String oldData = "";
				
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			spinner.setVisibility(View.VISIBLE);
			// show the cached list while the fresh one loads
			if (prefData.contains(KEY_DATA)) {
				oldData = prefData.getString(KEY_DATA, "");
				if (!oldData.equals("")) {
					try {
						// Fills listObject on the UI thread so showView can draw the cached list
						// straight away; parsing also writes the same string back under KEY_DATA.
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
			fetchDataLatestNews(oldData);				
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// True only when there was no reply and no usable cache; the list is not redrawn, so
			// any view drawn in onPreExecute stays on screen.
			if(networkSlow == true) {
				Toast.makeText(CollagueActivity.this, "You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();
			}else {
				// If the reply was "[]", listObject keeps its previous contents and the adapter is
				// not rebuilt.
				if(isNoContent == false) {
					showView();
				}
			}
			spinner.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Runs on the background thread. A null stream means no response; the cached string is parsed
	 * instead, and networkSlow is set only when there is no cache or it is empty; each fetch
	 * starts with it cleared. Parse and I/O errors are only printed, so listObject keeps whatever
	 * it last held.
	 */
	public void fetchDataLatestNews(String oldData) {
		// Cleared first so that a failure from an earlier fetch does not set off the toast again.
		networkSlow = false;
		InputStream is = null;
		try {
			is = postData("https://cms.example/rest/message/list.json");
			if (is == null) {
				// no response: fall back to the cached data
				if (!prefData.contains(KEY_DATA)) {
					networkSlow = true;
				}else {
					// parsing never saves "[]", so a non-empty cached string is always a reply
					// that once held entries.
					String coba = prefData.getString(KEY_DATA, "");
					if (!coba.equals("")) {
						parsing(new ByteArrayInputStream(coba.getBytes()));
					}else {
						networkSlow = true;
					}
				}
			}else {
				parsing(is);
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
		// A single pair that carries the user id loaded by init.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				1);
		nameValuePairs.add(new BasicNameValuePair("user_id", uid));
		GetInputStream getIS = new GetInputStream(this);
		// A null return is treated by fetchDataLatestNews as no response.
		return getIS.postInputStream2(url, token,
				session, nameValuePairs);
	}
	
	private void parsing(InputStream is) throws JSONException, IOException {
		String insStr = GetStringFromInputStream
				.parsingInputStreamToString(is);
		// Reset on every parse, so only the latest reply decides whether the list is empty.
		isNoContent = false;
		// The comparison is exact: a reply of "[]" sets isNoContent and is neither cached nor
		// parsed, while "[ ]" or "[]" with whitespace around it would go to the else branch.
		if (insStr.equals("[]")) {
			isNoContent = true;
		}else {
			saveInputStreamToPreference(insStr);
			parseFriend = new ParseFriend();
			listObject = parseFriend.getArrayListObject(insStr);
		}
	}
	
	private void saveInputStreamToPreference(String insStr) {
		// This local variable hides the field, but getPreferences(MODE_PRIVATE) returns the same
		// preferences file.
		SharedPreferences prefData;
		SharedPreferences.Editor prefDataEditor;

		try {
			prefData = getPreferences(MODE_PRIVATE);
			prefDataEditor = prefData.edit();
			prefDataEditor.putString(KEY_DATA, insStr);
			// commit writes synchronously; it runs on the worker thread from fetchDataLatestNews
			// and on the UI thread when called through onPreExecute.
			prefDataEditor.commit();
		} catch (Exception e) {
		}
	}
				
	public void showView() {
		// Builds a new adapter around the current listObject each time, so the list shows whatever
		// the latest successful parse produced.
		ListAdapterMesssage adapterFriend = new ListAdapterMesssage(CollagueActivity.this, R.layout.listitem, listObject,imageLoader,options);
		setListAdapter(adapterFriend);
		adapterFriend.notifyDataSetChanged();
	}
		
	public static void show(Context context) {
		Intent intent = new Intent(context, CollagueActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
	}
	
	public class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter in onCreate registers only this action, and this check confirms it before
			// finishing.
			if (intent.getAction().equals("com.package.ACTION_LOGOUT")) {
				finish();
			}
		}
	}
	
	@Override  
    public void onBackPressed(){ 
        super.onBackPressed();
        finish();
        // The reverse of the slide animation used in show, so the screen leaves in the opposite
        // direction to how it came in.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }
}
