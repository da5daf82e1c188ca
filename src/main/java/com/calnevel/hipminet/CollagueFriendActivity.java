/*
 * Runs a colleague search screen: the user types a name, presses the keyboard's Go action, and an
 * OpenData task posts the user id and that name with stored credentials to a search endpoint off
 * the UI thread. The response is parsed into listObject, while the networkSlow and isNoContent
 * flags record a failure or an empty result. onPostExecute reads those fields to either show a
 * network error or build a ListAdapterFriend over the list. init must run before any search,
 * because it loads the credentials, image loader and display options that postData and showView
 * use. A slide-out menu toggled by state, the top tabs and a logout broadcast receiver handle
 * navigation away.
 */
package com.calnevel.hipminet;

import android.app.Activity;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnevel.hipminet.adapter.ListAdapterFriend;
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

public class CollagueFriendActivity extends ListActivity {
	private ImageButton buttDirectory, buttFriend, buttMessage, 
	buttShareAct, buttSharePic, buttColl, buttProfile;
	private EditText etSearch;
	private TextView textTitle;
	private ImageButton buttMenu;
	private LinearLayout areaMenu;
	/**
	 * True while the menu area is visible; the menu button and every menu item update it so the
	 * next press of the menu button knows whether to open or close.
	 */
	protected boolean state;
	private String uid, token, session;
	/**
	 * Search text taken from the field when Go is pressed; postData sends it as the "name"
	 * parameter, so it must be set before an OpenData task starts.
	 */
	protected String textCaption;
	
	private ProgressBar pr;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private ArrayList<FriendObject> listObject;
	/**
	 * Written by the background fetch and read in onPostExecute; true when no stream came back or
	 * when reading or parsing threw.
	 */
	public boolean networkSlow;
	/**
	 * True only when the server answered with exactly the body "[]".
	 */
	public boolean isNoContent = false;
	

	protected ArrayList<FriendObject> listObject2;
	
	protected ArrayList<FriendObject> listObjectShow;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private BroadcastReceiver logoutReceiver;

	@Override
	protected void onDestroy() {
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getTracker().sendView("Android - Colleague List Friend Menu");
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collague_directory_layout);
		
		// Any broadcast with this action finishes this screen, whichever screen sent it.
		logoutReceiver = new LogoutReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(logoutReceiver, intentFilter);

		buttMenu = (ImageButton) findViewById(R.id.menubutton);
		areaMenu = (LinearLayout) findViewById(R.id.areamenu);
		pr = (ProgressBar) findViewById(R.id.progressBar);
		etSearch = (EditText) findViewById(R.id.fieldsearch);
		textTitle = (TextView) findViewById(R.id.texttitle);
		textTitle.setVisibility(View.VISIBLE);
		
		// Runs before the listeners are attached, so the credentials and lists exist before any
		// search can start.
		init();
		
