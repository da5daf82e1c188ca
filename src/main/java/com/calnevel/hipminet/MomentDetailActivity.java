/*
 * Shows one moment in detail and lets the signed-in user react to it, comment on it, delete it or
 * add a tagged person as a friend. show() packs the moment's data into Intent extras, onCreate
 * reads them back, and init binds them to two copies of the same views: one in the activity
 * layout, shown inside a ScrollView while there are no comments, and one in a list header placed
 * above the comments otherwise. Each network action runs as an AsyncTask whose doInBackground
 * calls a fetch method. That method posts form fields with the stored token and session, then
 * parses the reply into listRespond. Click handlers set statusid, commentSend or userid before
 * starting a task, and onPostExecute reads networkSlow and listRespond on the UI thread.
 */
package com.calnevel.hipminet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnevel.hipminet.adapter.ListAdapterComment;
import com.calnevel.hipminet.adapter.ListAdapterImageAppreciate;
import com.calnevel.hipminet.object.MomentDetailObject;
import com.calnevel.hipminet.object.UserObject;
import com.calnevel.hipminet.parse.ParseUser;
import com.calnevel.hipminet.util.Credential;
import com.calnevel.hipminet.util.GetInputStream;
import com.calnevel.hipminet.util.GetStringFromInputStream;
import com.calnevel.hipminet.util.TwoWayView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class MomentDetailActivity extends Activity{
    
	/**
	 * Shared loader instance; it is configured once in init before any displayImage call.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatar style with corner radius 10, also handed to the comment and appreciation adapters.
	 */
	private DisplayImageOptions options;
	/**
	 * Plain cached style, without rounding, for the main moment picture and cover images.
	 */
	private DisplayImageOptions options2;
	/**
	 * Radius 300 rounds the avatar in the friend dialog far more than the radius-10 style.
	 */
	private DisplayImageOptions options3;
	private Dialog dialogFriend;
	private Dialog dialogFriend2;
	private Dialog dialogDel;
	/**
	 * Each list is replaced by the matching Intent extra in onCreate; listComment and listImage
	 * also grow locally after a successful post.
	 */
	private ArrayList<MomentDetailObject> listComment;
	private ArrayList<MomentDetailObject> listImage;
	private ArrayList<MomentDetailObject> listFriend;
	private ArrayList<MomentDetailObject> listPlace;
	/**
	 * Display names of the tagged people in listFriend order. init builds it only when listFriend
	 * is not empty, and it backs the adapter in listFriend().
	 */
	private ArrayList<String> listFriendAll;
	private ListView listView;
	private EditText editComment;
	private Button buttSend;
	/**
	 * Reset by each parsing method before a reply is read, then read by onPostExecute. An empty
	 * list means the server answered "[]" or sent nothing usable.
	 */
	public ArrayList<UserObject> listRespond;

	/**
	 * Copied from the input box at click time, so the background post and showView2 use the same
	 * text even if the box changes later.
	 */
	protected String commentSend;
	private String idMoment;
	private String mainImage;
	private String avatarUser;
	private String idUser;
	private String statusApp;
	private String userName;
	private String statusUser;
	private String createdAt;
	private String token;
    private String session;
    /**
     * Written on the background thread by the fetch methods when no stream comes back, then read
     * on the UI thread in onPostExecute.
     */
    public  boolean networkSlow;
	private ProgressBar pr;
	/**
	 * Id of the signed-in user, compared with the moment's author and with tapped friend ids.
	 */
	private String uid;
	/**
	 * Id of the person last tapped in the friend list; postData and the message button in
	 * friendDialog read it.
	 */
	protected String userid;
	/**
	 * Avatar URL of the signed-in user; showView uses it to find and replace this user's entry
	 * among the appreciation avatars.
	 */
	private String targetAva;
	/**
	 * Reaction code "1" to "4" set by the reaction icons just before PostAppreciate starts;
	 * showView maps it back to an icon.
	 */
	protected String statusid;
	/**
	 * One flag shared by the sidemenu2 and sidemenu4 toggles, so a tap on either flips what the
	 * other sees next.
	 */
	private boolean state2 = false;
	/**
	 * Set by parsing(); true when the add-friend reply was exactly "[]".
	 */
	private boolean isNoContent;
	/**
	 * Header inflated in init and added to listView; fields named with a 2, 3 or 4 suffix are
	 * looked up inside it.
	 */
	private View detailLayout;
	private int screenWidth;
	private int screenHeight;
	
	protected View buttMenu;
	protected View areaMenu;
	private ImageButton buttShareAct;
	private ImageButton buttSharePic;
	private ImageButton buttColl;
	private ImageButton buttProfile;
	
	private TextView Name;
	private TextView Status;
	private TextView Created;
	private ImageView Avatar;
	private RelativeLayout areaImage;
	private RelativeLayout areaUser;
	private RelativeLayout areaAppreciation;
	private TextView Name2;
	private TextView Status2;
	private TextView Created2;
	private ImageView Avatar2;
	private RelativeLayout areaImage2;
	private RelativeLayout areaUser2;
	private RelativeLayout areaAppreciation2;
	
	private TwoWayView lvimage;
	private TwoWayView lvimage2;
	private LinearLayout slideemot;
	private LinearLayout slideemot2;
	private ImageView activity_love;
	private ImageView activity_love2;
	private ImageView activity_sad;
	private ImageView activity_sad2;
	private ImageView activity_shock;
	private ImageView activity_shock2;
	private ImageView activity_smile;
	private ImageView activity_smile2;
	private ImageView sidemenu2;
	private ImageView sidemenu;
	private LinearLayout slideemot3;
	private LinearLayout slideemot4;
	private ImageView activity_love3;
	private ImageView activity_love4;
	private ImageView activity_sad3;
	private ImageView activity_sad4;
	private ImageView activity_shock3;
	private ImageView activity_shock4;
	private ImageView activity_smile3;
	private ImageView activity_smile4;
	private ImageView sidemenu4;
	private ImageView sidemenu3;
	private ImageView trash2;
	private ImageView trash;
	private ImageView imageMoment;
	private ImageView imageMoment2;
	private ScrollView areAll;
	private BroadcastReceiver logoutReceiver;
    
	/**
	 * Reports this screen to the analytics tracker each time it becomes visible.
	 */
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        EasyTracker.getTracker().sendView("Android - Detail Moment Menu");

    }

    /**
     * Undoes the registration made in onCreate; the receiver would otherwise stay registered past
     * the activity's life.
     */
    @Override protected void onDestroy() {
        unregisterReceiver(logoutReceiver); 
	    super.onDestroy();
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.momentdetail_layout);
         
         // While this screen exists, a broadcast with the logout action closes it.
         logoutReceiver = new LogoutReceiver();
         IntentFilter intentFilter = new IntentFilter();
         intentFilter.addAction("com.package.ACTION_LOGOUT");
         
         registerReceiver( logoutReceiver,  intentFilter);
         
         listComment = new ArrayList<MomentDetailObject>();
	     listImage = new ArrayList<MomentDetailObject>();
	     listFriend = new ArrayList<MomentDetailObject>();
	     listPlace = new ArrayList<MomentDetailObject>();
      
	     // Keys must match those written in show(). Strings put with putString come back through
	     // getSerializableExtra because String is Serializable.
	     listComment = (ArrayList<MomentDetailObject>) getIntent().getSerializableExtra("COMMENT");
	     listImage = (ArrayList<MomentDetailObject>) getIntent().getSerializableExtra("LISTIMAGE");
	     listFriend = (ArrayList<MomentDetailObject>) getIntent().getSerializableExtra("FRIENDLIST");
	     listPlace = (ArrayList<MomentDetailObject>) getIntent().getSerializableExtra("PLACE");
	     userName = (String) getIntent().getSerializableExtra("NAME");
	     statusUser = (String) getIntent().getSerializableExtra("STATUS");
	     idMoment = (String) getIntent().getSerializableExtra("IDMOMENT");
	     mainImage = (String) getIntent().getSerializableExtra("MAIN");
	     avatarUser = (String) getIntent().getSerializableExtra("AVATAR");
	     createdAt = (String) getIntent().getSerializableExtra("CREATED");
	     idUser = (String) getIntent().getSerializableExtra("IDUSER");
	     statusApp = (String) getIntent().getSerializableExtra("STATUSAPP");
	     areAll = (ScrollView) findViewById(R.id.areaall); 
	     editComment = (EditText)findViewById(R.id.edit_text_out);
		 buttSend = (Button)findViewById(R.id.button_send);
		 // Screen size is used to make the dialogs full screen and is appended as a width
		 // parameter to image URLs.
		 DisplayMetrics displaymetrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
         screenWidth = displaymetrics.widthPixels;
         screenHeight = displaymetrics.heightPixels;
	     buttMenu = (ImageButton) findViewById(R.id.menubutton);
         areaMenu = (LinearLayout) findViewById(R.id.areamenu);
	     
	     // init reads every field filled above, so the extras and views must be loaded before it
	     // runs.
	     init();
	     buttonMenu();
	     // Tapping the menu button toggles the menu area and swaps its background between the open
	     // and closed drawables.
	     buttMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(areaMenu.getVisibility() != View.VISIBLE){
				buttMenu.setBackgroundResource(R.drawable.button_menu_uf2);
				areaMenu.setVisibility(View.VISIBLE);
				}else{
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					areaMenu.setVisibility(View.GONE);
				}
			}
		});
    }
	
	/**
	 * Each of the four menu buttons closes the menu, resets the menu button background, then opens
	 * another screen with this activity as the context.
	 */
	public void buttonMenu(){
		 buttShareAct = (ImageButton) findViewById(R.id.shareact);
		 buttSharePic = (ImageButton) findViewById(R.id.sharepic);
		 buttColl = (ImageButton) findViewById(R.id.collague);
		 buttProfile = (ImageButton) findViewById(R.id.profile);
		 
		 buttShareAct.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					areaMenu.setVisibility(View.GONE);
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					ShareActivity.show(MomentDetailActivity.this);
				}
			});
		 buttSharePic.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					areaMenu.setVisibility(View.GONE);
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					SharePictureActivity.show(MomentDetailActivity.this);
				}
			});
		 buttColl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					areaMenu.setVisibility(View.GONE);
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					CollagueActivity.show(MomentDetailActivity.this);
				}
			});
		 buttProfile.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					areaMenu.setVisibility(View.GONE);
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					ProfileTimelineActivity.show(MomentDetailActivity.this);
				}
			});
	}
	
	/**
	 * Full-screen dialog listing the tagged people, with the place shown as a header when one
	 * exists. It uses listFriendAll, which init fills only for a non-empty listFriend; the Status
	 * handlers call this only in that case.
	 */
	private void listFriend(){
		
		        dialogFriend = new Dialog (MomentDetailActivity.this, R.style.Theme_Transparent);
		        dialogFriend.setContentView(R.layout.dialog_listfriendplace_and_2button);
		        dialogFriend.getWindow().setLayout(screenWidth, screenHeight);
	  		        
		        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MomentDetailActivity.this, android.R.layout.simple_list_item_1, listFriendAll);
		        
		        final RelativeLayout areaAdapter = (RelativeLayout) dialogFriend.findViewById(R.id.area_dialog);
		        TextView place = (TextView) dialogFriend.findViewById(R.id.place);
		        TextView addr = (TextView) dialogFriend.findViewById(R.id.address);
		        RelativeLayout areaplace = (RelativeLayout) dialogFriend.findViewById(R.id.titletext);
		        
		        // Only the first place entry is ever shown; an empty list hides the header.
		        if(listPlace.size()==0){
		        	areaplace.setVisibility(View.GONE);
		        }else{
		        	areaplace.setVisibility(View.VISIBLE);
			        place.setText(listPlace.get(0).getName_place());
			        addr.setText(listPlace.get(0).getAddress());
			        
		        }
		        // listid, listFriendAll and listFriend share one order, so a tapped position
		        // indexes all three.
		        final ArrayList<String> listid = new ArrayList<String>();
		        for(int i=0;i<listFriend.size();i++){
		        	listid.add(listFriend.get(i).getUser_id());
		        }
		        ListView myList = (ListView) dialogFriend.findViewById(R.id.listView); 
		        myList.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
						userid = listid.get(position);
						String name = listFriend.get(position).getFullname();
						String ava = listFriend.get(position).getImages();
						String back = listFriend.get(position).getCover_images();
					    // Tapping yourself opens your own profile and closes this screen. A person
					    // whose is_friend is "0" gets the add-friend dialog; anyone else opens
					    // their detail screen.
					    if(userid.equals(uid)){
					    	ProfileTimelineActivity.show(MomentDetailActivity.this);
					    	finish();
					    }else{
					    	if(listFriend.get(position).getIs_friend().equals("0")){
					    		friendDialog(name,ava,back);
							    }else{
							    	FriendDetailActivity.show(MomentDetailActivity.this, userid);
							    }
					    	}
					    	// Runs in every branch, so the list dialog is closed before or behind
					    	// whatever opens next.
					    	dialogFriend.dismiss();
						}
					});
				// Multiple choice mode has no effect on the click handling above, which reacts to
				// each single tap.
				myList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				myList.setAdapter(adapter);
		
				
				Button textPositive = (Button) dialogFriend.findViewById(R.id.text_positive);
		        textPositive.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogFriend.dismiss();
						
					}
				});
		        
		        // This handler does nothing, unlike the matching area in del() and friendDialog,
		        // which dismisses the dialog.
		        areaAdapter.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
		        	// The place header opens the map with the first place's name, address and
		        	// coordinates, then closes the dialog.
		        	areaplace.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DetailMapActivity.show(MomentDetailActivity.this, listPlace.get(0).getName_place(), listPlace.get(0).getAddress(), listPlace.get(0).getLat(), listPlace.get(0).getLon());
						dialogFriend.dismiss();
					}
				});
		        dialogFriend.show();
		
	}
	
    
   
	
    /**
     * Loads credentials and loader settings, binds both copies of the moment views, sets
     * visibility and status text, and wires every reaction, comment and delete handler. Both
     * copies get the same state so whichever one is visible is current.
     */
    public void init(){
    	listView = (ListView) findViewById(R.id.listView);
        // Inflated with a null parent because the ListView becomes its parent through
        // addHeaderView.
        detailLayout = LayoutInflater.from(MomentDetailActivity.this).inflate(R.layout.listadapter_moment_detail_layout, null);
        token = Credential.getCredentialData(this, "access_token");
        session = Credential.getCredentialData(this, "session_data");
        uid = Credential.getCredentialData(this, "user_id_data");
        
        // Must run before any displayImage call on the shared loader.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	    options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(10))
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
        	.displayer(new RoundedBitmapDisplayer(300))
        	.bitmapConfig(Bitmap.Config.RGB_565)
        	.build();  
         
         
        targetAva = Credential.getCredentialData(MomentDetailActivity.this, "image_data");
        pr = (ProgressBar) findViewById(R.id.progressBar);
        Name = (TextView) findViewById(R.id.nameuser);
        Status = (TextView) findViewById(R.id.statususer);
        Avatar = (ImageView) findViewById(R.id.avatar);
        // Views of the same moment inside the list header, shown when there are comments
        Avatar2 = (ImageView) detailLayout.findViewById(R.id.avatar);
        Name2 = (TextView) detailLayout.findViewById(R.id.nameuser);;
        Status2 = (TextView) detailLayout.findViewById(R.id.statususer);
        Created = (TextView) findViewById(R.id.hour);
        Created2 = (TextView) detailLayout.findViewById(R.id.hour);
        areaImage2 = (RelativeLayout) detailLayout.findViewById(R.id.areaimage);
        areaUser2 = (RelativeLayout) detailLayout.findViewById(R.id.areauser);
        areaAppreciation2 = (RelativeLayout) detailLayout.findViewById(R.id.areaappreciation);
        lvimage2 = (TwoWayView) detailLayout.findViewById(R.id.lvItems);
        slideemot3 = (LinearLayout) detailLayout.findViewById(R.id.slidemenu);
        slideemot4 = (LinearLayout) detailLayout.findViewById(R.id.slidemenu2);
        sidemenu3 = (ImageView) detailLayout.findViewById(R.id.sidemenu) ;
        sidemenu4 = (ImageView) detailLayout.findViewById(R.id.sidemenu2) ;
        activity_love3 = (ImageView) detailLayout.findViewById(R.id.love);
        activity_love4 = (ImageView) detailLayout.findViewById(R.id.love2);
        activity_sad3 = (ImageView) detailLayout.findViewById(R.id.sad);
        activity_sad4 = (ImageView) detailLayout.findViewById(R.id.sad2);
        activity_shock3 = (ImageView) detailLayout.findViewById(R.id.shock);
        activity_shock4 = (ImageView) detailLayout.findViewById(R.id.shock2);
        activity_smile3 = (ImageView) detailLayout.findViewById(R.id.smile);
        activity_smile4 = (ImageView) detailLayout.findViewById(R.id.smile2);
        imageMoment2 = (ImageView) detailLayout.findViewById(R.id.imagemoment);
        trash2 = (ImageView) detailLayout.findViewById(R.id.trash);
        listView.addHeaderView(detailLayout);
        
        areaImage = (RelativeLayout) findViewById(R.id.areaimage);
        areaUser = (RelativeLayout) findViewById(R.id.areauser);
        areaAppreciation = (RelativeLayout) findViewById(R.id.areaappreciation);
        lvimage = (TwoWayView) findViewById(R.id.lvItems);
        slideemot = (LinearLayout) findViewById(R.id.slidemenu);
        slideemot2 = (LinearLayout) findViewById(R.id.slidemenu2);
        sidemenu = (ImageView) findViewById(R.id.sidemenu) ;
        sidemenu2 = (ImageView) findViewById(R.id.sidemenu2) ;
        activity_love = (ImageView) findViewById(R.id.love);
        activity_love2 = (ImageView) findViewById(R.id.love2);
        activity_sad = (ImageView) findViewById(R.id.sad);
        activity_sad2 = (ImageView) findViewById(R.id.sad2);
        activity_shock = (ImageView) findViewById(R.id.shock);
        activity_shock2 = (ImageView) findViewById(R.id.shock2);
        activity_smile = (ImageView) findViewById(R.id.smile);
        activity_smile2 = (ImageView) findViewById(R.id.smile2);
        imageMoment = (ImageView) findViewById(R.id.imagemoment);
        trash = (ImageView) findViewById(R.id.trash);
        
        // Delete icons appear only when the moment's author id equals the signed-in user's id.
        if(idUser.equals(uid)){
        	trash.setVisibility(View.VISIBLE);
        	trash2.setVisibility(View.VISIBLE);
        }else{
        	trash.setVisibility(View.GONE);
        	trash2.setVisibility(View.GONE);
        }
        
        // Maps the current reaction to an icon: "0" neutral, "1" love, "2" sad, "3" shock, "4"
        // smile. Any other value leaves the layout's default background; showView uses the same
        // mapping.
        if(statusApp.equals("0")){
			 sidemenu.setBackgroundResource(R.drawable.iconemot);
			 sidemenu2.setBackgroundResource(R.drawable.iconemot);
			 sidemenu3.setBackgroundResource(R.drawable.iconemot);
		     sidemenu4.setBackgroundResource(R.drawable.iconemot);
		 }else if(statusApp.equals("1")){
				 sidemenu.setBackgroundResource(R.drawable.activity_love);
				 sidemenu2.setBackgroundResource(R.drawable.activity_love);
				 sidemenu3.setBackgroundResource(R.drawable.activity_love);
			     sidemenu4.setBackgroundResource(R.drawable.activity_love);
		 }else if(statusApp.equals("2")){
			 sidemenu.setBackgroundResource(R.drawable.activity_sad);
			 sidemenu2.setBackgroundResource(R.drawable.activity_sad);
			 sidemenu3.setBackgroundResource(R.drawable.activity_sad);
			 sidemenu4.setBackgroundResource(R.drawable.activity_sad);
		 }else if(statusApp.equals("3")){
			 sidemenu.setBackgroundResource(R.drawable.activity_shock);
			 sidemenu2.setBackgroundResource(R.drawable.activity_shock);
			 sidemenu3.setBackgroundResource(R.drawable.activity_shock);
			 sidemenu4.setBackgroundResource(R.drawable.activity_shock);
		 }else if(statusApp.equals("4")){
			 sidemenu.setBackgroundResource(R.drawable.activity_smile);
			 sidemenu2.setBackgroundResource(R.drawable.activity_smile);
			 sidemenu3.setBackgroundResource(R.drawable.activity_smile);
			 sidemenu4.setBackgroundResource(R.drawable.activity_smile);
		 }
        
        // An empty main image URL hides the image area. The reaction button then appears at its
        // second position (sidemenu2/sidemenu4), because the first one sits in the hidden image
        // area.
        if(mainImage.equals("")){
    	   areaImage.setVisibility(View.GONE);
    	   sidemenu2.setVisibility(View.VISIBLE);
    	   areaImage2.setVisibility(View.GONE);
    	   sidemenu4.setVisibility(View.VISIBLE);
        }else{
    	   areaImage.setVisibility(View.VISIBLE);
    	   sidemenu2.setVisibility(View.GONE);
    	   areaImage2.setVisibility(View.VISIBLE);
    	   sidemenu4.setVisibility(View.GONE);
        }
      
     	// One adapter instance is set on both avatar strips, so a single notify refreshes both
     	// copies.
     	if(listImage.size()==0){
     		areaAppreciation.setVisibility(View.GONE);
     		areaAppreciation2.setVisibility(View.GONE);
        }else{
     			areaAppreciation.setVisibility(View.VISIBLE);
     			areaAppreciation2.setVisibility(View.VISIBLE);
			   	ListAdapterImageAppreciate aItems = new ListAdapterImageAppreciate(this, R.layout.adapter_imagemini, listImage, imageLoader, options, options2);
			   	lvimage.setAdapter(aItems);
			    lvimage2.setAdapter(aItems);
			   	aItems.notifyDataSetChanged();
        	}
     	
        
		    	// Builds the status line. For example, status "Lunch" with people A and B gives
		    	// "Lunch - with A, B" with the names in bold; a place P then adds " at P", also
		    	// bold.
		    	if(listFriend.size()!=0){
		    		listFriendAll = new ArrayList<String>();
		    		for(int i=0;i<listFriend.size();i++){
		    			listFriendAll.add(listFriend.get(i).getFullname());
		    		}
		    		String joined = TextUtils.join(", ", listFriendAll);
		    		SpannableString friend = new SpannableString(joined);
		    		friend.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, friend.length(), 0);
		    		String text = statusUser + " - with ";
		    		Status.setText(text);
		    		Status.append(friend);
		    		Status2.setText(text);
		    		Status2.append(friend);
		    	}else{
		    		Status.setText(statusUser);
		    		Status2.setText(statusUser);
		    	}
		    	// With no place nothing is appended, so the status stays as set above.
		    	if(listPlace.size()==0){
		    		
		    	}else{
		    		String place = listPlace.get(0).getName_place();
		    		SpannableString placeat = new SpannableString(place);
		    		placeat.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, placeat.length(), 0);
		    		Status.append(" at ");
		    		Status.append(placeat);
		    		Status2.append(" at ");
		    		Status2.append(placeat);
		    	}
		    // The status line is clickable only when there is someone or somewhere to show. Tagged
		    // people take precedence; the map opens only when the friend list is empty.
		    if(listFriend.size()!=0||listPlace.size()!=0){ 	
		    	Status.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listFriend.size()==0){
							DetailMapActivity.show(MomentDetailActivity.this, listPlace.get(0).getName_place(), listPlace.get(0).getAddress(), listPlace.get(0).getLat(), listPlace.get(0).getLon());
					   }else{
			    				listFriend();
			            }
					}
				});
		    	Status2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listFriend.size()==0){
							DetailMapActivity.show(MomentDetailActivity.this, listPlace.get(0).getName_place(), listPlace.get(0).getAddress(), listPlace.get(0).getLat(), listPlace.get(0).getLon());
					   }else{
			    				listFriend();
			            }
					}
				});
		    }
        
		    // sidemenu and sidemenu3 toggle their panels by reading the panel's own visibility, so
		    // each is independent.
		    sidemenu.setOnClickListener(new OnClickListener() {
	     		@Override
				public void onClick(View v) {
	 			if(slideemot.getVisibility() != View.VISIBLE){
	 				slideemot.setVisibility(View.VISIBLE);
				 }else{
						 slideemot.setVisibility(View.GONE);
					}
				}
			});
	        sidemenu3.setOnClickListener(new OnClickListener() {
		   		@Override
		   		public void onClick(View v) {
		   			if(slideemot3.getVisibility() != View.VISIBLE){
		   				slideemot3.setVisibility(View.VISIBLE);
		   			}else{
		   				slideemot3.setVisibility(View.GONE);
		   				}
		   			}
		   		});
	        // sidemenu4 and sidemenu2 use state2 instead. If one panel was opened, the first tap
	        // on the other sets state2 false and only hides its already hidden panel.
	        sidemenu4.setOnClickListener(new OnClickListener() {
		   		@Override
		   		public void onClick(View v) {
		   			if(state2==false){
		   				slideemot4.setVisibility(View.VISIBLE);
		   				state2 = true;
		   			}else{
		   				slideemot4.setVisibility(View.GONE);
		   				state2 = false;
		   				}
		   			}
		   		});
	 		sidemenu2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	 					if(state2==false){
	 						slideemot2.setVisibility(View.VISIBLE);
	 						state2 = true;
	 					}else{
	 						slideemot2.setVisibility(View.GONE);
	 						state2 = false;
	 					}
				}
			});
	 		
	 		// Every reaction icon sets statusid, hides the panel it sits in, and starts
	 		// PostAppreciate. Love sends "1". Icons on panels 2 and 4 also clear state2 so the
	 		// next tap on their toggle opens the panel again.
	 		activity_love.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "1";
					slideemot.setVisibility(View.GONE);
	 				new PostAppreciate().execute();
	 			}
			});
	 		activity_love2.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "1";
					slideemot2.setVisibility(View.GONE);
					state2 = false;
	 				new PostAppreciate().execute();
	 			}
			});
	 		activity_love3.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "1";
					slideemot3.setVisibility(View.GONE);
	 				new PostAppreciate().execute();
	 			}
			});
	 		activity_love4.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "1";
					slideemot4.setVisibility(View.GONE);
					state2 = false;
	 				new PostAppreciate().execute();
	 			}
			});
	 		// Sad icons send reaction code "2".
	 		activity_sad.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "2";
					slideemot.setVisibility(View.GONE);
	 				new PostAppreciate().execute();
	 			}
			});
	 		activity_sad2.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "2";
					slideemot2.setVisibility(View.GONE);
					state2 = false;
	 				new PostAppreciate().execute();
	 			}
			});
	 		activity_sad3.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "2";
					slideemot3.setVisibility(View.GONE);
	 				new PostAppreciate().execute();
	 			}
			});
	 		activity_sad4.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "2";
					slideemot4.setVisibility(View.GONE);
					state2 = false;
	 				new PostAppreciate().execute();
	 			}
			});
	 		// Shock icons send reaction code "3".
	 		activity_shock.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "3";
					slideemot.setVisibility(View.GONE);
	 				new PostAppreciate().execute();
	 			}
			});
	 		activity_shock2.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "3";
					slideemot2.setVisibility(View.GONE);
					state2 = false;
	 				new PostAppreciate().execute();
	 			}
			});
	 		activity_shock3.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "3";
					slideemot3.setVisibility(View.GONE);
	 				new PostAppreciate().execute();
	 			}
			});
	 		activity_shock4.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "3";
					slideemot4.setVisibility(View.GONE);
					state2 = false;
	 				new PostAppreciate().execute();
	 			}
			});
	 		// Smile icons send reaction code "4".
	 		activity_smile.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "4";
					slideemot.setVisibility(View.GONE);
	 				new PostAppreciate().execute();
	 			}
			});
	 		activity_smile2.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "4";
					slideemot2.setVisibility(View.GONE);
					state2 = false;
	 				new PostAppreciate().execute();
	 			}
			});
	 		activity_smile3.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "4";
					slideemot3.setVisibility(View.GONE);
	 				new PostAppreciate().execute();
	 			}
			});
	 		activity_smile4.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				statusid= "4";
					slideemot4.setVisibility(View.GONE);
					state2 = false;
	 				new PostAppreciate().execute();
	 			}
			});
        
	 		Name2.setText(userName);
	 		Name.setText(userName);
	         Created.setText(createdAt);
	         Created2.setText(createdAt);
	 		// Avatars use the rounded style. The main image URL gets the screen width appended,
	 		// e.g. a width of 1080 loads mainImage + "&w=1080".
	 		imageLoader.displayImage(avatarUser, Avatar, options);
	        imageLoader.displayImage(mainImage +"&w="+ screenWidth, imageMoment, options2);
	        imageLoader.displayImage(avatarUser, Avatar2, options);
			imageLoader.displayImage(mainImage +"&w="+ screenWidth, imageMoment2, options2);
	        
	        // With no comments, the ScrollView copy is shown and the list is hidden. Otherwise the
	        // list shows the header copy above the comment rows.
	        if(listComment.size()==0){
	        	areAll.setVisibility(View.VISIBLE);
	        	listView.setVisibility(View.GONE);
	        }else{
	        	 areAll.setVisibility(View.GONE);
	        	 listView.setVisibility(View.VISIBLE);
	 			 ListAdapterComment adapterComment = new ListAdapterComment(MomentDetailActivity.this, R.layout.listitem, listComment, imageLoader, options);
	 			 listView.setAdapter(adapterComment);
	        }
	         
	        // The text is captured before the task starts because postComment runs on a background
	        // thread and reads commentSend.
	        buttSend.setOnClickListener(new View.OnClickListener() {
	 	       	@Override
	 					public void onClick(View v) {
	 				commentSend = editComment.getText().toString();
	 	        new PostComment().execute();
	 				}
	 		});
	        
	        // Both delete icons open the same confirmation dialog.
	        trash.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					del();
					
				}
			});
	        
	        trash2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					del();
					
				}
			});
    }
     
    /**
     * Closes with the reverse of the slide used when show() opened this screen.
     */
    @Override
   	public void onBackPressed(){
   	   finish();
   	   overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
   	   super.onBackPressed();
    }
   
    /**
     * Posts the chosen reaction while the progress bar is shown. Network failure is checked first,
     * then an empty reply; on success showView updates the icons and avatars, and the server's
     * first message is shown.
     */
    public class PostAppreciate extends AsyncTask<Void, Void, Void>{
	    	 
 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute(); 
 			pr.setVisibility(View.VISIBLE);
 		}
 	         @Override
 			protected Void doInBackground(Void... params) {
 	         	fetchAppreciate();
 			return null;
 	    	}
 
 	         @Override
 	         protected void onPostExecute(Void result) {
 			 super.onPostExecute(result); 
 			 if(networkSlow) { Toast.makeText(MomentDetailActivity.this, "You have network problem. Check Your network setting",Toast.LENGTH_SHORT).show();}
 			 else{
 				if (listRespond.size()==0){
 					Toast.makeText(MomentDetailActivity.this, "Add appreciation failed" , Toast.LENGTH_SHORT).show();
 				}else{
 					showView();
 					Toast.makeText(MomentDetailActivity.this, listRespond.get(0).getMessage() , Toast.LENGTH_SHORT).show();
 				}
 				 }
 				 pr.setVisibility(View.GONE);
 	         	}
 	      
 	    }
	 
        /**
         * Runs on the background thread. A null stream marks the network as slow; otherwise the
         * reply is parsed into listRespond. IO, state and JSON exceptions are only printed.
         */
        public void fetchAppreciate() {
 		
 		InputStream instream;
 		try {
 			instream = postAppreciate("https://api.example/rest/moments/add_moment_appreciation.json");
 			if (instream==null) { networkSlow = true; } else {
 			networkSlow = false;
 			parsingAdd(instream);
 			   }
 			} catch (IllegalStateException e) {
 				e.printStackTrace();
 			} catch (IOException e) {
 				e.printStackTrace();
 			} catch (JSONException e) {
 				e.printStackTrace();
 			}
        }
 
 	/**
 	 * Sends moment_id, user_id and the reaction code as form fields, authenticated with the token
 	 * and session loaded in init.
 	 */
 	private InputStream postAppreciate (String url) {
 		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
 		nameValuePairs.add(new BasicNameValuePair("moment_id", idMoment));
 		nameValuePairs.add(new BasicNameValuePair("user_id", uid));
 		nameValuePairs.add(new BasicNameValuePair("status", statusid));
 		GetInputStream getIS = new GetInputStream(MomentDetailActivity.this);
	 	return getIS.postInputStream2(url, token, session, nameValuePairs);
 	}
 	
 	/**
 	 * listRespond is emptied first, so a "[]" reply leaves it empty and onPostExecute reports the
 	 * appreciation as failed. The raw reply is logged under tag "ins".
 	 */
 	private void parsingAdd(InputStream instream) throws JSONException, IOException {
 		listRespond = new ArrayList<UserObject>();
 		String insStr = GetStringFromInputStream.parsingInputStreamToString(instream);
 		Log.e("ins","ins"+insStr);
 		if (insStr.equals("[]")) { } else {
 		 ParseUser parseUser = new ParseUser();
 		 listRespond = parseUser.getArrayListRespondObject(insStr);
 		     }	
 		}
 	
 	/**
 	 * Same flow as PostAppreciate for a comment. On success showView2 appends the comment locally,
 	 * and the input box is cleared whatever the outcome.
 	 */
 	public class PostComment extends AsyncTask<Void, Void, Void>{
    	 
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			pr.setVisibility(View.VISIBLE);
		}
	         @Override
			protected Void doInBackground(Void... params) {
	         	fetchComment();
			return null;
	    	}

	         @Override
	         protected void onPostExecute(Void result) {
			 super.onPostExecute(result); 
			 if(networkSlow) { Toast.makeText(MomentDetailActivity.this, "You have network problem. Check Your network setting",Toast.LENGTH_SHORT).show();}
			 else{
				if (listRespond.size()==0){
					Toast.makeText(MomentDetailActivity.this, "Add comment failed" , Toast.LENGTH_SHORT).show();
				}else{
					showView2();
					Toast.makeText(MomentDetailActivity.this, listRespond.get(0).getMessage() , Toast.LENGTH_SHORT).show();
				}
				 }
				 pr.setVisibility(View.GONE);
				 editComment.setText("");
	         	}
	      
	    }
   
   /**
    * Same pattern as fetchAppreciate, against the comment endpoint.
    */
   public void fetchComment() {
		
		InputStream instream;
		try {
			instream = postComment("https://api.example/rest/moments/add_moment_comment.json");
			if (instream==null) { networkSlow = true; } else {
			networkSlow = false;
			parsingComment(instream);
			   }
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
       }

	/**
	 * Form fields are moment_id, user_id and the text captured in commentSend.
	 */
	private InputStream postComment (String url) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("moment_id", idMoment));
		nameValuePairs.add(new BasicNameValuePair("user_id", uid));
		nameValuePairs.add(new BasicNameValuePair("comment", commentSend));
		GetInputStream getIS = new GetInputStream(MomentDetailActivity.this);
	 	return getIS.postInputStream2(url, token, session, nameValuePairs);
	}
	
	/**
	 * An empty list after this call makes PostComment report "Add comment failed".
	 */
	private void parsingComment(InputStream instream) throws JSONException, IOException {
		listRespond = new ArrayList<UserObject>();
		String insStr = GetStringFromInputStream.parsingInputStreamToString(instream);
		if (insStr.equals("[]")) { } else {
		 ParseUser parseUser = new ParseUser();
		 listRespond = parseUser.getArrayListRespondObject(insStr);
		     }	
		}
	
	/**
	 * Confirmation dialog for deleting the moment. The button with id text_negative starts
	 * DelMoment; the one with id text_positive and the outer area only dismiss.
	 */
	private void del(){
    	dialogDel = new Dialog (MomentDetailActivity.this, R.style.Theme_Transparent);
        dialogDel.setContentView(R.layout.dialog_text_and_2button);
        dialogDel.getWindow().setLayout(screenWidth, screenHeight);
        
        final RelativeLayout areaAdapter = (RelativeLayout) dialogDel.findViewById(R.id.area_dialog);
        TextView title = (TextView) dialogDel.findViewById(R.id.title);
        title.setText("Delete this moment?");
        
        Button textPositive = (Button) dialogDel.findViewById(R.id.text_negative);
        textPositive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogDel.dismiss();
				new DelMoment().execute();
			}
		});
        
        Button textNegative = (Button) dialogDel.findViewById(R.id.text_positive);
        textNegative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogDel.dismiss();
				
			}
		});
        
        areaAdapter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogDel.dismiss();
			}
		});
        dialogDel.show();
	}
	
	/**
	 * Deletes the moment in the background. On success it shows the server message, closes this
	 * screen and opens the timeline.
	 */
	public class DelMoment extends AsyncTask<Void, Void, Void>{
	    	 
	         @Override
		 	 protected void onPreExecute() {
		 			super.onPreExecute(); 
		 			pr.setVisibility(View.VISIBLE);
		 	}
	         @Override
		 	 protected Void doInBackground(Void... params) {
	        	fetchDel();
		 		return null;
	    	}
	         @Override
	         protected void onPostExecute(Void result) {
			 super.onPostExecute(result); 
			 if(networkSlow) { Toast.makeText(MomentDetailActivity.this, "You have network problem. Check Your network setting",Toast.LENGTH_SHORT).show();}
			 else{
				    if(listRespond.size()==0){
				    	 Toast.makeText(MomentDetailActivity.this, "Delete comment failed" , Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MomentDetailActivity.this, listRespond.get(0).getMessage(), Toast.LENGTH_SHORT).show();
						finish();
						TimelineActivity.show(MomentDetailActivity.this);
						
					}
				 }
				 pr.setVisibility(View.GONE);
	         	}
	    }
	
	/**
	 * Same pattern as the other fetch methods, against the delete endpoint.
	 */
	public void fetchDel() {
		
		InputStream instream;
		try {
			instream = postDel("https://api.example/rest/moments/delete.json");
			if (instream==null) { networkSlow = true; } else {
			networkSlow = false;
			parsingDel(instream);
			   }
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
       }

	/**
	 * Only the moment id is sent; the user comes from the token and session passed alongside.
	 */
	private InputStream postDel (String url) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("moment_id", idMoment));
		GetInputStream getIS = new GetInputStream(MomentDetailActivity.this);
	 	return getIS.postInputStream2(url, token, session, nameValuePairs);
	}
	
	/**
	 * As in the other parsers, "[]" leaves listRespond empty, which DelMoment treats as failure.
	 */
	private void parsingDel(InputStream instream) throws JSONException, IOException {
		listRespond = new ArrayList<UserObject>();
		String insStr = GetStringFromInputStream.parsingInputStreamToString(instream);
		if (insStr.equals("[]")) { } else {
		 ParseUser parseUser = new ParseUser();
		 listRespond = parseUser.getArrayListRespondObject(insStr);
		     }	
		}
    
    /**
     * Called after a successful reaction post. It sets all four reaction buttons from statusid and
     * makes both appreciation strips visible, even if the moment had none before.
     */
    public void showView(){
    	if(statusid.equals("0")){
			 sidemenu.setBackgroundResource(R.drawable.iconemot);
			 sidemenu2.setBackgroundResource(R.drawable.iconemot);
			 sidemenu3.setBackgroundResource(R.drawable.iconemot);
		     sidemenu4.setBackgroundResource(R.drawable.iconemot);
		 }else if(statusid.equals("1")){
				 sidemenu.setBackgroundResource(R.drawable.activity_love);
				 sidemenu2.setBackgroundResource(R.drawable.activity_love);
				 sidemenu3.setBackgroundResource(R.drawable.activity_love);
			     sidemenu4.setBackgroundResource(R.drawable.activity_love);
		 }else if(statusid.equals("2")){
			 sidemenu.setBackgroundResource(R.drawable.activity_sad);
			 sidemenu2.setBackgroundResource(R.drawable.activity_sad);
			 sidemenu3.setBackgroundResource(R.drawable.activity_sad);
			 sidemenu4.setBackgroundResource(R.drawable.activity_sad);
		 }else if(statusid.equals("3")){
			 sidemenu.setBackgroundResource(R.drawable.activity_shock);
			 sidemenu2.setBackgroundResource(R.drawable.activity_shock);
			 sidemenu3.setBackgroundResource(R.drawable.activity_shock);
			 sidemenu4.setBackgroundResource(R.drawable.activity_shock);
		 }else if(statusid.equals("4")){
			 sidemenu.setBackgroundResource(R.drawable.activity_smile);
			 sidemenu2.setBackgroundResource(R.drawable.activity_smile);
			 sidemenu3.setBackgroundResource(R.drawable.activity_smile);
			 sidemenu4.setBackgroundResource(R.drawable.activity_smile);
		 }
 		areaAppreciation.setVisibility(View.VISIBLE);
		areaAppreciation2.setVisibility(View.VISIBLE);
		// drop the current user's earlier appreciation before adding the new one
    	for( Iterator<MomentDetailObject> iter = listImage.iterator();iter.hasNext();){
    	    if( iter.next().getImages().equals(targetAva)){
    	      iter.remove();
    	    }
    	  }
 	    // Only the user's avatar URL and the new reaction code are filled; every other field is an
 	    // empty string.
 	    MomentDetailObject object = new MomentDetailObject("","","","","","","","","","","", targetAva,"",statusid);
 	    listImage.add(object);
	   	// A fresh adapter over the changed listImage is set on both strips, as init does.
	   	ListAdapterImageAppreciate aItems = new ListAdapterImageAppreciate(this, R.layout.adapter_imagemini, listImage, imageLoader, options, options2);
	   	lvimage.setAdapter(aItems);
        lvimage2.setAdapter(aItems);
	   	aItems.notifyDataSetChanged();
    }
    
    
    /**
     * Called after a successful comment post. It switches from the ScrollView to the list, which
     * matters for the first comment when the list was hidden.
     */
    public void showView2(){
    	 areAll.setVisibility(View.GONE);
    	listView.setVisibility(View.VISIBLE);
    	String username = Credential.getCredentialData(MomentDetailActivity.this, "username");
    	String fullname = Credential.getCredentialData(MomentDetailActivity.this, "fullname_data");
    	// Creation time in whole seconds, e.g. 5000 ms gives "5".
    	String created = Long.toString(System.currentTimeMillis() / 1000L);
        // Local row built from the stored username, full name, avatar and the sent text, without
        // reloading comments from the server.
        MomentDetailObject object = new MomentDetailObject(username,"","","","","","","","",fullname,created, targetAva,commentSend,"");
        listComment.add(object);
        ListAdapterComment adapterComment = new ListAdapterComment(MomentDetailActivity.this, R.layout.listitem, listComment, imageLoader, options);
  		listView.setAdapter(adapterComment);
  		adapterComment.notifyDataSetChanged();
    }
    
    /**
     * Packs every argument under the keys onCreate reads back. The context must be an Activity
     * because of the cast used for the slide-in animation.
     */
    public static void show(Context context, ArrayList<MomentDetailObject> list, String nameUser, String statusUser, ArrayList<MomentDetailObject> listImage, String momentID,  String mainImage, String avatarUser, String created, String userID, String statusAppreciate, ArrayList<MomentDetailObject> listFriend, ArrayList<MomentDetailObject> listPlace) {
		   	Intent intent = new Intent(context, MomentDetailActivity.class);
		   	Bundle b = new Bundle();
		   	b.putSerializable("COMMENT", list);
		   	b.putString("NAME", nameUser);
		   	b.putString("STATUS", statusUser);
		   	b.putSerializable("LISTIMAGE", listImage);
		   	b.putString("IDMOMENT", momentID);
		   	b.putString("MAIN", mainImage);
		   	b.putString("AVATAR", avatarUser);
		   	b.putString("CREATED", created);
		   	b.putString("IDUSER", userID);
		   	b.putString("STATUSAPP", statusAppreciate);
		   	b.putSerializable("FRIENDLIST", listFriend);
		   	b.putSerializable("PLACE", listPlace);
		   	intent.putExtras(b);
		   	context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    
    /**
     * Full-screen card for a tagged person who is not yet a friend, showing their cover, avatar
     * and name. One button sends a friend request for userid; the other opens the message list for
     * the same userid.
     */
    private void friendDialog(String name, String urlimg, String urlback){
    	dialogFriend2 = new Dialog (MomentDetailActivity.this, R.style.Theme_Transparent);
        dialogFriend2.setContentView(R.layout.dialog_field_and_2button);
        dialogFriend2.getWindow().setLayout(screenWidth, screenHeight);
        final RelativeLayout areaAdapter = (RelativeLayout) dialogFriend2.findViewById(R.id.area_dialog);
        TextView names = (TextView) dialogFriend2.findViewById(R.id.name);
        ImageView ava = (ImageView) dialogFriend2.findViewById(R.id.avatar);
        ImageView cover = (ImageView) dialogFriend2.findViewById(R.id.background2);
        // The cover image also gets the screen width appended, e.g. "&w=1080" on a 1080-pixel-wide
        // screen.
        imageLoader.displayImage(urlback +"&w="+ screenWidth, cover, options2);
        imageLoader.displayImage(urlimg, ava, options3);
        names.setText(name);
        Button textPositive = (Button) dialogFriend2.findViewById(R.id.text_positive);
        textPositive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogFriend2.dismiss();
				new AddFriend().execute();
			}
		});
        
        Button textNegative = (Button) dialogFriend2.findViewById(R.id.text_negative);
        textNegative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogFriend2.dismiss();
				CollagueListMessageActivity.show(MomentDetailActivity.this, userid);
				
			}
		});
        
        areaAdapter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogFriend2.dismiss();
			}
		});
      dialogFriend2.show();
    }
    
    
    /**
     * Sends the friend request while a modal progress dialog is shown instead of the progress bar.
     * showView4 runs only when the network answered and the reply was not "[]".
     */
    class AddFriend extends AsyncTask<Void, Void, Void>{
    	ProgressDialog progress;
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute(); 
    		progress = ProgressDialog.show(MomentDetailActivity.this, "Loading", "On progress", true);
    	}
    	@Override
    	protected Void doInBackground(Void... params) {        	
    		fetchAddFriend();
    		return null;
    	}

    	@Override
        protected void onPostExecute(Void result) {
    		super.onPostExecute(result);	
		
    		if (networkSlow) {
    			Toast.makeText(MomentDetailActivity.this, "You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();	
    		}else {
    			if (!isNoContent) {
    				showView4();
    			}
    		}
    		progress.dismiss();
    	}
       }
    
    /**
     * Same pattern as the other fetch methods, against the add-friend endpoint.
     */
    public void fetchAddFriend() {
  		
  		InputStream instream;
  		try {
  			instream = postData("https://api.example/rest/friend/add_friend.json");
  			if (instream==null) { 
				networkSlow = true;
			} else {
				networkSlow = false;
  			parsing(instream);
  			   }
  			} catch (IllegalStateException e) {
  				e.printStackTrace();
  			} catch (IOException e) {
  				e.printStackTrace();
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
      }
  	
  	/**
  	 * The capacity argument is only an initial size; the list grows to hold both pairs, user_id
  	 * for the sender and friend_user_id for the chosen person.
  	 */
  	private InputStream postData (String url) {
  		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
  		nameValuePairs.add(new BasicNameValuePair("user_id", uid));
  		nameValuePairs.add(new BasicNameValuePair("friend_user_id", userid));
  		GetInputStream getIS = new GetInputStream(MomentDetailActivity.this);
  	 	return getIS.postInputStream2(url, token, session, nameValuePairs);
  	}
  	
  	/**
  	 * isNoContent is reset before each check, so it reflects only the latest reply.
  	 */
  	private void parsing(InputStream instream) throws JSONException, IOException {
  		listRespond = new ArrayList<UserObject>();
  		String insStr = GetStringFromInputStream.parsingInputStreamToString(instream);
  		isNoContent = false;
  		if (insStr.equals("[]")) { isNoContent=true; } else {
  		 ParseUser parseUser = new ParseUser();
  		 listRespond = parseUser.getArrayListRespondObject(insStr);
  		     }	
  		}
  	
  	/**
  	 * Shows the first response message when the server returned at least one entry.
  	 */
  	public void showView4(){
		if(!listRespond.isEmpty()){
			listRespond.get(0).getStatus().equals("1");
			Toast.makeText(MomentDetailActivity.this, listRespond.get(0).getMessage(), Toast.LENGTH_LONG).show();
		}
}
        
	    /**
	     * Finishes this screen when the logout action arrives; registered in onCreate and
	     * unregistered in onDestroy.
	     */
	    public class LogoutReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
		    	if(intent.getAction().equals("com.package.ACTION_LOGOUT")) {
		    		finish();
		    	}
		    } 
	   	}
    
}
