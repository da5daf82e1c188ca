/*
 * Shows a sorted, searchable list of friends for one colleague entry. The entry's id (TID) and
 * request link (LINK) arrive as intent extras set by show(). Each load runs through OpenData:
 * onPreExecute parses and shows any cached JSON at once, and doInBackground posts user_id and tid
 * to LINK, falling back to the cache when no reply comes. onPostExecute then shows a
 * network-problem toast or rebuilds the list. parsing caches non-empty replies under a per-TID
 * preference key, and sortByName hands a sorted copy to the search filter. init must run before a
 * load, because it resets the lists and reads the credentials the request sends.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class CollagueFriendDetailActivity extends ListActivity {
	
		/**
		 * Cache key for the last reply; init appends TID to it, so each colleague entry has its
		 * own cache, e.g. TID "7" gives "collague_friend_data7".
		 */
		public String  KEY_DATA;
		/**
		 * Both flags are set on the background thread by fetchDataLatestNews and parsing, and read
		 * on the UI thread by onPostExecute to choose between a toast, a refreshed list or leaving
		 * the screen as it is.
		 */
		public boolean isNoContent, networkSlow;
		private ImageButton buttDirectory, buttMessage, buttFriend, buttMenu, buttProfile, buttShareAct,
		buttSharePic, buttColl;
		/**
		 * True while the slide-out menu is open; the menu button toggles it and every menu item
		 * sets it back to false after hiding areaMenu.
		 */
		protected boolean state;
		public SharedPreferences prefData;
		
		// Widget GUI
		private ArrayList<FriendObject> listObject;
		private LinearLayout areaMenu;
		
		private EditText etSearch;
		private TextWatcher searchWatcher;
		private ProgressBar pr;
				
		/**
		 * listObject2 is the sorted source for the search filter; listObjectShow holds the
		 * filter's matches and is cleared and refilled on each text change.
		 */
		protected ArrayList<FriendObject> listObject2;
		protected ArrayList<FriendObject> listObjectShow;
		private String uid;
		private String token;
		private String TID, LINK;
		private String session;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		
		/**
		 * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired,
		 * since Android reports a receiver left registered when the activity is destroyed.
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
		  EasyTracker.getInstance().activityStart(this); // Google Analytics
		  EasyTracker.getTracker().sendView("Android - Colleague List Friend Detail Menu");
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.collague_directory_layout);
			
			// Register broadcast receiver
	        logoutReceiver = new LogoutReceiver();
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("com.package.ACTION_LOGOUT");
	        // The action string must match the one LogoutReceiver checks, or the logout broadcast
	        // will not close this screen.
	        registerReceiver(logoutReceiver, intentFilter);
					
			buttMenu = (ImageButton) findViewById(R.id.menubutton);
			areaMenu = (LinearLayout) findViewById(R.id.areamenu);
			
			pr = (ProgressBar) findViewById(R.id.progressBar);
			etSearch = (EditText) findViewById(R.id.fieldsearch);
			// init must come before the listeners and before OpenData, because it sets LINK, TID,
			// KEY_DATA, prefData and the lists that a load reads.
			init();
			
			buttMenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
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
				

			ButtonMenu();
			topButton();
			
			// onResume follows onCreate on a first launch and starts its own OpenData, so two
			// loads run then.
			new OpenData().execute();
		}
		
		@Override
		protected void onResume() {
			// Each resume rereads the extras and credentials and replaces the lists with empty
			// ones before loading again, so a token stored elsewhere since the last visit is used
			// here.
			init();
			new OpenData().execute();

			super.onResume();
		}

		
		
		
		public void init() {
			
			// The casts hold because show() stores both values as Strings; without those extras
			// both fields are null.
			TID  = (String) getIntent().getSerializableExtra("TID");
			LINK = (String) getIntent().getSerializableExtra("LINK");
			
			KEY_DATA = "collague_friend_data"+TID;
			// MODE_PRIVATE gives preferences private to this activity, so only this screen reads and
			// writes the cached friend lists.
			prefData = getPreferences(MODE_PRIVATE);			
		    uid   = Credential.getCredentialData(CollagueFriendDetailActivity.this, "user_id_data");
			token = Credential.getCredentialData(CollagueFriendDetailActivity.this, "access_token");
			session = Credential.getCredentialData(CollagueFriendDetailActivity.this, "session_data");
			
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(CollagueFriendDetailActivity.this));
			// Shared by every adapter this screen builds: images are cached in memory and on disk,
			// drawn with a corner radius of 10, and decoded as RGB_565 at two bytes per pixel
			// instead of four.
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

			// Highlights the directory tab as the current one; this screen gives that button no
			// click listener.
			buttDirectory.setBackgroundResource(R.drawable.buttontop_directory_f);

			buttFriend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					CollagueFriendActivity.show(CollagueFriendDetailActivity.this);

				}
			});

			buttMessage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					CollagueActivity.show(CollagueFriendDetailActivity.this);

				}
			});

		}

		public void ButtonMenu() {

			buttShareAct = (ImageButton) findViewById(R.id.shareact);
			buttSharePic = (ImageButton) findViewById(R.id.sharepic);
			buttColl = (ImageButton) findViewById(R.id.collague);
			buttProfile = (ImageButton) findViewById(R.id.profile);

			// Each menu item closes the menu the same way the toggle does before opening its
			// screen, so coming back here finds the menu shut and state false.
			buttShareAct.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					areaMenu.setVisibility(View.GONE);
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					ShareActivity.show(CollagueFriendDetailActivity.this);
					state = false;
				}
			});

			buttSharePic.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					areaMenu.setVisibility(View.GONE);
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					SharePictureActivity.show(CollagueFriendDetailActivity.this);
					state = false;
				}
			});

			buttColl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					areaMenu.setVisibility(View.GONE);
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					CollagueActivity.show(CollagueFriendDetailActivity.this);
					state = false;
				}
			});

			buttProfile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					areaMenu.setVisibility(View.GONE);
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					ProfileTimelineActivity.show(CollagueFriendDetailActivity.this);
					state = false;
				}
			});

		}
	
		public void fetchDataLatestNews(String oldData) {
			// Reset first so that a failure from an earlier load does not produce a toast on this
			// one.
			networkSlow = false;
			try {
				
					InputStream is = postData(LINK);
					
					if (is == null) { // connection failure or no connection at all
						
						// Fall back to the last saved data; with none saved, report a network problem
						if (!prefData.contains(KEY_DATA)) networkSlow = true;
						else {
							String coba = prefData.getString(KEY_DATA, "");
							// An empty saved string is treated the same as no saved data.
							// Otherwise the saved text is parsed as if it had just arrived, e.g. a
							// cached "[{...}]" still fills the list while offline.
							if (coba.equals(""))
								networkSlow = true;
							else 
								parsing(new ByteArrayInputStream(coba.getBytes()));
						}
						
						
					} else {
						parsing(is);						
					}
					
					
			} catch (IllegalStateException e) {e.printStackTrace(); networkSlow = true;
			} catch (IOException e) {e.printStackTrace(); networkSlow = true;
			} catch (JSONException e) {	e.printStackTrace(); networkSlow = true;
			}

		}
		
		/**
		 * A null return from postInputStream2 is what fetchDataLatestNews reads as no connection.
		 */
		private InputStream postData(String url){
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("user_id",uid));
			nameValuePairs.add(new BasicNameValuePair("tid",TID));
			
			GetInputStream getIS = new GetInputStream(this);
			return getIS.postInputStream2(url, token, session, nameValuePairs);
		}
		
		private void parsing(InputStream is) throws JSONException, IOException {

			String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
			// An empty JSON array only sets isNoContent; the saved copy is left as it was, and
			// onPostExecute then skips showView. Any other reply clears the flag.
			isNoContent = false;
			// The exact text "[]" is the only reply treated as empty; whitespace around it would
			// send it to ParseFriend instead.
			if (insStr.equals("[]")) isNoContent = true;
			else {
				// Only non-empty replies are saved, so an empty reply never overwrites a list
				// cached earlier.
				saveInputStreamToPreference(insStr);
				ParseFriend parseFriend = new ParseFriend();
				// Replaces listObject with a new list; an adapter set by an earlier showView keeps
				// the old list until showView runs again.
				listObject = parseFriend.getArrayListObject(insStr);
				
				sortByName();
			}
			
			
		}
		
		//simpan input stream ke preference
		private void saveInputStreamToPreference(String insStr) {
			try {
				// Uses the same activity-private preferences as prefData, so the key written here
				// is the one OpenData and fetchDataLatestNews read back. If writing fails, the
				// list still shows and only the cache stays as it was.
				SharedPreferences prefData = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor prefDataEditor = prefData.edit();
				
				prefDataEditor.putString(KEY_DATA, insStr);	prefDataEditor.commit();
			}
			catch (Exception e) { }
		}
		
		
		public void showView() {
			// The full list shows listObject, which sortByName() has already sorted.
			ListAdapterFriend adapterFriend  = new ListAdapterFriend(CollagueFriendDetailActivity.this,R.layout.listitem ,listObject,imageLoader,options);
			setListAdapter(adapterFriend);

            etSearch.requestFocusFromTouch();
            
            // Filter the list by names starting with the typed text; showView runs on every load,
            // and its watcher takes the place of the one before.
            etSearch.removeTextChangedListener(searchWatcher);
            etSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
    			
    			private int textLength;

    			@Override
    			public void onTextChanged(CharSequence s, int start, int before, int count) {

    				// Matching is a case-insensitive prefix test on getFullname: typing "an" keeps
    				// "Anna" and "ANDI" but not "Dian". Names shorter than the text are skipped
    				// before subSequence, so it cannot go out of range. An empty field matches
    				// every name, because subSequence(0, 0) is "".
    				textLength = etSearch.getText().length();
    				listObjectShow.clear();

    				for (int i = 0; i < listObject2.size(); i++) {
    					if (textLength <= listObject2.get(i).getFullname().length()) {
    						if (etSearch.getText().toString()
    								.equalsIgnoreCase(
    										(String) listObject2.get(i)
    												.getFullname().subSequence(0, textLength))) {
    							listObjectShow.add(listObject2.get(i));
    						}

    					}
    				}

    				// Filtered results use the listone layout, while the full list in showView
    				// uses listitem.
    				setListAdapter(new ListAdapterFriend(CollagueFriendDetailActivity.this,
    						R.layout.listone, listObjectShow, imageLoader,
    						options));

    			}

    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count,
    					int after) {

    			}

    			@Override
    			public void afterTextChanged(Editable s) {

    			}
    		});

		}
					
		class OpenData extends AsyncTask<Void, Void, Void> {

			/**
			 * Holds the cached text that onPreExecute read, or "" when there is none.
			 */
			private String oldData = "";
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				pr.setVisibility(View.VISIBLE);
				
				// Load old data from SharedPreferences if it's available
				if (prefData.contains(KEY_DATA)) {
					oldData = prefData.getString(KEY_DATA, "");
					if (!oldData.equals("")) {
						try {
							// Parsing the cache also goes through saveInputStreamToPreference and
							// writes the same text back under KEY_DATA.
							parsing(new ByteArrayInputStream(oldData.getBytes()));
						} catch (IOException e) {e.printStackTrace();
						} catch (JSONException e) {e.printStackTrace();}
						
						// The cached list is shown before the request starts, so the screen has
						// content at once; onPostExecute later replaces it with the fresh reply.
						showView();
					}
				}
				
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Runs on a worker thread; anything that touches views stays in onPreExecute and
				// onPostExecute.
				fetchDataLatestNews(oldData); return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// A network problem takes priority over new content. After a "[]" reply, the list
				// from onPreExecute stays on screen.
				if (networkSlow) Toast.makeText(CollagueFriendDetailActivity.this, "You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();
				else if (!isNoContent) showView();
				pr.setVisibility(View.INVISIBLE);
			}
			
		}
		
		// Sort by name and copy into the list used for searching
		private void sortByName() {
	        Collections.sort(listObject, new Comparator<FriendObject>(){
	            @Override
	            public int compare(FriendObject lhs, FriendObject rhs) {
	                // compareToIgnoreCase ignores case, so "alice", "Bob" and "carl" keep that
	                // order even though an uppercase 'B' would otherwise come before lowercase
	                // letters.
	                return lhs.getFullname().compareToIgnoreCase(rhs.getFullname());
	            }
	        });
	        
	        // listObject2 is the source the search filter reads; a new copy is built apart and then
	        // handed over, so a repeated parse never adds each friend twice and the filter on the
	        // UI thread never reads a list that a background parse is clearing and refilling.
	        ArrayList<FriendObject> sorted = new ArrayList<FriendObject>();
	        for (int i = 0; i < listObject.size(); i++){
	        	sorted.add(listObject.get(i));
	        }
	        listObject2 = sorted;
		}
		
		
		 @Override
		    public void onBackPressed() {
		         super.onBackPressed();
		         // This slide pair is the reverse of the one show() sets, so leaving the screen
		         // mirrors how it opened.
		         overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		         finish();	         
		  }
		
		 /**
		  * context must be an Activity, because it is cast to one to set the opening animation;
		  * any other Context causes a ClassCastException after startActivity.
		  */
		 public static void show(Context context, String tid, String linkdetail) {
				Intent intent = new Intent(context,
						CollagueFriendDetailActivity.class);
				Bundle b = new Bundle();
				b.putString("TID", tid);
				b.putString("LINK", linkdetail);
				intent.putExtras(b);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);

			}
		 
		 public class LogoutReceiver extends BroadcastReceiver {
			  
		        @Override
		        public void onReceive(Context context, Intent intent) {
		            // Compares against the same action string that onCreate registered, then
		            // finishes the enclosing activity.
		            if(intent.getAction().equals("com.package.ACTION_LOGOUT")) {
		                CollagueFriendDetailActivity.this.finish();               
		            }
		        }
		 }
		
}