		buttMenu.setOnClickListener(new View.OnClickListener() {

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
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Go action triggers a search; returning false still lets the system run
				// its default handling for the action.
				if(actionId == EditorInfo.IME_ACTION_GO) {
					textCaption = etSearch.getText().toString();
					// An empty field shows a toast and starts no request; the keyboard is hidden
					// in both cases.
					if(textCaption.equals("")) {
						Toast.makeText(CollagueFriendActivity.this, "Please complete search field", 
								Toast.LENGTH_LONG).show();
					} else {					
						// A fresh task is needed for every search because an AsyncTask instance
						// can be executed only once.
						new OpenData().execute();
					}
					etSearch.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				}
				return false;
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	public void init() {
		uid = Credential.getCredentialData(this, "user_id_data");
		token = Credential.getCredentialData(this, "access_token");
		session = Credential.getCredentialData(this, "session_data");
	
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		// Caches images in memory and on disk, rounds corners with radius 10, and decodes to
		// RGB_565, which takes 2 bytes per pixel instead of the 4 that ARGB_8888 needs.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(10))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		listObject = new ArrayList<FriendObject>();
		listObject2 = new ArrayList<FriendObject>();
		listObjectShow = new ArrayList<FriendObject>();
	}
	
	public void topButton() {
		buttDirectory = (ImageButton) findViewById(R.id.directory);
		buttMessage = (ImageButton) findViewById(R.id.message);
		buttFriend = (ImageButton) findViewById(R.id.friend);
		// Marks the friend tab as the current one; it gets no click listener here.
		buttFriend.setBackgroundResource(R.drawable.buttontop_colleague_f);
		buttDirectory.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				CollagueDirectoryActivity.show(CollagueFriendActivity.this);
			}
		});
		buttMessage.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				CollagueActivity.show(CollagueFriendActivity.this);
			}
		});
	}

	public void ButtonMenu() {
		buttShareAct = (ImageButton) findViewById(R.id.shareact);
		buttSharePic = (ImageButton) findViewById(R.id.sharepic);
		buttColl = (ImageButton) findViewById(R.id.collague);
		buttProfile = (ImageButton) findViewById(R.id.profile);

		buttShareAct.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Each menu item closes the menu and resets state before leaving, so the toggle
				// matches the hidden menu when the user comes back.
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ShareActivity.show(CollagueFriendActivity.this);
				state=false;
			}
		});

		buttSharePic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				SharePictureActivity.show(CollagueFriendActivity.this);
				state=false;
			}
		});

		buttColl.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				CollagueActivity.show(CollagueFriendActivity.this);
				state=false;
			}
		});

		buttProfile.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ProfileTimelineActivity.show(CollagueFriendActivity.this);
				state=false;
			}
		});
	}
	/**
	 * Called from doInBackground, so it runs off the UI thread; it returns nothing and reports
	 * through networkSlow, with the results left in listObject by parsing.
	 */
	public void fetchDataLatestNews(String oldData) {
		// search colleagues by name on the server
		try {	
	    	InputStream is = postData("https://cms.example/rest/friend/search_colleague.json");  
	        // A null stream from postData is treated the same as a thrown network error.
	        if(is==null){
	        	networkSlow=true;
			  } else {
			     networkSlow=false;
			     parsing(is);
			 } 
	    }catch (IllegalStateException e) {
	        e.printStackTrace();
	        networkSlow=true;
	    }catch(IOException e) {
	        e.printStackTrace();
	        networkSlow=true;
	    } catch (JSONException e) {
			e.printStackTrace();
			networkSlow=true;
		}
	}

	private InputStream postData(String url) {
		// Sends two form fields, user_id and name, together with the token and session that init
		// loaded.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("user_id", uid));
		nameValuePairs.add(new BasicNameValuePair("name", textCaption));
		GetInputStream getIS = new GetInputStream(this);
		return getIS.postInputStream2(url, token, session, nameValuePairs);
	}
		
	/**
	 * Reads the whole response as text. It starts a new, empty result list and clears the
	 * no-content flag before it decides, so a stale list never survives a new search, while the
	 * list that the shown adapter holds is left alone on this background thread. Only the exact
	 * body "[]" counts as no match. Any other text goes to ParseFriend, which replaces listObject
	 * with a new list.
	 */
	private void parsing(InputStream is) throws JSONException, IOException{

		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
		
		isNoContent = false;
		listObject = new ArrayList<FriendObject>();
		
		if(insStr.equals("[]")) {
		  isNoContent = true;
		  
		} else {   	    
			ParseFriend parseFriend = new ParseFriend();
			listObject = parseFriend.getArrayListObject(insStr);
		}
	}

	/**
	 * Shows the progress bar on the UI thread, runs the fetch in the background, then applies the
	 * result on the UI thread.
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
			// On failure the title is reset to a search prompt and the adapter from any earlier
			// search stays on screen.
			if(networkSlow) {
				textTitle.setText("Please type colleague name on search bar");
				Toast.makeText(CollagueFriendActivity.this, "You have network problem. Check "
						+ "Your network setting", Toast.LENGTH_LONG).show();
			} else if(isNoContent) {
				// With no match the list is empty, so showView shows "0 colleagues with that name"
				// and an empty adapter.
				showView();
			} else {
				showView();
			}
			// The progress bar is hidden in every branch.
			pr.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Must run on the UI thread. It builds a new adapter over the list that parsing just created,
	 * so the adapter never shares a list with a later background parse. Example: 3 parsed friends
	 * give the title "3 colleagues with that name".
	 */
	public void showView() {		
		textTitle.setText(listObject.size() + " colleagues with that name"); 
		
		ListAdapterFriend adapterFriend = new ListAdapterFriend(CollagueFriendActivity.this, 
				 R.layout.listitem, listObject, imageLoader, options);		
		setListAdapter(adapterFriend);
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Plays the slide-back animation, closes this screen and then opens the timeline.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
		TimelineActivity.show(CollagueFriendActivity.this);		
	}
	
	/**
	 * The cast means callers must pass an Activity; any other Context throws ClassCastException
	 * after the activity has already been started.
	 */
	public static void show(final Context context) {
		Intent intent = new Intent(context, CollagueFriendActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Compares against the same action string registered in onCreate.
			if (intent.getAction().equals("com.package.ACTION_LOGOUT")) {
				finish();
			}
		}
	
	}

}
