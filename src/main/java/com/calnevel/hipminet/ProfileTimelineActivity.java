/*
 * Shows the signed-in user's own moment timeline: name, avatar and cover image from stored
 * credentials above an endless list of moments fetched a page at a time from the API. onCreate
 * runs init to bind views and build image options, wires the slide-out menu and top tabs, then
 * starts an OpenData task. onResume and the adapter's refresh callback restart from page 1, and
 * reaching the end of the list asks loadMoreListener for the next page. OpenData first shows the
 * cached first page from preferences, then fetchDataLatestNews posts the request and parsing fills
 * listMoment, which showView copies into the adapter's list. The fields page, mCount,
 * mHaveMoreDataToLoad, networkSlow and isNoContent carry state between these steps.
 */
package com.calnevel.hipminet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnevel.hipminet.adapter.ListAdapterMomentTimeline;
import com.calnevel.hipminet.object.MomentObject;
import com.calnevel.hipminet.parse.ParseMoment;
import com.calnevel.hipminet.util.Credential;
import com.calnevel.hipminet.util.EndlessListView;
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

public class ProfileTimelineActivity extends Activity{
	
	/**
	 * Read from Credential in init; uid forms the cache key and is sent as user_id, while token
	 * and session go with every post.
	 */
	private String uid, token, session;
	private ImageView avatar;
	private ImageButton buttMenu;
	private LinearLayout areaMenu;
	private TextView name;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private EndlessListView mListView;
	private BroadcastReceiver logoutReceiver;
	private ImageView imageCover;
	private String userName, imageAva, imagecover,urlimagecover;
	/**
	 * options rounds the avatar; options2 is used for the cover and is passed to the list adapter
	 * with options3, which also caches in memory and rounds corners less.
	 */
	private DisplayImageOptions options, options2, options3;

	//Initialize For Endless List View/////////
	private int page = 1,mCount;
	private boolean mHaveMoreDataToLoad;
	public String KEY_DATA;
	public SharedPreferences prefData;
	private int width; 
	private ListAdapterMomentTimeline momentList;
	/**
	 * listMoment holds only the rows of the latest parse; listMomentNew accumulates all pages and
	 * backs the adapter, so it is changed in place rather than replaced.
	 */
	ArrayList<MomentObject> listMoment,listMomentNew;
	public ProgressBar pr;
	
	/**
	 * True while the slide-out menu is open; every menu button resets it so the next tap on
	 * buttMenu opens the menu again.
	 */
	protected boolean state;
	/**
	 * Set by fetchDataLatestNews and parsing on the background thread, then read in onPostExecute
	 * to choose between the warning toast, showView or nothing.
	 */
	public boolean networkSlow, isNoContent;
	
	private ImageButton buttShareAct, buttSharePic, buttColl, buttProfile;
	private ImageButton buttTimeline, buttFriend, buttNotif;
	
