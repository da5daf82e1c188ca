/*
 * Shows the signed-in user's pending friend requests and lets them accept or decline each one.
 * onCreate registers a logout receiver, loads stored credentials and image options, wires the
 * slide-out menu, then starts PendingFriend, which fetches and parses the list off the main thread
 * and binds it in onPostExecute. The adapter's TaskListener callbacks set url and idfriend, then
 * run AcceptFriend, which posts the choice, shows the server message and refetches the list. Both
 * tasks report back through the shared networkSlow and isNoContent fields, which are written in
 * doInBackground and read in onPostExecute.
 */
package com.calnevel.hipminet;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnevel.hipminet.adapter.ListAdapterFriendPending;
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

public class ProfilePendingFriendActivity extends ListActivity{
    /**
     * uid, token and session are filled by init from stored credentials and sent with every
     * request, so init must run before any task starts.
     */
    private String uid;
    private String token;
    private String session;
    /**
     * Pending requests shown by the adapter; replaced by the parsed list on each non-empty fetch
     * and cleared after a successful accept or decline.
     */
    private ArrayList<FriendObject> listObject2;
    private ListAdapterFriendPending adapterFriend;
    /**
     * Set true when the stream is null or parsing throws IOException or JSONException; an
     * IllegalStateException leaves the previous value in place.
     */
    public boolean networkSlow;
    /**
     * True when the response body is exactly "[]"; each parse resets it to false first so an
     * earlier run's value does not carry over.
     */
    public boolean isNoContent;
    private ProgressBar pr;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private DisplayImageOptions options3;
    /**
     * Starts empty so showView2 does nothing until a response has been parsed into it.
     */
    private ArrayList<UserObject> listRespond;
    /**
     * Read from the stored "friendid_pending" credential at the moment a callback fires, then sent
     * as friend_user_id.
     */
    protected String idfriend;
    /**
     * Whether the menu area is open; the menu button toggles it and every menu action resets it to
     * false so the next tap opens the menu again.
     */
    protected boolean state;
    private ImageButton buttMenu;
    private ImageButton buttShareAct;
    private ImageButton buttSharePic;
    private ImageButton buttColl;
    private ImageButton buttProfile;
    private LinearLayout areaMenu;
    /**
     * Endpoint AcceptFriend posts to, chosen by doYes or doNo just before the task starts.
     */
    protected String url;
    private BroadcastReceiver logoutReceiver;

    
    @Override
    protected void onDestroy()
    {
      // Pairs with the registerReceiver call in onCreate.
      unregisterReceiver(logoutReceiver);
      super.onDestroy();
    }

