/*
 * Shows the signed-in user's moment timeline as a paged, endless list under a profile header, with
 * a slide-down menu of shortcuts to other screens. Each load runs OpenData: on the UI thread it
 * first shows the first page cached in this activity's preferences, then in the background it
 * posts the user id and page number, and showView either rebuilds the list (page 1) or appends to
 * it. The fields page, mCount, mHaveMoreDataToLoad, networkSlow and isNoContent are shared between
 * the task's two threads and the UI callbacks. page must be set before a task starts, because
 * postData reads it. Resume and adapter refresh go back to page 1, and a logout broadcast closes
 * the screen.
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
import android.view.LayoutInflater;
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

public class TimelineActivity extends Activity {
	/**
	 * listMoment holds only the most recently parsed page; listMomentNew is the adapter's backing
	 * list and gathers pages as they are appended.
	 */
	ArrayList<MomentObject> listMoment, listMomentNew;
	private ImageView avatar, imageCover;
	private ListAdapterMomentTimeline momentList;	
	private LinearLayout areaMenu;
	private String urlimagecover, imageAva, userName, token, session;
	private TextView name;
	private ImageButton buttMenu, buttShareAct, buttSharePic, buttColl, buttProfile;
	// ACTION LOGOUT
	private BroadcastReceiver logoutReceiver;

	// INSTANCE IMAGELOADER
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * options rounds corners by 300 for the avatar; options2 has no displayer and serves the cover
	 * image; options2 and options3 (radius 10) are both handed to the list adapter.
	 */
	private DisplayImageOptions options, options2, options3;
	private View header;
	private ProgressBar pr;
	/**
	 * True while the menu area is open; every path that hides the menu sets it back to false so
	 * the next tap of the menu button opens it again.
	 */
	protected boolean state;
	private String KEY_DATA,uid;
	public SharedPreferences prefData;
	private int width;
	private EndlessListView mListView;
	/**
	 * 1-based page number sent to the server; only load-more increases it, while resume and
	 * refresh set it back to 1.
	 */
	private int page = 1;
	private boolean mHaveMoreDataToLoad;
	/**
	 * Counts OpenData runs since the last reset; for example, after a reset to 0 the first load
	 * makes it 1 and each load-more adds one, so when showView runs with 100, paging stops and
	 * further scrolls only show a toast.
	 */
	private int mCount;
	/**
	 * Both flags are written by fetchDataLatestTimeline on the background thread and read in
	 * onPostExecute.
	 */
	private boolean isNoContent;
	public boolean networkSlow;
	
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance().activityStart(this);
	    EasyTracker.getTracker().sendView("Android - Timeline Moment Menu");
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver lives only as long as the
		// activity.
		unregisterReceiver(logoutReceiver);
		areaMenu.setVisibility(View.GONE);
		buttMenu.setBackgroundResource(R.drawable.bg_menu);
		state = false;
		super.onDestroy();
	}
		
	@Override
	protected void onStop() {
		// Collapsing the menu here means the user finds it closed on returning from another
		// screen.
		areaMenu.setVisibility(View.GONE);
		buttMenu.setBackgroundResource(R.drawable.bg_menu);
		state = false;
		super.onStop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeline_layout);
		logoutReceiver = new LogoutReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		// Registered before the first load so a logout sent at any point while the activity exists
		// finishes it.
		registerReceiver(logoutReceiver, intentFilter);
		init();
		buttonMenu();
		// LOADING TIMELINE BY ASYNC TASK
		new OpenData().execute();
	}
	public void init() {
		buttMenu = (ImageButton) findViewById(R.id.menubutton);
		areaMenu = (LinearLayout) findViewById(R.id.areamenu);
		mListView = (EndlessListView) findViewById(R.id.listview);
		pr = (ProgressBar) findViewById(R.id.progressBar);
		//LISTHEADER
		header = LayoutInflater.from(this).inflate(R.layout.listview_header, null);
		imageCover = (ImageView) header.findViewById(R.id.layout_header_image);
		avatar = (ImageView) header.findViewById(R.id.avatar);
		name = (TextView) header.findViewById(R.id.name);
		// The header is added here, before showView sets any adapter, so it sits above every page
		// of moments.
		mListView.addHeaderView(header);
		
		// ENDLESS LISTVIEW
		mCount = 0;
        // Starts true so the first scroll to the bottom may ask for page 2.
        mHaveMoreDataToLoad = true;
        // ######################## SHARED PREF SETUP START ############################
    	urlimagecover = Credential.getCredentialData(TimelineActivity.this, "background_image_data");
    	this.prefData = getPreferences(Context.MODE_PRIVATE);
		token = Credential.getCredentialData(this,"access_token");
		session = Credential.getCredentialData(this,"session_data");
		uid = Credential.getCredentialData(this,"user_id_data"); 
    	// Cache key for the raw page-1 reply, suffixed with the user id so each account keeps its
    	// own cached timeline.
    	this.KEY_DATA = "show_timeline"+uid;
    	imageAva = Credential.getCredentialData(TimelineActivity.this, "image_data");
    	userName = Credential.getCredentialData(TimelineActivity.this, "fullname_data");
    	listMoment = new ArrayList<MomentObject>();
    	listMomentNew = new ArrayList<MomentObject>();
    	// The shared loader is configured before any displayImage call below.
    	imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    	options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .displayer(new RoundedBitmapDisplayer(300))
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    	options2 = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    	options3 = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .displayer(new RoundedBitmapDisplayer(10))
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    	DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Screen width in pixels, later appended to the cover URL in onResume so the server can
		// size the image.
		width = displayMetrics.widthPixels;
		// ######################## SHARED PREF SETUP END ############################
		name.setText(userName);
		// The cover is first requested without a width parameter; onResume requests it again with
		// "&w=" and the width.
		imageLoader.displayImage(imageAva,avatar,options);
		imageLoader.displayImage(urlimagecover,imageCover,options2);
		buttMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping toggles between open and closed, changing both the menu area and the
				// button's background.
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
		
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileEditActivity.show(TimelineActivity.this);
				
			}
		});
	}
	
	public void showView() {
		//INITIAL LIST ADAPTER. LOADING TECHNIQUE FOR PAGING
        if(page==1){
        	// Page 1 starts over: the backing list is emptied, refilled from the parsed page, and
        	// a new adapter is attached, so a refresh drops earlier pages.
        	listMomentNew.clear();
            for (int i = 0; i < listMoment.size(); i++) {
            	listMomentNew.add(listMoment.get(i));
			}
            momentList = new ListAdapterMomentTimeline(TimelineActivity.this, R.layout.listadapter_moment_layout, listMomentNew,imageLoader, options2,options3);
            mListView.setAdapter(momentList);
        }else {
        	// Later pages are appended to the existing list; this needs momentList from an earlier
        	// page-1 call.
        	for (int i = 0; i < listMoment.size(); i++) {
            	listMomentNew.add(listMoment.get(i));
			}
            momentList.notifyDataSetChanged();
        }
        mListView.setOnLoadMoreListener(loadMoreListener);
        //ENDOF INITIAL LIST ADAPTER
        
        //INITIAL REFRESH DO FUNCTION
		momentList.setTaskListener(new ListAdapterMomentTimeline.TaskListener() {
			@Override
			public void doRefresh() {
				// Refresh uses the same reset as onResume: page 1, counter cleared, paging
				// enabled, then a new load.
				page = 1;
				mCount = 0;
		        mHaveMoreDataToLoad = true;
				new OpenData().execute();
			}
		});
		//END OF INITIAL REFRESH DO FUNCTION
		mHaveMoreDataToLoad = (mCount < 100) ? true : false;
	}

	public void buttonMenu(){
		buttShareAct = (ImageButton) findViewById(R.id.shareact);
		buttSharePic = (ImageButton) findViewById(R.id.sharepic);
		buttColl = (ImageButton) findViewById(R.id.collague);
		buttProfile = (ImageButton) findViewById(R.id.profile);
		
		buttShareAct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each shortcut closes the menu and resets the toggle before opening its screen,
				// so the menu is collapsed on return.
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ShareActivity.show(TimelineActivity.this);
				state = false;
			}
		});
		
		buttSharePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				SharePictureActivity.show(TimelineActivity.this);
				state = false;
			}
		});
		
		buttColl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				CollagueActivity.show(TimelineActivity.this);
				state = false;
			}
		});
		
		buttProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ProfileTimelineActivity.show(TimelineActivity.this);
				state = false;
			}
		});
	}
	
	/**
	 * Runs on the background thread; leaves listMoment, isNoContent and networkSlow set for
	 * onPostExecute to act on.
	 */
	public void fetchDataLatestTimeline(String oldData){
		networkSlow = false;
		try {
			        InputStream is = postData("https://timeline.example/rest/moments/view.json");
					// A null stream counts as no network reply; only page 1 can fall back to the
					// cached string, and later pages always report a network problem.
					if(is==null){
						if(!prefData.contains(KEY_DATA) || page > 1){
							networkSlow = true;
						}else{
							// An empty cached string is treated like a missing cache.
							String coba = prefData.getString(KEY_DATA, "");
							if(!coba.equals(""))
							parsing(new ByteArrayInputStream(coba.getBytes()));
							else networkSlow = true;
						}
					}else{
						parsing(is);
					}					
		} catch (IllegalStateException e) {
			// This case leaves networkSlow false, so onPostExecute treats the run as a success and
			// uses whatever listMoment and isNoContent already hold.
			e.printStackTrace();
		} catch (IOException e) {
			networkSlow = true;
			e.printStackTrace();
		} catch (JSONException e) {
			networkSlow = true;
			e.printStackTrace();
		}		
	}
	
	/**
	 * Sends user_id and the current page, with the stored token and session, to the timeline
	 * endpoint; a null result is handled by the caller.
	 */
	private InputStream postData(String url) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("user_id", uid));
		nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		GetInputStream getIS = new GetInputStream(TimelineActivity.this);
		return getIS.postInputStream2(url, token,session, nameValuePairs);
	}
	
	/**
	 * Reads the whole stream into a string; the exact reply "[]" marks an empty page and leaves
	 * listMoment unchanged.
	 */
	private void parsing(InputStream is) throws JSONException, IOException{
		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
		if(insStr.equals("[]")){
	    	isNoContent = true;
		}else{
			isNoContent = false;
			if (page==1){
				// Only page 1 is cached, so the offline fallback can show the first page only;
				// parsing the cached copy in onPreExecute saves that same string again.
				saveInputStreamToPreference(insStr);
			}
			ParseMoment parseMoment = new ParseMoment();
			listMoment = parseMoment.getArrayList(insStr); 
		}
	}
	
	/**
	 * Any failure while saving is ignored, so a failed write leaves the previous cache in place;
	 * commit writes synchronously on the calling thread.
	 */
	private void saveInputStreamToPreference(String insStr) {
		try{
		SharedPreferences prefData = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor prefDataEditor = prefData.edit();
		prefDataEditor.putString(KEY_DATA, insStr);
		prefDataEditor.commit();
		}catch(Exception e){}
	}
	
	//SETUP ENDLESSLISTVIEW
	private EndlessListView.OnLoadMoreListener loadMoreListener = new EndlessListView.OnLoadMoreListener() {
        // Advances page before starting the task, since postData reads it; the return value tells
        // the list whether loading continues.
        public boolean onLoadMore(){
            if(mHaveMoreDataToLoad == true){
            	page++;
                new OpenData().execute();
            }
            else Toast.makeText(TimelineActivity.this, "No more data to load", Toast.LENGTH_SHORT).show();
            return mHaveMoreDataToLoad;
        }
    };
	@Override
	public void onBackPressed() {
		// finish closes the activity before the default back handling runs.
		finish();
		super.onBackPressed();
	}
	@Override
	protected void onResume() {
       super.onResume();
       // Each return to the screen reloads from page 1 and reads the profile data again, so
       // changes made in other screens appear.
       page = 1;
           mCount = 0;
           mHaveMoreDataToLoad = true;
       new OpenData() .execute();
       imageAva = Credential.getCredentialData(TimelineActivity.this, "image_data");
   	userName = Credential.getCredentialData(TimelineActivity.this, "fullname_data");
   	urlimagecover = Credential.getCredentialData(TimelineActivity.this, "background_image_data");
   	name.setText(userName);
   	imageLoader.displayImage(imageAva,avatar,options);
   	// The width is appended with "&", which assumes the stored cover URL already has a query
   	// string.
   	imageLoader.displayImage(urlimagecover+"&w="+width,imageCover,options2);
    }
	
	/**
	 * context must be an Activity, because it is cast to one to set the slide transition.
	 */
	public static void show(Context context) {
		Intent intent = new Intent(context, TimelineActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}
	//logout receiver
	public class LogoutReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.package.ACTION_LOGOUT")){
				TimelineActivity.this.finish();
			}
		}
	}
	//ASYNCTASK
	class OpenData extends AsyncTask<Void, Void, Void> {
    	/**
    	 * Cached page-1 text read in onPreExecute, empty if nothing is cached.
    	 */
    	private String oldData="";
    	// BEFORE START TASK
    	@Override
		protected void onPreExecute() {
    			super.onPreExecute();
    			// Every run, including load-more, raises the counter that showView checks against
    			// 100.
    			mCount++;
    			pr.setVisibility(View.VISIBLE);
    			// The cache is parsed on the UI thread so page 1 appears at once, before the
    			// network reply arrives.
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
    	    			// For later pages the cached parse does not reach the screen; the
    	    			// background fetch then replaces listMoment with the requested page.
    	    			if (page == 1) showView();
    					}
    				}
		}
    	// DOININBACKGROUND
		@Override
		protected Void doInBackground(Void... arg0) {
 			fetchDataLatestTimeline(oldData);
			return null;
		}
		// AFTER DOININBACKGROUND
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A network problem only shows a toast; the cached page already on screen stays.
			if(networkSlow){
				Toast.makeText(TimelineActivity.this, "You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();
			}else{
				if(!isNoContent){
			    	showView();
			    }
			    }
			    pr.setVisibility(View.INVISIBLE);
			    // Called in every outcome so the endless list can ask for more data again.
			    mListView.loadMoreCompleat();
			
		}	
	}
	
}
