/*
 * Shows one friend's profile and lets the user unfriend, open a message screen, or jump elsewhere
 * through a toggled menu. The friend id from the intent extra and the uid, token and session
 * credentials read in onCreate are shared by both requests. FriendData and UnFriend each run a
 * fetch on a worker thread that sets networkSlow and fills listFriend/listCore or listRespond.
 * Their onPostExecute then reads those fields on the UI thread to render the profile or report the
 * result. A logout broadcast receiver is registered in onCreate, closes the screen when triggered,
 * and is unregistered in onDestroy.
 */
package com.calnevel.hipminet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnevel.hipminet.object.BusinessObject;
import com.calnevel.hipminet.object.FriendObject;
import com.calnevel.hipminet.object.UserObject;
import com.calnevel.hipminet.parse.ParseFriend;
import com.calnevel.hipminet.parse.ParseUser;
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

public class FriendDetailActivity extends Activity {
	private BroadcastReceiver logoutReceiver;
	private ArrayList<FriendObject> listFriend;
	private ArrayList<String>listCoreName;
	private ArrayList<UserObject> listRespond;
	private TextView nameFriend, nameFriend2, posFriend, phone,
			email, company, website, coreBuss;
	private ImageView avatarUser,coverImage;
	/**
	 * True while the dropdown menu is open. Every menu action hides the area and resets it to
	 * false so the next toggle opens it again.
	 */
	protected boolean state;
	private ArrayList<BusinessObject> listCore;
	private String uid, ID, token, session;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options,options2;
	private ParseFriend parse;
	/**
	 * Both tasks write networkSlow, so it holds the outcome of whichever fetch ran last.
	 */
	public boolean isNoContent, networkSlow;
	private ImageButton removeButt,buttMenu,buttShareAct,buttSharePic,
	buttColl,buttProfile,messageButt;
	private LinearLayout areaMenu;
	private int width;

	private ProgressBar pr;
	
	@Override
	public void onStart() {
	  super.onStart();
	  EasyTracker.getInstance().activityStart(this);
	  EasyTracker.getTracker().sendView("Android - Profile Friend Detail Menu");
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate, so each created instance releases its
		// own receiver.
		unregisterReceiver(logoutReceiver);	//Log out Message
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_friend_layout);
		// Log out Message
		logoutReceiver = new LogoutReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		// Any component broadcasting the logout action closes this screen through LogoutReceiver.
		registerReceiver(logoutReceiver, intentFilter);
		coverImage = (ImageView)findViewById(R.id.coverimage);
		avatarUser = (ImageView) findViewById(R.id.avatar);
		pr = (ProgressBar) this.findViewById(R.id.progressBar);
		messageButt = (ImageButton)findViewById(R.id.message);
		removeButt = (ImageButton)findViewById(R.id.remove);
		// The friend id comes from the IDFRIEND extra that show() puts in the intent.
		ID = (String) getIntent().getSerializableExtra("IDFRIEND");		//Id Friend/User
		// The token, session and user id are read once here and reused by both the visit and
		// unfriend requests.
		token = Credential.getCredentialData(this, "access_token");
		session = Credential.getCredentialData(this, "session_data");
		uid = Credential.getCredentialData(this, "user_id_data");
		nameFriend = (TextView) findViewById(R.id.name);
		nameFriend2 = (TextView) findViewById(R.id.namefriend);
		posFriend = (TextView) findViewById(R.id.position);
		phone = (TextView) findViewById(R.id.phone);
		email = (TextView) findViewById(R.id.email);
		coreBuss = (TextView) findViewById(R.id.listcore);
		company = (TextView) findViewById(R.id.company);
		website = (TextView) findViewById(R.id.web);
		buttMenu = (ImageButton) findViewById(R.id.menubutton);
		areaMenu = (LinearLayout) findViewById(R.id.areamenu);
		// The lists start empty so that FriendData's isEmpty check and showView2 have a list to
		// test even when no reply was parsed.
		listCore = new ArrayList<BusinessObject>();
		listFriend = new ArrayList<FriendObject>();
		listRespond = new ArrayList<UserObject>();