    @Override
    public void onStart() {
      super.onStart();
      EasyTracker.getInstance().activityStart(this);
      EasyTracker.getTracker().sendView("Android - Profile Pending Friend Menu");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_pending_layout);
        // Finishes this screen when the logout action is broadcast, so it does not stay on the
        // back stack after logout.
        logoutReceiver = new LogoutReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");
        registerReceiver(logoutReceiver,intentFilter);
        buttMenu=(ImageButton)findViewById(R.id.menubutton);
        areaMenu=(LinearLayout)findViewById(R.id.areamenu);
        listRespond=new ArrayList<UserObject>();
        pr=(ProgressBar)findViewById(R.id.progressBar);
        // Must precede the PendingFriend task because the request needs the credentials and
        // showView needs imageLoader and options3.
        init();
        buttMenu.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // First tap shows the menu and switches the icon; the next tap hides it and
                // restores the icon.
                if(state==false){
                    buttMenu.setBackgroundResource(R.drawable.button_menu_uf2);
                    areaMenu.setVisibility(View.VISIBLE);
                    state=true;
                }else{
                    buttMenu.setBackgroundResource(R.drawable.bg_menu);
                    areaMenu.setVisibility(View.GONE);
                    state=false;
                }
                
            }
        });
        ButtonMenu();
        // Created before the fetch so the list is non-null even when the server returns "[]" and
        // no parse replaces it; showView2 can then clear it safely.
        listObject2=new ArrayList<FriendObject>();
        new PendingFriend().execute();
    }
    
    @Override
    protected void onResume() {
      super.onResume();

    }
    
    public void init() {
        uid=Credential.getCredentialData(this, "user_id_data");
        token=Credential.getCredentialData(this, "access_token");
        session=Credential.getCredentialData(this, "session_data");
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Rounded corners with radius 300 and RGB_565 bitmaps; options3 differs only in skipping
        // the memory cache and is the one passed to the adapter.
        options=new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(300))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();   
        options3=new DisplayImageOptions.Builder()
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new RoundedBitmapDisplayer(300))
        .build();  
    }
    public void ButtonMenu() {
        buttShareAct=(ImageButton)findViewById(R.id.shareact);
        buttSharePic=(ImageButton)findViewById(R.id.sharepic);
        buttColl=(ImageButton)findViewById(R.id.collague);
        buttProfile=(ImageButton)findViewById(R.id.profile);     
        
        // Each menu action closes the menu, restores the icon, opens its screen and resets state.
        buttShareAct.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                areaMenu.setVisibility(View.GONE);
                buttMenu.setBackgroundResource(R.drawable.bg_menu);
                ShareActivity.show(ProfilePendingFriendActivity.this);
                state=false;
            }
        });
        
        buttSharePic.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                areaMenu.setVisibility(View.GONE);
                buttMenu.setBackgroundResource(R.drawable.bg_menu);
                SharePictureActivity.show(ProfilePendingFriendActivity.this);
                state=false;
            }
        });
        
        buttColl.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                areaMenu.setVisibility(View.GONE);
                buttMenu.setBackgroundResource(R.drawable.bg_menu);
                CollagueActivity.show(ProfilePendingFriendActivity.this);
                state=false;
            }
        });
        
        buttProfile.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                areaMenu.setVisibility(View.GONE);
                buttMenu.setBackgroundResource(R.drawable.bg_menu);
                ProfileTimelineActivity.show(ProfilePendingFriendActivity.this);
                state=false;
            }
        });
  }
    /**
     * Called from PendingFriend.doInBackground; its results reach the UI only through listObject2,
     * networkSlow and isNoContent.
     */
    public void fetchDataFriend() {
        try {
            InputStream is=postDataFriend("https://api.example/rest/friend/pending_friend.json");
            // A null stream from the request helper is treated as a network failure.
            if (is==null) {
                networkSlow=true;
            }
            else {
                networkSlow=false;
                parsingFriend(is);
            }
        }
        catch (IllegalStateException e) {

            e.printStackTrace();
        }
        catch (IOException e) {
            networkSlow=true;
            e.printStackTrace();
        }
        catch (JSONException e) {
            networkSlow=true;
            e.printStackTrace();
        }
        
    }
    private InputStream postDataFriend(String request) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("user_id", uid));
        GetInputStream getIS=new GetInputStream(this);
        return getIS.postInputStream2(request,token,session,nameValuePairs);
    }
    private void parsingFriend(InputStream is) throws JSONException, IOException {
        String insStr=GetStringFromInputStream.parsingInputStreamToString(is);
        isNoContent=false;
        // An exact "[]" means there are no pending requests, so listObject2 is left as it was.
        if (insStr.equals("[]")) {
            isNoContent=true;
        }
        else {
            ParseFriend parseFriend=new ParseFriend();
            listObject2= parseFriend.getArrayListObject(insStr);     
        }
    }
    public void showView() {
        // A fresh adapter is built on each call from the current listObject2 and options3.
        adapterFriend=new ListAdapterFriendPending(this,R.layout.listitem, listObject2, imageLoader,options3);
        setListAdapter(adapterFriend);
        adapterFriend.notifyDataSetChanged();
        // Both callbacks reuse AcceptFriend; only the endpoint differs, accept_friend for yes and
        // unfriend for no.
        adapterFriend.setTaskListener(new ListAdapterFriendPending.TaskListener() {
            
            @Override
            public void doYes() {
               url="https://api.example/rest/friend/accept_friend.json";
               idfriend=Credential.getCredentialData(ProfilePendingFriendActivity.this,"friendid_pending");
               new AcceptFriend().execute();  
            }
            
            // Declining a pending request goes through the unfriend endpoint
            @Override
            public void doNo() {
                url="https://api.example/rest/friend/unfriend.json";
                idfriend=Credential.getCredentialData(ProfilePendingFriendActivity.this,"friendid_pending");
                new AcceptFriend().execute();  
            }
        });
    }
    /**
     * Same flow as fetchDataFriend, but it posts to whichever url the last callback chose and
     * parses a status response.
     */
    public void fetchAcceptOrDecline() {
        try {
            InputStream is=postData(url);
            if (is==null) {
                networkSlow=true;
            }
            else {
                networkSlow=false;
                parsing(is);
            }
        }
        catch (IllegalStateException e) {

            e.printStackTrace();
        }
        catch (IOException e) {
            networkSlow=true;
            e.printStackTrace();
        }
        catch (JSONException e) {
            networkSlow=true;
            e.printStackTrace();
        }
        
    }
    private InputStream postData(String request) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("user_id", uid));
        // Unlike the pending-list request, this one also identifies the friend being answered.
        nameValuePairs.add(new BasicNameValuePair("friend_user_id", idfriend));
        
        GetInputStream getIS=new GetInputStream(this);
        return getIS.postInputStream2(request,token,session,nameValuePairs);
    }
    private void parsing(InputStream is) throws JSONException, IOException {
        String insStr=GetStringFromInputStream.parsingInputStreamToString(is);
        isNoContent=false;
        // On "[]" listRespond keeps its earlier contents, but isNoContent stops showView2 from
        // reading it.
        if (insStr.equals("[]")) {
            isNoContent=true;
        }
        else {
            ParseUser parseUser=new ParseUser();
            listRespond= parseUser.getArrayListRespondObject(insStr);     
        }
    }
    public void showView2() {
        // Only the first response object is used; a status of "1" empties the list and rebinds an
        // empty adapter. Its message is shown whatever the status.
        if (!listRespond.isEmpty()) {
            if (listRespond.get(0).getStatus().equals("1")) {
                listObject2.clear();
                adapterFriend=new ListAdapterFriendPending(this,R.layout.listitem, listObject2, imageLoader,options3);
                setListAdapter(adapterFriend);
                adapterFriend.notifyDataSetChanged();
            }
            Toast.makeText(this,listRespond.get(0).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    class PendingFriend extends AsyncTask<Void, Void, Void>
    {    
        @Override
        protected Void doInBackground(Void... params) {

            fetchDataFriend();
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // A network failure shows a toast; an empty "[]" result shows nothing and leaves the
            // list unbound.
            if (networkSlow) {
                Toast.makeText(ProfilePendingFriendActivity.this,"You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();
            }
            else {
                if (!isNoContent) {
                    showView();
                }
            }
        }
    }
    class AcceptFriend extends AsyncTask<Void, Void, Void>
    {    
        private ProgressDialog progress;

        @Override
        protected void onPreExecute()
        {
          
            super.onPreExecute();
            // An indeterminate dialog covers the screen while the request runs.
            progress=ProgressDialog.show(ProfilePendingFriendActivity.this,"Loading","On progress", true);

        }
        @Override
        protected Void doInBackground(Void... params) {
            
            fetchAcceptOrDecline();
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (networkSlow) {
                Toast.makeText(ProfilePendingFriendActivity.this,"You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();
            }
            else {
                if (!isNoContent) {
                    showView2();
                }
            }
            // The list is refetched after every accept or decline, even a failed one, so it
            // matches the server; the dialog is dismissed only after that fetch has been started.
            new PendingFriend().execute();
            progress.dismiss();
        }
    }
    @Override
    public void onBackPressed()
    {
        // Closes with a slide-right animation and opens TimelineActivity in place of the previous
        // screen.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        TimelineActivity.show(this);
        super.onBackPressed();
    }
    
    public class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, so any delivered intent finishes the
            // activity.
            if(intent.getAction().equals("com.package.ACTION_LOGOUT")) {
              finish();
            }
        }
    }
    
    /**
     * The context must be an Activity because it is cast to one to apply the slide-in transition.
     */
    public static void show(Context context)
    {
        Intent intent = new Intent(context,ProfilePendingFriendActivity.class);

        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
