/*
 * Shows a name-sorted, searchable directory list. The list comes from a POST to a REST endpoint,
 * and the last non-empty reply is cached in this activity's private preferences as a fallback.
 * Each onResume reloads credentials and empties the lists through init(), then starts OpenData:
 * onPreExecute parses and shows the cached copy on the UI thread, doInBackground calls
 * fetchDataLatestNews, and onPostExecute either shows a network toast or rebuilds the list.
 * parsing() fills listObject and, through sortByName(), listObject2, and it writes the cache.
 * showView() binds the adapter and adds a prefix-search watcher over listObject2, while the menu
 * and tab buttons open other screens and a logout broadcast closes this one.
 */
package com.calnevel.hipminet;

import android.app.Activity;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import com.calnevel.hipminet.adapter.ListAdapterDirectory;
import com.calnevel.hipminet.object.MessageObject;
import com.calnevel.hipminet.parse.ParseMessage;
import com.calnevel.hipminet.util.Credential;
import com.calnevel.hipminet.util.GetInputStream;
import com.calnevel.hipminet.util.GetStringFromInputStream;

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

public class CollagueDirectoryActivity extends ListActivity {

    /**
     * token and session are sent with every directory request in postData(); all three values are
     * reloaded from Credential on each init().
     */
    private String session, token, uid;
    /**
     * The full parsed list is replaced by each successful parsing() call and bound to the adapter
     * by showView().
     */
    private ArrayList<MessageObject> listObject;
    private ImageButton buttDirectory, buttMessage, buttFriend;
    private ImageButton buttProfile, buttColl, buttShareAct, buttSharePic;
    /**
     * listObjectShow holds the current search hits and is cleared on each keystroke; listObject2
     * is the sorted copy the search filter reads.
     */
    protected ArrayList<MessageObject> listObjectShow, listObject2;
    private EditText etSearch;
    private TextWatcher searchWatcher;
    /**
     * networkSlow is set by fetchDataLatestNews when no usable data was obtained, and isNoContent
     * is set by parsing() on an empty array; onPostExecute reads both.
     */
    public boolean networkSlow, isNoContent;
    private ListAdapterDirectory adapterDirectory;
    private ProgressBar pr;

    private ImageButton buttMenu;
    private LinearLayout areaMenu;

    /**
     * Tracks whether the menu area is open; it starts false, so the first tap on buttMenu opens
     * it.
     */
    protected boolean state;
    private SharedPreferences prefData;
    /**
     * Preference key under which the raw JSON reply is cached; it is assigned in init() before any
     * read or write of the cache.
     */
    private String KEY_DATA;