		// Initialize ImageLoader
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// options rounds the avatar corners with radius 300 px; options2 leaves the cover
		// unrounded. Both cache in memory and on disc and decode as RGB_565, which uses 2 bytes
		// per pixel instead of 4 and has no alpha.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(300))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		options2 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen width in pixels, added to the cover image request in showView so the image is
        // requested at that width.
        width = dm.widthPixels;
        
        
		//Remove Button
		removeButt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each click starts a new UnFriend task, since a task instance can run only once.
				new UnFriend().execute();
			}
			
		});
		
		//Message Button
		messageButt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CollagueListMessageActivity.show(FriendDetailActivity.this, ID);
			}
			
		});
		
		buttonMenu();
		
		//Button Menu Button
		buttMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the menu: when closed it shows the area with the highlighted background;
				// when open it hides the area and restores bg_menu.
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
		
		new FriendData().execute();
	}
    
	//Method for Menu Button
    public void buttonMenu() {
		// Each menu item hides the menu, restores the toggle background, opens its screen and
		// clears state, so the toggle starts closed on return.
		buttShareAct = (ImageButton) findViewById(R.id.shareact);
		buttSharePic = (ImageButton) findViewById(R.id.sharepic);
		buttColl = (ImageButton) findViewById(R.id.collague);
		buttProfile = (ImageButton) findViewById(R.id.profile);

		buttShareAct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ShareActivity.show(FriendDetailActivity.this);
				state = false;
			}
		});

		buttSharePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				SharePictureActivity.show(FriendDetailActivity.this);
				state = false;

			}
		});

		buttColl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				CollagueActivity.show(FriendDetailActivity.this);
				state = false;
			}
		});

		buttProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ProfileTimelineActivity.show(FriendDetailActivity.this);
				state = false;
			}
		});

	}
    
	//Fetching Data from API
	public void fetchDel() {
		// The worker-thread half of FriendData. A null stream, a read error or a parse error sets
		// networkSlow; an IllegalStateException leaves networkSlow as it was.
		try {
			InputStream is = postData("https://cms.backend.example/rest/friend/visit.json");
			if(is==null){
				networkSlow=true;
			}else{
				networkSlow=false;
				parsingFriend(is);
			}
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			networkSlow=true;
			e.printStackTrace();
		} catch (JSONException e) {
			networkSlow=true;
			e.printStackTrace();
		}
	}

	//Showing Data to Screen
	public void showView() {
		// All fields come from the first parsed friend. FriendData calls this only after checking
		// that listFriend is not empty.
		nameFriend.setText(listFriend.get(0).getFullname());
		nameFriend2.setText(listFriend.get(0).getFullname());
		posFriend.setText(listFriend.get(0).getPosition());
		phone.setText(listFriend.get(0).getPhone());
		email.setText(listFriend.get(0).getEmail());
		company.setText(listFriend.get(0).getNamausaha());
		website.setText(listFriend.get(0).getWebsite());
		imageLoader.displayImage(listFriend.get(0).getImages(), avatarUser,
				options);
		// The width is added as "&w=" plus the pixel count, so on a 1080-pixel screen the cover
		// URL is followed by &w=1080.
		imageLoader.displayImage(listFriend.get(0).getCover_image()+"&w="+width, coverImage,
				options2);

		listCoreName = new ArrayList<String>();
		// Business names are joined one per line; an empty listCore leaves the text view empty.
		for (int j=0; j < listCore.size(); j++) {
			listCoreName.add(listCore.get(j).getNameBuss());
		}
		coreBuss.setText(TextUtils.join("\n", listCoreName));
	}

	public class FriendData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pr.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			fetchDel();
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (networkSlow) {
				Toast.makeText(
						FriendDetailActivity.this,
						"You have network problem. Check Your network setting",
						Toast.LENGTH_SHORT).show();
			}else if (!listFriend.isEmpty()) {
				showView();
			}
			pr.setVisibility(View.GONE);
		}

	}
	
	private InputStream postData(String url) {
		// user_id is the signed-in user and friend_user_id the profile being viewed. The request
		// is sent with the stored token and session.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("user_id", uid));
		nameValuePairs.add(new BasicNameValuePair("friend_user_id", ID));

		GetInputStream getIS = new GetInputStream(this);
		return getIS.postInputStream2(url, token, session, nameValuePairs);
	}
	
	private void parsingFriend(InputStream is) throws JSONException, IOException {
		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
		// Only a non-empty reply replaces listFriend, and listCore is taken from the first friend
		// in it.
		if (!insStr.equals("[]")) {
			parse = new ParseFriend();
			listFriend = parse.getArrayListObject(insStr);
			listCore= listFriend.get(0).getListCore();
		}
	}
	
	
	public class LogoutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only this action; the check repeats it before finishing.
			if (intent.getAction().equals("com.package.ACTION_LOGOUT")) {
				FriendDetailActivity.this.finish();
			}
		}
	}
	
	
	
	/**
	 * Same error handling as fetchDel, but the reply goes through parsing into isNoContent and
	 * listRespond.
	 */
	public void fetchUnFriend() {
		try {
			InputStream is = postUnfriend("https://cms.backend.example/rest/friend/unfriend.json");
			if(is==null)
			{
				networkSlow = true;
			}
			else
			{
				networkSlow = false;
				parsing(is);				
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

	private InputStream postUnfriend(String url) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("user_id", uid));
		nameValuePairs.add(new BasicNameValuePair("friend_user_id", ID));
	

		GetInputStream getIS = new GetInputStream(this);
		return getIS.postInputStream2(url, token, session, nameValuePairs);
	}

	private void parsing(InputStream is) throws JSONException, IOException {
		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
		// A "[]" reply sets isNoContent, so UnFriend shows nothing and listRespond keeps its
		// previous contents.
		if (insStr.equals("[]")) {
			isNoContent = true;
		} else {
			isNoContent = false;
			ParseUser parseUser = new ParseUser();
			listRespond = parseUser.getArrayListRespondObject(insStr);
		}
	}
	
	
	class UnFriend extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pr.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			fetchUnFriend();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (networkSlow) {
				Toast.makeText(
	                    FriendDetailActivity.this,
	                    "You have network problem. Check Your network setting",
	                    Toast.LENGTH_LONG).show();
			}else{
				if (!isNoContent) {
					showView2();				 
			 }
			}
			 
			 pr.setVisibility(View.GONE);
		}

	}
	
	public void showView2(){
		 if(!listRespond.isEmpty()){
			 // Status "1" closes this screen with the back slide. The server's message is shown as
			 // a toast whether or not the status is "1".
			 if (listRespond.get(0).getStatus().equals("1")) {
		     	        finish();
		     	 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			 }
		     Toast.makeText(FriendDetailActivity.this, listRespond.get(0).getMessage(), Toast.LENGTH_SHORT).show();
		 
		 }
	}
	
	@Override
	public void onBackPressed() {
		 super.onBackPressed();
		 // The slide animation is set before finish, and only after super.onBackPressed has
		 // handled the press.
		 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		 finish(); // close this activity and return to preview activity (if there is any)

	}
	
	public static void show(Context context, String id)
    {
        Intent intent = new Intent(context, FriendDetailActivity.class);
        
        Bundle b = new Bundle();
        // Stored under IDFRIEND, the key onCreate reads. The cast below requires an Activity
        // context.
        b.putString("IDFRIEND", id);
		intent.putExtras(b);
        
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
