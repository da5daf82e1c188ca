/*
 * Shows the message thread between the signed-in user and one colleague, and sends new messages to
 * that colleague. OpenData first parses and shows the JSON cached in this activity's preferences,
 * then posts to the view endpoint on a background thread and redraws from the reply, or from the
 * cache when no stream comes back. SendMessage posts the typed body to the create endpoint, toasts
 * the server's reply and then starts OpenData again so the new message appears. The background
 * methods report through the shared networkSlow and isNoContent flags and the listObject and
 * listRespond fields, which onPostExecute reads on the UI thread. A logout broadcast finishes the
 * screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnevel.hipminet.adapter.ListMessageAdapter;
import com.calnevel.hipminet.object.MessageObject;
import com.calnevel.hipminet.object.UserObject;
import com.calnevel.hipminet.parse.ParseMessage;
import com.calnevel.hipminet.parse.ParseUser;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class CollagueListMessageActivity extends ListActivity {
	
	/**
	 * True while the slide menu is open; the menu button toggles it and every menu entry sets it
	 * back to false.
	 */
	protected boolean state;
	private ImageButton buttMenu;
	private LinearLayout areaMenu;
	private ImageButton buttShareAct;
	private ImageButton buttSharePic;
	private ImageButton buttColl;
	private ImageButton buttProfile;
	/**
	 * Colleague id taken from the "ID" extra that show() puts in the intent; it goes into every
	 * request and into the cache key.
	 */
	private String friendid;
	protected String userid;
	protected String body_message;
	
	private BroadcastReceiver logoutReceiver;
	
	/**
	 * Read from Credential in init and sent with every request.
	 */
	private String session,token,uid;
	
	public SharedPreferences prefData;
	/**
	 * Preference key "list_message_friend_data" plus the friend id, so each colleague's thread is
	 * cached under its own key.
	 */
	public String KEY_DATA;
	
	/**
	 * Written by the background fetch methods and read by onPostExecute; fetchDataLatestNews
	 * resets it to false before each load.
	 */
	public boolean networkSlow;
	public boolean isNoContent;
	
	private Button sendMessage;
	private EditText editMessage;
	private ProgressBar pr;
	
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance().activityStart(this);
	    EasyTracker.getTracker().sendView("Android - Colleague List Message Detail Menu");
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
		setContentView(R.layout.send_message_layout);

		// Any broadcast of the logout action closes this screen through LogoutReceiver.
		logoutReceiver = new LogoutReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(logoutReceiver, intentFilter);
	
		buttMenu = (ImageButton) findViewById(R.id.menubutton);
		areaMenu = (LinearLayout) findViewById(R.id.areamenu);
		
		sendMessage = (Button) findViewById(R.id.button_send);
		editMessage = (EditText) findViewById(R.id.edit_text_out);
		pr = (ProgressBar) findViewById(R.id.progressBar);
		
		init();
		
		buttMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click flips between the open-menu icon with the menu area shown and the
				// plain icon with the area gone.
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
		
		// OpenData reads prefData and KEY_DATA, so init must have run first; onResume runs after
		// onCreate and starts another load, so a fresh launch loads twice.
		new OpenData().execute();
		
		sendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is stored in a field before the box is cleared because postData2 reads
				// body_message on the background thread.
				body_message = editMessage.getText().toString();
				editMessage.setText("");
				new SendMessage().execute();
			}
		});
		
	}
	
	@Override
    protected void onResume() {
        // Re-running init empties the lists and rereads credentials and the friend id before the
        // reload.
        init();
        new OpenData().execute();
        super.onResume();
    }
	
	private ArrayList<MessageObject> listObject;
	ArrayList<UserObject> listRespond;
	ArrayList<String> listName;
	ArrayList<String> listUserid;
	
	// For Lazyloader --------------------
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	//-----------------------------------
	
	public void init(){
		token = Credential.getCredentialData(this, "access_token");
		session = Credential.getCredentialData(this, "session_data");
		uid = Credential.getCredentialData(this, "user_id_data");
		friendid = (String) getIntent().getSerializableExtra("ID");
		
		// Fresh empty lists; parsing later replaces listObject with the parsed thread.
		listObject = new ArrayList<MessageObject>();
		listName = new ArrayList<String>();
		listUserid = new ArrayList<String>();
		listRespond = new ArrayList<UserObject>();

		// For Lazyloader
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	    // Images are cached in memory and on disc, drawn with rounded corners of radius 300 and
	    // decoded as RGB_565, two bytes per pixel.
	    options = new DisplayImageOptions.Builder()
	    .cacheInMemory(true)
	    .cacheOnDisc(true)
	    .displayer(new RoundedBitmapDisplayer(300))
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();
		
		// For preference shared
		prefData = getPreferences(MODE_PRIVATE);
		KEY_DATA = "list_message_friend_data"+friendid;
		
		
	}
	
	/**
	 * Each menu entry closes the menu, restores the menu icon, opens its screen and resets state.
	 */
	public void ButtonMenu(){
		buttShareAct = (ImageButton) findViewById(R.id.shareact);
		buttSharePic = (ImageButton) findViewById(R.id.sharepic);
		buttColl = (ImageButton) findViewById(R.id.collague);
		buttProfile = (ImageButton) findViewById(R.id.profile);

		buttShareAct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ShareActivity.show(CollagueListMessageActivity.this);
				state = false;
			}
		});
		
		buttSharePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				SharePictureActivity.show(CollagueListMessageActivity.this);
				state = false;
			}
		});
		
		buttColl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				CollagueActivity.show(CollagueListMessageActivity.this);
				state = false;
			}
		});
		
		buttProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ProfileTimelineActivity.show(CollagueListMessageActivity.this);
				state = false;
			}
		});
	}
	
	/**
	 * Runs on the background thread. A null stream counts as a failed request: the cached JSON is
	 * used instead, and networkSlow becomes true only when there is no cache or it is empty. For
	 * example, a null stream with a cached "[{...}]" is parsed, networkSlow stays false and the
	 * cached thread is shown. Any parse or read exception also sets networkSlow.
	 */
	public void fetchDataLatestNews(String oldData){
		networkSlow = false;
		try {
			InputStream is = postData("https://cms.example/rest/message/view.json");
			
			if(is == null){
				if(!prefData.contains(KEY_DATA)){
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
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
			networkSlow = true;
		} catch (IOException e) {
			e.printStackTrace();
			networkSlow = true;
		} catch (JSONException e) {
			e.printStackTrace();
			networkSlow = true;
		}
	}
	
	/**
	 * Sends user_id and friend_user_id with the token and session through
	 * GetInputStream.postInputStream2.
	 */
	private InputStream postData(String url) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("user_id",uid));
		nameValuePairs.add(new BasicNameValuePair("friend_user_id",friendid));

		GetInputStream getIS = new GetInputStream(CollagueListMessageActivity.this);
		return getIS.postInputStream2(url, token, session, nameValuePairs);
	}
	
	/**
	 * Reads the whole stream into one string. Exactly "[]" marks an empty thread: isNoContent
	 * becomes true and both the cache and listObject keep their old values. Any other reply is
	 * cached before it is parsed, then replaces listObject.
	 */
	private void parsing(InputStream is) throws JSONException, IOException {
		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
		isNoContent = false;
		if (insStr.equals("[]")) {
			isNoContent = true;
		} else {
			
			// for preference shared
			saveInputStreamToPreference(insStr);
			
			ParseMessage parseMessage = new ParseMessage();
			// Reversed once per parse (the reply is newest first): showView may run twice on one list.
			ArrayList<MessageObject> list = parseMessage.getArrayListObject(insStr);
			Collections.reverse(list);
			listObject = list;
		}
	}
	
	/**
	 * Stores the raw reply under KEY_DATA; commit writes it synchronously and any exception is
	 * dropped.
	 */
	private void saveInputStreamToPreference(String insStr) {
		try{
			SharedPreferences prefData = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor prefDataEditor = prefData.edit();
			prefDataEditor.putString(KEY_DATA, insStr);
			prefDataEditor.commit();
		}catch(Exception ex){
		}	
	}
	
	/**
	 * Builds a new adapter over listObject each time; called only from onPreExecute and
	 * onPostExecute, which run on the UI thread.
	 */
	public void showView(){
		ListMessageAdapter listMessage = new ListMessageAdapter(this, R.layout.adapter_chat, listObject, imageLoader, options);
		setListAdapter(listMessage);
		listMessage.notifyDataSetChanged();
	}
	
	/**
	 * A null stream sets networkSlow; otherwise the reply is parsed into listRespond.
	 */
	public void fetchDataSend(){
			
			try {
				InputStream is = postData2("https://cms.example/rest/message/create.json");
				
				if(is == null){
					networkSlow = true;
				}else{
					networkSlow = false;
					parsingSend(is);
				}
				
			} catch (IllegalStateException e) {
				e.printStackTrace();
				networkSlow = true;
			} catch (IOException e) {
				e.printStackTrace();
				networkSlow = true;
			} catch (JSONException e) {
				e.printStackTrace();
				networkSlow = true;
			}
		}
		
		/**
		 * Same parameters as postData plus the message body captured at click time.
		 */
		private InputStream postData2(String url) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("user_id",uid));
			nameValuePairs.add(new BasicNameValuePair("friend_user_id",friendid));
			nameValuePairs.add(new BasicNameValuePair("body",body_message));
			
			GetInputStream getIS = new GetInputStream(CollagueListMessageActivity.this);
			return getIS.postInputStream2(url, token, session, nameValuePairs);
		}
		
		/**
		 * "[]" sets isNoContent and leaves listRespond as it was; any other reply replaces it with
		 * the parsed response objects.
		 */
		private void parsingSend(InputStream is) throws JSONException, IOException {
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
		 * Only the first response entry is used; an empty list shows nothing.
		 */
		public void showView2(){
			if(!listRespond.isEmpty()){

				if(listRespond.get(0).getStatus().equals("1")){
					
				}
				
				Toast.makeText(this, listRespond.get(0).getMessage() , Toast.LENGTH_SHORT).show();
			}
		}
		
		
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}

		/**
		 * The context is cast to Activity for the transition, so it must be an Activity.
		 */
		public static void show(Context context, String id) {
			Intent intent = new Intent(context, CollagueListMessageActivity.class);
			Bundle b = new Bundle();
			b.putString( "ID",id);
			intent.putExtras(b);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.slide_in_right, R.anim.slide_out_left);
		}
		
		
		public class LogoutReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.package.ACTION_LOGOUT")) {
					finish();
				}
			}
		}
		
		/**
		 * Background task that shows cached messages first, then loads the latest ones
		 * */
		class OpenData extends AsyncTask<Void, Void, Void> {

			/**
			 * Cached JSON read in onPreExecute and handed to fetchDataLatestNews.
			 */
			private String oldData = "";
			
			@Override
	        protected void onPreExecute() {
	            super.onPreExecute();

	            // Runs on the UI thread before the request starts, so the cached thread shows at
	            // once. showView still runs when the cached string fails to parse, drawing
	            // whatever listObject holds.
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
	            		showView();
	            	}
	            	
				}
	        }
			
			@Override
			protected Void doInBackground(Void... params) {
				
				fetchDataLatestNews(oldData);
				
				return null;
			}
			
			/**
			 * After completing background task
			 * **/
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// A failed load shows a toast; an empty thread ("[]") leaves the current list as
				// it is.
				if(networkSlow){
	                Toast.makeText(CollagueListMessageActivity.this, "You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();
	            }else{
	            	if(!isNoContent){
	            		showView();
	            	}
	            }
			}
			
		}
		
		/**
		 * Shows the progress bar while the message is posted and hides it in every outcome.
		 */
		class SendMessage extends AsyncTask<Void, Void, Void> {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pr.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				
				fetchDataSend();
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(networkSlow){
	                Toast.makeText(CollagueListMessageActivity.this, "You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();
	            }else{
	            	if(!isNoContent){
	            		showView2();
	            		// Reloads the thread so the sent message appears.
	            		new OpenData().execute();
	            	}
	            }
				pr.setVisibility(View.GONE);
			}
			
		}
	
}