	private EndlessListView.OnLoadMoreListener loadMoreListener = new EndlessListView.OnLoadMoreListener() {

        @Override
        public boolean onLoadMore() {
          
        	// The page is advanced before the task starts because postData sends the current page
        	// value.
        	if(mHaveMoreDataToLoad){

                page++;
                Log.e("count","count" +  page);  
                new OpenData().execute();
            }
            else
            {
                Toast.makeText(ProfileTimelineActivity.this, "No more data to load", Toast.LENGTH_SHORT).show();
            }

            return mHaveMoreDataToLoad;
		
        }
    };
	
   
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate so the receiver is released with the activity.
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}
	@Override
	public void onStart() {
		super.onStart();
	      EasyTracker.getInstance().activityStart(this);
	      EasyTracker.getTracker().sendView("Android - Profile My Timeline Moment Menu");
	}
	 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);
        
        pr = (ProgressBar)findViewById(R.id.progressBar);
        logoutReceiver = new LogoutReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");
        registerReceiver(logoutReceiver, intentFilter);
       
        // init must run first: it assigns buttMenu, areaMenu, name and the image options used just
        // below.
        init();
        
        buttMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!state){
					buttMenu.setBackgroundResource(R.drawable.button_menu_uf2);
					areaMenu.setVisibility(View.VISIBLE);
					state = true;
				}else{
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					areaMenu.setVisibility(View.GONE);
					state = false;
				}
				
			}
		});
        ButtonMenu();
        topButton();
        name.setText(userName);
        imageLoader.displayImage(imageAva, avatar, options);
        // The screen width in pixels is appended as a w parameter, so on a 1080-pixel-wide display
        // the URL ends with &w=1080.
        imageLoader.displayImage(imagecover+"&w="+width,imageCover,options2);
        
        new OpenData().execute();
	}

	public void ButtonMenu(){

		buttShareAct = (ImageButton)findViewById(R.id.shareact);
		buttSharePic = (ImageButton)findViewById(R.id.sharepic);
		buttColl = (ImageButton)findViewById(R.id.collague);
		buttProfile = (ImageButton)findViewById(R.id.profile);
		
		buttShareAct.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ShareActivity.show(ProfileTimelineActivity.this);
				state = false;
			}
		});
		
		buttSharePic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				SharePictureActivity.show(ProfileTimelineActivity.this);
				state = false;
			}
		});
		
		buttColl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				CollagueActivity.show(ProfileTimelineActivity.this);
				state = false;
			}
		});
		
		buttProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				state = false;
			}
		});
		
		avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProfileEditActivity.show(ProfileTimelineActivity.this);	
			}
		});
	}
	
	public void init(){
		
		uid = Credential.getCredentialData(this, "user_id_data");
		token = Credential.getCredentialData(this, "access_token");
		session = Credential.getCredentialData(this, "session_data");
		
		avatar = (ImageView)findViewById(R.id.avatar);
		buttMenu = (ImageButton)findViewById(R.id.menubutton);
		areaMenu = (LinearLayout)findViewById(R.id.areamenu);
		name = (TextView)findViewById(R.id.name);
		mListView = (EndlessListView)findViewById(R.id.listview);
		imageCover = (ImageView)findViewById(R.id.coverimage);
		// Appending uid gives each user a separate cache entry, so another account never reads
		// this user's stored first page.
		KEY_DATA = "timeline_mymoment_data"+uid;
		prefData = getPreferences(Context.MODE_PRIVATE);
		
		// Must precede every displayImage call; in onCreate they all follow init.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		mCount = 0;
        mHaveMoreDataToLoad = true;
                
        listMoment = new ArrayList<MomentObject>();
        listMomentNew = new ArrayList<MomentObject>();
        
        options = new DisplayImageOptions.Builder()
        .cacheOnDisc(true)
        .displayer(new RoundedBitmapDisplayer(300))
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        
		options2 = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		//Options for Listview
		options3 = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(10))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		width=metrics.widthPixels;
		
		imageAva = Credential.getCredentialData(this, "image_data");
		userName = Credential.getCredentialData(this, "fullname_data");
		imagecover = Credential.getCredentialData(this, "background_image_data");
	}
	
	public void topButton() {
		

		buttTimeline = (ImageButton)findViewById(R.id.message);
		buttNotif = (ImageButton)findViewById(R.id.directory);
		buttFriend = (ImageButton)findViewById(R.id.friend);
		
		buttTimeline.setBackgroundResource(R.drawable.buttontop_mytimeline_f);
		
		buttNotif.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProfileNotifActivity.show(ProfileTimelineActivity.this);
				
			}
		});
		
		buttFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProfileMyfriendActivity.show(ProfileTimelineActivity.this);
				
			}
		});
	}
	
	public void showView(){
		
		 // Page 1 replaces the list: listMomentNew is cleared, refilled and given to a new
		 // adapter. Later pages append to the same list and only notify the existing adapter.
		 if(page == 1){
			 listMomentNew.clear();
	            for (int i = 0; i < listMoment.size(); i++) {
	                listMomentNew.add(listMoment.get(i));
	            }
	            momentList = new ListAdapterMomentTimeline(this, R.layout.listadapter_moment_layout, listMomentNew, imageLoader, options2, options3);
	            mListView.setAdapter(momentList);
	       
		 }else{
	            for (int i = 0; i < listMoment.size(); i++) {
	                listMomentNew.add(listMoment.get(i));
	            }
	            momentList.notifyDataSetChanged();
			}
		 
		mListView.setOnLoadMoreListener(loadMoreListener);
		 
		//TaskListener Handler in Adapter
		momentList.setTaskListener(new ListAdapterMomentTimeline.TaskListener() {

			@Override
			public void doRefresh() {
				// A refresh from the adapter restarts paging the same way onResume does: back to
				// page 1 with the counter cleared.
				page = 1;
                mCount = 0;
                mHaveMoreDataToLoad = true;
                new OpenData().execute();
				
			}
        	
        });
		
		// mCount was already incremented in onPreExecute, so the first load leaves it at 1 and
		// paging stays on; after the tenth OpenData since a reset it is 10 and further paging
		// stops.
		mHaveMoreDataToLoad = mCount < 10;
		
	}
	
	//Open and Get Data From API
		class OpenData extends AsyncTask<Void, Void, Void>{

			/**
			 * Cached JSON read in onPreExecute and passed to doInBackground; it stays empty when
			 * nothing is cached.
			 */
			private String oldData ="";
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mCount++;
				pr.setVisibility(View.VISIBLE);

				// On page 1 the stored first page is drawn at once, so rows appear before the
				// network answers; parsing it on page 1 also writes the same string back to the
				// cache.
				if(prefData.contains(KEY_DATA)){
					oldData = prefData.getString(KEY_DATA, "");
					if(!oldData.equals("")){
						try {
							parsing(new ByteArrayInputStream(oldData.getBytes()));
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						//show cached data while the first page loads
						if(page == 1){
							showView();
						}
					}
				}
			}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				fetchDataLatestNews(oldData);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				// The network warning is shown only when there was neither a readable response nor,
				// on the first page, a non-empty cache; otherwise nothing new is drawn on an empty "[]" page.
				if(networkSlow == true){
					Toast.makeText(ProfileTimelineActivity.this, "You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();
				}else{
					if(!isNoContent){
						showView();
					}
				}
				
				pr.setVisibility(View.INVISIBLE);
				// Called on every outcome so the list's loading state ends even after an error.
				mListView.loadMoreCompleat();
				
			}
			
		}
		
		public void fetchDataLatestNews(String oldData){
			 
				networkSlow = false;
				try
				{					
					// postData runs the blocking POST here, off the UI thread.
					InputStream is = postData("https://api.example/rest/moments/my_timeline.json");
					// A null stream means the request failed; on the first page the cached rows are
					// parsed instead so the view still has rows to show, while a later page has none.
					if(is == null){
						
						if(!prefData.contains(KEY_DATA) || page > 1){
							networkSlow = true;
							 
						 }else{
							 String coba = prefData.getString(KEY_DATA, "");
							 
							 if(!coba.equals("")){
								 parsing(new ByteArrayInputStream(coba.getBytes()));
							 }else{
								networkSlow = true;
							 }
						}
						
					}else{
						parsing(is);
					}
				} 
				catch (IllegalStateException e) {
					// Only logs, so networkSlow stays false and onPostExecute draws whatever
					// listMoment already holds.
					e.printStackTrace();
				} 
				catch (IOException e) {
					// Read and parse errors count as a network problem, so the user sees the
					// warning toast.
					networkSlow = true;
					e.printStackTrace();
				} 
				catch (JSONException e) {
					networkSlow = true;
					e.printStackTrace();
				}
				
		}
		
		private InputStream postData(String url) 
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			
		    nameValuePairs.add(new BasicNameValuePair("user_id",uid));
		    // page is 1 after any reset and grows by one in onLoadMore.
		    nameValuePairs.add(new BasicNameValuePair("page",String.valueOf(page)));
		   
		  
		    GetInputStream getIS = new GetInputStream(this);
		    return getIS.postInputStream2(url, token, session, nameValuePairs);
		}

		
		private void parsing(InputStream is) throws JSONException, IOException {
			
			String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
			
			// An exact "[]" body means no rows: listMoment keeps its previous content and
			// onPostExecute skips showView.
			if(insStr.equals("[]")){
				isNoContent = true;
			}else{
				isNoContent = false;
				
				// Only the first page is cached, so KEY_DATA always holds page 1 and a later page
				// never overwrites it.
				if(page == 1){
					saveInputStreamToPreference(insStr);
				}
				
				ParseMoment parseMoment = new ParseMoment();
				
				listMoment = parseMoment.getArrayList(insStr);
		
			}

		}
		
		private void saveInputStreamToPreference(String insStr){
			try{
				
				// getPreferences(MODE_PRIVATE) gives the same activity-private file as the
				// prefData field, so OpenData reads this value back; any failure is ignored and
				// the previous cache stays.
				SharedPreferences prefData = getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor prefDataEditor = prefData.edit();
				prefDataEditor.putString(KEY_DATA, insStr);
				prefDataEditor.commit();
			}catch(Exception e){}
		}
		
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			finish();
			// Reverses the slide used in show, so the screen leaves toward the bottom.
			overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
		}
		
		
		public class LogoutReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context c, Intent i) {
				// Only this action closes the screen, matching the filter registered in onCreate.
				if (i.getAction().equals("com.package.ACTION_LOGOUT")) {
					finish();
				}
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Each return to the foreground reloads from page 1 and rereads the avatar and cover
			// from Credential, so values stored while away appear here.
			page = 1;
            mCount = 0;
            mHaveMoreDataToLoad = true;
            new OpenData().execute();
			imageAva = Credential.getCredentialData(this, "image_data");
			urlimagecover = Credential.getCredentialData(this, "background_image_data");
			imageLoader.displayImage(imageAva, avatar, options);
	        imageLoader.displayImage(urlimagecover+"&w="+width,imageCover,options2);
		}
		
		/**
		 * The cast requires an Activity context for the opening transition.
		 */
		public static void show(Context context) {
			Intent intent = new Intent(context, ProfileTimelineActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
		}
}