    private BroadcastReceiver logoutReceiver;

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        EasyTracker.getTracker().sendView("Android - Colleague List Directory Menu");
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate, so the receiver lives exactly as long
        // as the activity.
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collague_directory_layout);

        logoutReceiver = new LogoutReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");
        // Because it is registered for the whole lifetime, a logout broadcast closes this screen
        // even while it sits in the back stack.
        registerReceiver(logoutReceiver, intentFilter);

        buttMenu = (ImageButton) findViewById(R.id.menubutton);
        areaMenu = (LinearLayout) findViewById(R.id.areamenu);
        pr = (ProgressBar) findViewById(R.id.progressBar);
        etSearch = (EditText) findViewById(R.id.fieldsearch);

        // onResume calls init() again right after onCreate, so these values and lists are reset on
        // every return to the foreground.
        init();
        buttMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles the menu; every item wired in ButtonMenu() closes it and resets state,
                // so the next tap opens it again.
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
    }

    // ON RESUME
    @Override
    protected void onResume() {
        // Empty lists replace the old ones before OpenData starts, so the list is rebuilt from the
        // cache or the network on every resume.
        init();
        // A fresh task object is needed each time because an AsyncTask instance can be executed
        // only once.
        new OpenData().execute();

        super.onResume();


    }

    //------------------------------------------------------------------------------------
    // INIT VARIABLE
    public void init() {
        uid = Credential.getCredentialData(this, "user_id_data");
        token = Credential.getCredentialData(this, "access_token");
        session = Credential.getCredentialData(this, "session_data");
        KEY_DATA = "directory_friend_data";
        // getPreferences(MODE_PRIVATE) is the activity's own preference file;
        // saveInputStreamToPreference reopens the same file when it writes.
        prefData = getPreferences(MODE_PRIVATE);
        listObject = new ArrayList<MessageObject>();
        listObject2 = new ArrayList<MessageObject>();
        listObjectShow = new ArrayList<MessageObject>();
    }

    //------------------------------------------------------------------------------------
    // TOP BUTTON
    public void topButton() {
        buttDirectory = (ImageButton) findViewById(R.id.directory);
        buttMessage = (ImageButton) findViewById(R.id.message);
        buttFriend = (ImageButton) findViewById(R.id.friend);

        // Marks the directory tab as the current one; no click listener is set on it here.
        buttDirectory.setBackgroundResource(R.drawable.buttontop_directory_f);

        buttMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The message and friend tabs start their activities without finishing this one.
                CollagueActivity.show(CollagueDirectoryActivity.this);
            }
        });
        buttFriend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CollagueFriendActivity.show(CollagueDirectoryActivity.this);
            }
        });
    }

    //------------------------------------------------------------------------------------
    // BUTTON MENU
    public void ButtonMenu() {
        buttShareAct = (ImageButton) findViewById(R.id.shareact);
        buttSharePic = (ImageButton) findViewById(R.id.sharepic);
        buttColl = (ImageButton) findViewById(R.id.collague);
        buttProfile = (ImageButton) findViewById(R.id.profile);


        buttShareAct.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Every menu item hides the area, restores the button background, navigates, and
                // clears state, matching the close branch of buttMenu.
                areaMenu.setVisibility(View.GONE);

                buttMenu.setBackgroundResource(R.drawable.bg_menu);
                ShareActivity.show(CollagueDirectoryActivity.this);

                state = false;
            }
        });
        buttSharePic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                areaMenu.setVisibility(View.GONE);

                buttMenu.setBackgroundResource(R.drawable.bg_menu);
                SharePictureActivity.show(CollagueDirectoryActivity.this);

                state = false;
            }
        });
        buttColl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                areaMenu.setVisibility(View.GONE);

                buttMenu.setBackgroundResource(R.drawable.bg_menu);
                CollagueActivity.show(CollagueDirectoryActivity.this);

                state = false;
            }
        });
        buttProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                areaMenu.setVisibility(View.GONE);

                buttMenu.setBackgroundResource(R.drawable.bg_menu);
                ProfileTimelineActivity.show(CollagueDirectoryActivity.this);

                state = false;
            }
        });
    }

    //------------------------------------------------------------------------------------
    // GET DATA
    public void fetchDataLatestNews(String oldData) {
        // Reset on each fetch so that a failure from an earlier resume does not carry over.
        networkSlow = false;
        try {
            // A null stream is handled below as a failed request.
            InputStream is = postData("https://api.portal.example/rest/directory/get_all.json");

            // Fall back to the cached response when the request fails
            if (is == null) {
                // Without a cache, or with an empty cached string, networkSlow becomes true and
                // the toast appears; a non-empty cache is parsed again on this background thread
                // instead.
                if (!prefData.contains(KEY_DATA)) {
                    networkSlow = true;
                } else {
                    String coba = prefData.getString(KEY_DATA, "");
                    if (!coba.equals("")) {
                        // Parsing the cached string also rewrites it to the cache through
                        // saveInputStreamToPreference, so the stored value stays the same.
                        parsing(new ByteArrayInputStream(coba.getBytes()));
                    } else {
                        networkSlow = true;
                    }
                }
            } else {
                parsing(is);
            }
        } catch (final IllegalStateException e) {
            e.printStackTrace();
            networkSlow = true;
        } catch (final IOException e) {
            e.printStackTrace();
            networkSlow = true;
        } catch (final JSONException e) {
            e.printStackTrace();
            networkSlow = true;
        }
    }

    private InputStream postData(String url) {
        // The only form field is type=directory; token and session travel alongside it through
        // GetInputStream.postInputStream2.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("type", "directory"));
        GetInputStream getIS = new GetInputStream(this);
        return getIS.postInputStream2(url, token, session, nameValuePairs);
    }

    private void parsing(InputStream is)
            throws JSONException, IOException {
        final String insStr = GetStringFromInputStream
                .parsingInputStreamToString(is);
        // An empty JSON array sets isNoContent and neither overwrites the cache nor touches
        // listObject, so a previously shown list stays visible; onPostExecute then skips
        // showView(). Any other reply clears the flag for this parse.
        isNoContent = false;
        if (insStr.equals("[]"))
            isNoContent = true;
        else {
            // The reply is cached before it is parsed, so a non-empty reply that fails to parse is
            // still stored and is parsed from the cache on the next load.
            saveInputStreamToPreference(insStr);
            final ParseMessage parseMessage = new ParseMessage();
            listObject = parseMessage.getArrayListObject(insStr);
            sortByName();
        }
    }

    /**
     * Any exception while saving is swallowed; the local prefData refers to the same file as the
     * field.
     */
    private void saveInputStreamToPreference(String insStr) {
        try {
            final SharedPreferences prefData = this.getPreferences(MODE_PRIVATE);
            final SharedPreferences.Editor prefDataEditor = prefData.edit();
            prefDataEditor.putString(KEY_DATA, insStr);
            // commit() writes synchronously; it runs on the UI thread from onPreExecute and on the
            // background thread from doInBackground.
            prefDataEditor.commit();
        } catch (final Exception e) {

        }
    }

    //------------------------------------------------------------------------------------
    // SHOW VIEW & SEARCH FUNCTION
    public void showView() {

        // The adapter wraps listObject itself; a later parse assigns a new list, so the screen
        // changes only when showView runs again.
        adapterDirectory = new ListAdapterDirectory(this, R.layout.listone, listObject);
        setListAdapter(adapterDirectory);

        etSearch.requestFocusFromTouch();
        // showView() runs once from onPreExecute when a cache exists and again from onPostExecute,
        // so each call's watcher takes the place of the one before on the same field.
        etSearch.removeTextChangedListener(searchWatcher);
        etSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
            int textLength;

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Keep only the entries whose name starts with the typed text
                textLength = etSearch.getText().length();
                listObjectShow.clear();
                // The filter reads listObject2, the sorted copy filled by sortByName(), so results
                // keep alphabetical order; typing "an" keeps "Andi" and "ANA" but drops "Dan".
                for (int i = 0; i < listObject2.size(); i++) {
                    // Names shorter than the typed text are skipped so subSequence(0, textLength)
                    // stays in range; for example, typing "anna" skips "Ana".
                    if (textLength <= listObject2.get(i).getName().length()) {
                        if (etSearch.getText().toString().
                                equalsIgnoreCase((String) listObject2.get(i).getName().
                                        subSequence(0, textLength))) {
                            listObjectShow.add(listObject2.get(i));
                        }
                    }
                }

                // A new adapter is set on each change; an empty field gives textLength 0, which
                // matches every entry, so the whole sorted list returns.
                setListAdapter(new ListAdapterDirectory(CollagueDirectoryActivity.this, R.layout.listone, listObjectShow));
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    private void sortByName() {
        // Case-insensitive order: "ANA" sorts before "Andi" because after "an" the letter 'a'
        // precedes 'd'.
        Collections.sort(listObject, new Comparator<MessageObject>() {
            public int compare(MessageObject lhs,
                               MessageObject rhs) {
                return lhs.getName().compareToIgnoreCase(
                        rhs.getName());
            }
        });
        // The copy is built apart and then handed over, so the search filter on the UI thread
        // never reads a list that this (background) thread is clearing and refilling.
        ArrayList<MessageObject> sorted = new ArrayList<MessageObject>();
        for (int i = 0; i < listObject.size(); i++) {
            sorted.add(listObject.get(i));
        }
        listObject2 = sorted;
    }

    //------------------------------------------------------------------------------------
    // CLASS OPEN DATA
    class OpenData extends AsyncTask<Void, Void, Void> {

        /**
         * Holds the cached string read in onPreExecute; it is handed to fetchDataLatestNews.
         */
        private String oldData = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays visible until onPostExecute hides it.
            pr.setVisibility(View.VISIBLE);

            if (prefData.contains(KEY_DATA)) {
                oldData = prefData.getString(KEY_DATA, "");
                if (!oldData.equals("")) {
                    try {
                        // The cache is parsed on the UI thread before the background work begins;
                        // errors are only logged, and showView still runs with whatever listObject
                        // holds, which is empty after init() if the parse failed.
                        parsing(new ByteArrayInputStream(oldData.getBytes()));
                    } catch (final IOException e) {
                        e.printStackTrace();
                    } catch (final JSONException e) {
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
            // networkSlow takes precedence; when the reply is an empty array, neither the toast
            // nor a rebuild happens.
            if (networkSlow) {
                Toast.makeText(
                        CollagueDirectoryActivity.this,
                        "You have network problem. Check Your network setting",
                        Toast.LENGTH_LONG).show();
            } else if (!isNoContent)
                showView();
            // The spinner is hidden in every outcome.
            pr.setVisibility(View.INVISIBLE);
        }
    }

    public class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the intent filter admits only this one.
            if (intent.getAction().equals("com.package.ACTION_LOGOUT")) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves this screen with a left-slide animation and opens TimelineActivity in its
        // place.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
        TimelineActivity.show(this);
    }

    //------------------------------------------------------------------------------------
    // MOVE TO THIS CLASS
    public static void show(Context context) {
        // The context must be an Activity, because it is cast for the transition call; any other
        // Context would throw ClassCastException.
        Intent intent = new Intent(context, CollagueDirectoryActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
