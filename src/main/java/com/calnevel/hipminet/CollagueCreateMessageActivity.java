/*
 * Shows a searchable list of the user's friends and a toggle menu of links to other screens, and
 * closes itself when a logout broadcast arrives. Each load runs OpenData: on the UI thread it
 * first parses and shows any friend JSON cached in this activity's preferences. On a worker thread
 * it then posts to the server, parses the reply into listObject and caches the raw text. Back on
 * the UI thread it shows the new list, or shows a toast when neither the network nor the cache
 * gave data. init must run before any load, since it sets prefData, KEY_DATA and the lists that
 * parsing and showView use.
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
import com.calnevel.hipminet.adapter.ListAdapterFriendProfile2;
import com.calnevel.hipminet.object.FriendObject;
import com.calnevel.hipminet.object.UserObject;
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

public class CollagueCreateMessageActivity extends ListActivity
{
    /**
     * True while the menu area is visible; the menu button flips it, and each menu entry resets it
     * to false.
     */
    protected boolean state;
    protected String userid="";
    protected String body_message;
    private String token, session, uid;

    private ProgressBar pr;
    /**
     * Set by parsing when the server body is exactly "[]"; onPostExecute then skips showView, so
     * whatever list was already shown stays.
     */
    public boolean isNoContent;
    private ImageLoader imageLoader;
    private ArrayList<FriendObject> listObject;
    private DisplayImageOptions options;
    /**
     * Preference key for the raw JSON of the last non-empty reply; it is null until init runs.
     */
    public String KEY_DATA;
    private ListAdapterFriendProfile2 adapterFriend;
    public SharedPreferences prefData;
    private ArrayList<FriendObject> listObjectNew;
    private EditText editName;
    private TextWatcher searchWatcher;
    /**
     * Set true only when there is no response and no usable cached text; onPostExecute reads it to
     * decide on the toast.
     */
    public boolean networkSlow;
    private BroadcastReceiver logoutReceiver;
    ArrayList<String> listName;
    ArrayList<String> listUserid;
    ArrayList<UserObject> listRespond;
    private ImageButton buttMenu,buttShareAct,buttSharePic,buttColl,buttProfile;
    private LinearLayout areaMenu;

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the receiver is owned by this activity's
        // lifetime.
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart(){
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        EasyTracker.getTracker().sendView("Android - Colleague Create New Message Menu");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collague_createmessage_layout);
        // When the logout action is broadcast, LogoutReceiver finishes this screen.
        logoutReceiver = new LogoutReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");
        registerReceiver(logoutReceiver, intentFilter);

        buttMenu = (ImageButton)findViewById(R.id.menubutton);
        areaMenu = (LinearLayout)findViewById(R.id.areamenu);

        pr = (ProgressBar)findViewById(R.id.progressBar);
        editName = (EditText)findViewById(R.id.fieldsearch);

        // Must precede ButtonMenu and OpenData, which rely on the preferences, key and lists set
        // here.
        init();

        buttMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!state)
                {
                    buttMenu.setBackgroundResource(R.drawable.button_menu_uf2);
                    areaMenu.setVisibility(View.VISIBLE);
                    state=true;
                }
                else
                {
                    buttMenu.setBackgroundResource(R.drawable.bg_menu);
                    areaMenu.setVisibility(View.GONE);
                    state=false;
                }
            }
        });
        ButtonMenu();
        new OpenData().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate on a fresh start, so the first open starts two
        // OpenData tasks, each repeating the cache-then-network load.
        new OpenData().execute();
    }

    public void init()
    {
        token = Credential.getCredentialData(CollagueCreateMessageActivity.this,"access_token");
        session = Credential.getCredentialData(CollagueCreateMessageActivity.this,"session_data");
        uid = Credential.getCredentialData(CollagueCreateMessageActivity.this,"user_id_data");

        listObject = new ArrayList<FriendObject>();
        listName = new ArrayList<String>();
        listUserid = new ArrayList<String>();
        listRespond = new ArrayList<UserObject>();
        listObjectNew = new ArrayList<FriendObject>();
        imageLoader=ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(CollagueCreateMessageActivity.this));
        // Images are cached in memory and on disk, drawn with corner radius 10, and decoded as
        // RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888).
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // getPreferences uses a store private to this activity class, so the cache is not shared
        // with other screens.
        prefData = getPreferences(MODE_PRIVATE);
        KEY_DATA = "friend_list_data";
    }
    public void ButtonMenu()
    {
        buttShareAct = (ImageButton)findViewById(R.id.shareact);
        buttSharePic = (ImageButton)findViewById(R.id.sharepic);
        buttColl = (ImageButton)findViewById(R.id.collague);
        buttProfile = (ImageButton)findViewById(R.id.profile);

        // Each menu entry hides the menu, restores the menu icon and clears state before opening
        // its screen.
        buttShareAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaMenu.setVisibility(View.GONE);
                buttMenu.setBackgroundResource(R.drawable.bg_menu);
                ShareActivity.show(CollagueCreateMessageActivity.this);
                state=false;
            }
        });

        buttSharePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaMenu.setVisibility(View.GONE);
                buttMenu.setBackgroundResource(R.drawable.bg_menu);
                SharePictureActivity.show(CollagueCreateMessageActivity.this);
                state=false;
            }
        });

        buttColl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaMenu.setVisibility(View.GONE);
                buttMenu.setBackgroundResource(R.drawable.bg_menu);
                CollagueActivity.show(CollagueCreateMessageActivity.this);
                state=false;
            }
        });

        buttProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaMenu.setVisibility(View.GONE);
                buttMenu.setBackgroundResource(R.drawable.bg_menu);
                ProfileTimelineActivity.show(CollagueCreateMessageActivity.this);
                state=false;
            }
        });
    }
    public void fetchDataLatestNews(String oldData)
    {
        // Reset on every load so a flag left from an earlier run does not show the toast again.
        networkSlow=false;
        try
        {
            // A null stream means no reply; the cached text is then tried instead.
            InputStream is=postData("https://backend.example/rest/friend/my_friend.json");
            if(is==null)
            {
                // no response: fall back to the cached friend list
                if(!prefData.contains(KEY_DATA))
                {

                    networkSlow=true;
                }

                else
                {
                    String coba=prefData.getString(KEY_DATA,"");
                    if(!coba.equals(""))
                    {

                        // A non-empty cache is never "[]", because parsing only saves text other
                        // than "[]", so this refills listObject and re-saves the same text.
                        parsing(new ByteArrayInputStream(coba.getBytes()));

                    }
                    else
                    {

                        networkSlow=true;
                    }

                }
            }

            else
            {
                // On success this replaces listObject and overwrites the cache with the new reply.
                parsing(is);



            }
        }
        catch (IllegalStateException e) {
            e.printStackTrace();

        }
        catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {

            e.printStackTrace();
        }


    }
    private InputStream postData(String url) {

       // The only form field is user_id; token and session are passed to postInputStream2
       // separately.
       List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
       nameValuePairs.add(new BasicNameValuePair("user_id", uid));

        GetInputStream getIS=new GetInputStream(CollagueCreateMessageActivity.this);
        return getIS.postInputStream2(url, token, session, nameValuePairs);
    }
    private void parsing(InputStream is)throws JSONException, IOException
    {
        String insStr= GetStringFromInputStream.parsingInputStreamToString(is);

        isNoContent =false;
        // Only the exact text "[]" counts as empty. In that case listObject keeps its previous
        // contents and the cache is not overwritten, so an earlier cached list survives an empty
        // reply.
        if(insStr.equals("[]"))
        {
            isNoContent =true;
        }

        else
        {
            // The raw text is cached before ParseFriend builds the object list from it.
            saveInputStreamToPreference(insStr);
            ParseFriend parseFriend=new ParseFriend();
            listObject=parseFriend.getArrayListObject(insStr);

        }
    }
    private void saveInputStreamToPreference(String insStr) {
        try {
            // This local variable shadows the field but reads the same per-activity store. commit
            // writes synchronously, and any exception is dropped, so a failed save does not stop
            // parsing.
            SharedPreferences prefData = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor prefDataEditor = prefData.edit();
            prefDataEditor.putString(KEY_DATA,insStr);
            prefDataEditor.commit();
        } catch (Exception e) {
        }
    }
    public void showView()
    {

        // The adapter is built on the listObject reference held at this moment.
        adapterFriend=new ListAdapterFriendProfile2(CollagueCreateMessageActivity.this,R.layout.listitem,listObject,imageLoader,options);

        setListAdapter(adapterFriend);

        editName.requestFocusFromTouch();
        // showView runs on every load: its watcher takes the place of the one before.
        editName.removeTextChangedListener(searchWatcher);
        // The watcher reads listObject on each keystroke, so filtering uses whichever list the
        // latest load stored.
        editName.addTextChangedListener(searchWatcher = new TextWatcher() {

            private int textLength;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // keep friends whose name starts with the typed text, ignoring case
                textLength=editName.getText().length();
                // One list is reused: it is cleared and refilled on every change, and a fresh
                // adapter is set for it.
                listObjectNew.clear();
                for(int i=0;i<listObject.size();i++)
                {

                    // The length check keeps subSequence inside the name. With "an" typed, "Anna"
                    // gives "An" and matches ignoring case, while "A" is shorter and is skipped.
                    // With an empty field, every name matches the empty prefix, so clearing the
                    // search restores the full list.
                    if(textLength<=listObject.get(i).getFullname().length()){
                        if(editName.getText().toString().equalsIgnoreCase(
                                (String)listObject.get(i).getFullname().subSequence(0, textLength)))
                        {
                            listObjectNew.add(listObject.get(i));
                        }

                    }
                }
                setListAdapter(new ListAdapterFriendProfile2(CollagueCreateMessageActivity.this,R.layout.listitem, listObjectNew,imageLoader,options ));
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

    }

    class OpenData extends AsyncTask<Void, Void, Void>
    {
        /**
         * Holds the cached JSON read in onPreExecute; it is passed on to fetchDataLatestNews.
         */
        private String oldData="";
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            pr.setVisibility(View.VISIBLE);
            // The cached list is parsed and shown on the UI thread right away, before the network
            // call, so the screen is not empty while the fetch runs.
            if(prefData.contains(KEY_DATA))
            {
                oldData=prefData.getString(KEY_DATA, "");
                if(!oldData.equals(""))
                {
                    try {
                        parsing(new ByteArrayInputStream(oldData.getBytes()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even if parsing threw, in which case listObject keeps what it held
                    // before.
                    showView();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The network call runs off the UI thread. AsyncTask runs onPostExecute on the UI
            // thread after this returns, which is where the fields written here are read.
            fetchDataLatestNews(oldData);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The toast appears only when the server gave no reply and no cached text existed.
            if(networkSlow)
            {
                Toast.makeText(CollagueCreateMessageActivity.this, "You have network problem. Check Your network setting", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // On an empty "[]" reply, the list already on screen (possibly from the cache) is
                // left in place.
                if(!isNoContent)
                {
                    showView();
                }
            }


            pr.setVisibility(View.GONE);
        }


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CollagueCreateMessageActivity.this.finish();
        // Plays the reverse of the slide that show uses when opening this screen.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }
    public static void show(Context context){
        Intent intent = new Intent(context, CollagueCreateMessageActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    public class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Matches the single action registered in onCreate.
            if (action.equals("com.package.ACTION_LOGOUT")) {
                finish();
            }
        }
    }
}
