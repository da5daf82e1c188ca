/*
 * Lets the user take or pick a photo, crop it to a square, add a caption of up to 500 characters,
 * tag friends and a place, and post it all as one form request. Control starts in onCreate, which
 * opens the photo source chooser and starts OpenDataImWith to load the friend list.
 * onActivityResult then runs copy, crop, decode and Base64 encoding in turn, and the place dialogs
 * are filled by the OpenPlace, SearchPlace and CreatePlace tasks. Each task's fetch method runs in
 * doInBackground and leaves its outcome in the shared fields networkSlow and isNoContent, which
 * the matching onPostExecute reads. Selections stay in listTemp, selected and id until
 * UpdateStatus posts and showView passes the result on to the social share screens.
 */
package com.calnevel.hipminet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.calnevel.hipminet.object.FriendObject;
import com.calnevel.hipminet.object.UserObject;
import com.calnevel.hipminet.parse.ParseFriend;
import com.calnevel.hipminet.parse.ParseUser;
import com.calnevel.hipminet.social.FacebookSocial;
import com.calnevel.hipminet.social.Twitter;
import com.calnevel.hipminet.util.Credential;
import com.calnevel.hipminet.util.GetInputStream;
import com.calnevel.hipminet.util.GetStringFromInputStream;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SharePictureActivity extends Activity implements OnFocusChangeListener {
	/**
	 * These three codes let onActivityResult tell the camera, gallery and crop results apart.
	 */
	public static final int REQUEST_CODE_GALLERY      = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;
    /**
     * One file name serves the camera output, the gallery copy, the crop input and the final
     * decode.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "hipminet-photo-share.jpg";
    
    /**
     * Set in onCreate, before the user can tap anything in the chooser, so every image step reads
     * and writes this same path.
     */
    private File mFileTemp;
    Bitmap photo;
    
    private LinearLayout areaMenu;
	/**
	 * True while the pull-down menu area is showing; each menu item sets it back to false.
	 */
	protected boolean state;
	private ImageButton buttMenu;
	
	private EditText editstatus;
	/**
	 * Base64 text of the cropped JPEG, written by codebmp and sent as the "photo" form field; it
	 * stays null until a crop completes.
	 */
	private String ba1;
	/**
	 * Filled as strings by detectGPS; if no fix is available they keep their earlier values, which
	 * are null before the first fix.
	 */
	private String latitude,longitude;
	private int width,height;
	private String token, session, uid, type;
	/**
	 * The fetch methods write these in doInBackground and the matching onPostExecute reads them; a
	 * fetch that throws leaves them at their earlier values.
	 */
	public boolean isNoContent,networkSlow;
	/**
	 * Server reply to the post; showView reads only its first element.
	 */
	ArrayList<UserObject> listRespond;
	
	public Dialog dialogFriend;
	/**
	 * listName and listID are parallel by position, so a checked list row i maps to listID.get(i).
	 */
	private ArrayList<String> listName;
	private ArrayList<String> listID;
	/**
	 * IDs of the friends checked in the dialog, sent as im_with[0], im_with[1] and so on.
	 */
	private ArrayList<String> listTemp;
	/**
	 * id is the chosen place ID, with "" meaning no place; selected holds the chosen friend names,
	 * each followed by a comma.
	 */
	protected String id="",selected="";
	protected String gs;
	ArrayList<FriendObject> listObject;
	private Button shareMoment;
	private ImageButton shareFB,shareTwitter; 
	private Button buttimwith, buttimat;
	private GPSTracker gps;
	private BroadcastReceiver logoutReceiver;
	
	/**
	 * Parallel lists built from the place reply: row i of the dialog maps to listIDPlace.get(i).
	 */
	private ArrayList<String> listIDPlace;
	private ArrayList<String> listPlace;
	ArrayList<FriendObject> listPlaceObject;
	
	private ImageButton buttShareAct,buttSharePic,buttColl,buttProfile;
	private ImageView uploadPhoto;
	private TextWatcher txwatcher;
   	protected TextView countChar;
   	private ProgressBar pr;
   	
	/**
	 * Linked-account values read once in ButtonShare; an empty string is treated as not linked.
	 */
	private String ATOKFB;
	
	private String ATOKTWIT;
	/**
	 * Whether the post should be forwarded to each service; showView checks them once the server
	 * accepts the post.
	 */
	protected boolean statetwitter=false,statefb=false;
	/**
	 * Caption captured when the share button is pressed.
	 */
	protected String status2;
	private String status4;
	
	private String LOGINFB;
	
	protected String textCaption;
	private String placename, address;
	private ParseFriend parseFriend;
	/**
	 * True when a fresh friend reply matches the cached one; it is only logged.
	 */
	private boolean samedata;
	
	/**
	 * Private preference file of this activity, which holds the cached place reply under
	 * KEY_DATA_PLACE.
	 */
	public SharedPreferences prefData;
    public String KEY_DATA, KEY_DATA_PLACE;
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
		// the destroyed activity.
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}
	
    @Override
	public void onStart() {
    	super.onStart();
    	// Starts analytics tracking for this screen and records one view.
    	EasyTracker.getInstance().activityStart(this);
        EasyTracker.getTracker().sendView("Android - Share Status With Picture Menu");
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareactivity_layout);
		
		// Any component that broadcasts this logout action closes this screen through
		// LogoutReceiver.
		logoutReceiver = new LogoutReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(logoutReceiver, intentFilter);
		
		// Runs first because the place requests send latitude and longitude.
		detectGPS();
		
		// The screen size is kept so the friend and place dialogs can be stretched to full screen.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        
		uploadPhoto = (ImageView)findViewById(R.id.avatar);
		 editstatus = (EditText) findViewById(R.id.status);
		 buttMenu = (ImageButton) findViewById(R.id.menubutton);
		 areaMenu = (LinearLayout) findViewById(R.id.areamenu);
		 pr = (ProgressBar) findViewById(R.id.progressBar); 
		 countChar= (TextView) findViewById(R.id.count);
		 
		 
		 listName = new ArrayList<String>();
		 listID = new ArrayList<String>();
		 listTemp = new ArrayList<String>();
		 
		 listIDPlace = new ArrayList<String>();
		 listPlace = new ArrayList<String>();
		 listObject = new ArrayList<FriendObject>();
		 listPlaceObject = new ArrayList<FriendObject>();
		 
		 listRespond = new ArrayList<UserObject>();
		 
		 // Token and session go with every request; uid is sent as user_id when a post is made.
		 token = Credential.getCredentialData(this, "access_token");
		 session = Credential.getCredentialData(this, "session_data");
		 uid = Credential.getCredentialData(this, "user_id_data");
		 
		 prefData= getPreferences(MODE_PRIVATE);
	     KEY_DATA="friend_list_data";
	     KEY_DATA_PLACE ="place_list_data";
	     
	     // The source chooser opens at once, so a new screen always starts by asking for a photo.
	     cropimage();
		 buttMenu.setOnClickListener(new OnClickListener() {
			@Override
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
		 
		 // Tapping the preview opens the chooser again so the photo can be replaced.
		 uploadPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cropimage();
				}});
		 
		// This local variable hides the boolean field of the same name. The mounted check matches
		// the one in takePicture, so the camera and the crop use the file picked here.
		String state = Environment.getExternalStorageState(); 
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) { 
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        // After each edit the counter shows 500 minus the real length, so 12 typed characters give
        // 488.
        txwatcher = new TextWatcher() {
 	        public void afterTextChanged(Editable s) {
 	        	int le = editstatus.getText().length();
 				int re = 500 - le;
 				countChar.setText(String.valueOf(re));
 	        }
 	        // Before an edit, an estimate of start+after is shown while it is under 500; for
 	        // example start 10 and after 1 gives 489. afterTextChanged then replaces it with the
 	        // real count.
 	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 	        	int tick = start+after;
 	           if(tick<500){
 	        	  int remaining = 500-tick;
 	            	countChar.setText(String.valueOf(remaining));
 	           }
 	       } 
 	        
 	       public void onTextChanged(CharSequence s, int start, int before, int count)
 	        {       	
 	        }

        };	 
        editstatus.addTextChangedListener(txwatcher);
        editstatus.setOnFocusChangeListener(this);	
        // The "with" button stays disabled until OpenDataImWith finishes with a non-empty friend
        // list.
        ButtonMenu();
        ButtonShare();
        
        new OpenDataImWith().execute();
	}
	/**
	 * A new tracker is made on each call. Without a fix it shows the settings prompt, and onResume
	 * tries again when the user comes back from settings.
	 */
	public void detectGPS(){
		gps= new GPSTracker(this);
        if (gps.canGetLocation()) {
        	latitude = Double.toString(gps.getLatitude());
        	longitude = Double.toString(gps.getLongitude());
        } 
          else {
        	gps.showSettingsAlert();
          }
	}
	@Override
	protected void onResume() {
		super.onResume();
		detectGPS();
	}
	/**
	 * Every menu item hides the menu area, restores the menu icon, clears state and opens its
	 * screen; the picture item opens a new instance of this same activity.
	 */
	public void ButtonMenu(){
		 buttShareAct = (ImageButton)findViewById(R.id.shareact);
		 buttSharePic = (ImageButton)findViewById(R.id.sharepic);
		 buttColl = (ImageButton)findViewById(R.id.collague);
		 buttProfile = (ImageButton)findViewById(R.id.profile);
		 buttShareAct.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ShareActivity.show(SharePictureActivity.this);
				state =false;
			}
		});
		 buttSharePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				SharePictureActivity.show(SharePictureActivity.this);
				state =false;
			}
		});
		 buttColl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					areaMenu.setVisibility(View.GONE);
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					CollagueActivity.show(SharePictureActivity.this);
					state =false;
				}
			});
		 buttProfile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					areaMenu.setVisibility(View.GONE);
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					ProfileTimelineActivity.show(SharePictureActivity.this);
					state =false;
				}
			});
	}
	/**
	 * Reads the linked-account values, sets the starting toggle state of the two share buttons
	 * from them, and wires all share and tag buttons.
	 */
	public void ButtonShare(){
		ATOKFB = Credential.getCredentialData(this, "fb_access_token");
		LOGINFB = Credential.getCredentialData(this, "data_login_fb");
		
		ATOKTWIT = Credential.getCredentialData(this, "atok_twitter");
		
		 buttimwith = (Button)findViewById(R.id.buttimwith);
		 buttimat = (Button)findViewById(R.id.buttimat);
		 buttimwith.setEnabled(false);
		 
		 shareFB = (ImageButton)findViewById(R.id.sharefb);
		 shareTwitter = (ImageButton)findViewById(R.id.sharetwitter);
		 shareMoment = (Button)findViewById(R.id.sharemoment);
		 buttimwith = (Button)findViewById(R.id.buttimwith);
		 buttimat = (Button)findViewById(R.id.buttimat);
		 
		 // A stored Facebook login turns the Facebook toggle on from the start.
		 if(LOGINFB.equals("")){
			 shareFB.setBackgroundResource(R.drawable.button_sharefacebook_uf);
			 statefb=false;
		 }
		 else{
			 shareFB.setBackgroundResource(R.drawable.button_sharefacebook_f);
			 statefb=true;
		 }
		 if(ATOKTWIT.equals("")){
			 shareTwitter.setBackgroundResource(R.drawable.button_sharetwitter_uf);
			 statetwitter=false;
		 }
		 else {
		 statetwitter=true;
			 shareTwitter.setBackgroundResource(R.drawable.button_sharetwitter_f);
		 }
		 shareTwitter.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
			// Turning the toggle on without a stored token first opens the Twitter screen; the
			// toggle is marked on whatever that screen does, because ATOKTWIT is not read again
			// here.
			if (!statetwitter) {
				if(ATOKTWIT.equals("")){
				 Twitter.show(SharePictureActivity.this,status2,"3","","","");	
				}
				statetwitter=true;
				 shareTwitter.setBackgroundResource(R.drawable.button_sharetwitter_f);

			} 
		else {
				statetwitter=false;
				shareTwitter.setBackgroundResource(R.drawable.button_sharetwitter_uf);
			}
			   }
		 });
		 shareFB.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				// Same pattern as the Twitter toggle: with no stored login, turning it on opens
				// the Facebook screen first.
				if (!statefb) {
					if(LOGINFB.equals("")){
					 FacebookSocial.show(SharePictureActivity.this, status2,"", "1","");
					}
					statefb=true;
					shareFB.setBackgroundResource(R.drawable.button_sharefacebook_f);
				} 
				else {
					statefb=false;
					shareFB.setBackgroundResource(R.drawable.button_sharefacebook_uf);
				}
			}
		 });
		 shareMoment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The type field is "2" for an empty caption and "3" otherwise; the photo in
					// ba1 goes with both.
					status2 = editstatus.getText().toString();
					if(status2.equals("")){
						type = "2";
					}
					else {
						type = "3";
					}
					new UpdateStatus().execute();
				}
			});
		 buttimwith.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared because the dialog's confirm button appends every checked ID; without
				// this, earlier picks would be sent twice.
				listTemp.clear();
				listFriend();
			}
		});
		 buttimat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows any cached places, fetches places near the current coordinates, then
					// opens the place dialog.
					new OpenPlace().execute();
				}
			});
	}
 /**
  * Called from UpdateStatus.doInBackground. A null stream counts as a network failure; exceptions
  * are only printed, so the flags keep their old values.
  */
 public void fetchStatus() {
        InputStream is;
        try {
			is = postStatus("https://backend.example/rest/moments/add.json");
			if(is == null){
				networkSlow = true;
			}
			else {
				networkSlow = false;
				parsingStatus(is);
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
     * Builds the form in a fixed order: type, user_id, body and photo, then one im_with[i] per
     * tagged friend, then im_at only if a place was chosen. For example, two friends and no place
     * add im_with[0] and im_with[1] and no im_at.
     */
    private InputStream postStatus(String url2) {
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
    	nameValuePairs.add(new BasicNameValuePair("type", type));
    	nameValuePairs.add(new BasicNameValuePair("user_id", uid));
    	nameValuePairs.add(new BasicNameValuePair("body", status2));
    	nameValuePairs.add(new BasicNameValuePair("photo", ba1));
    	
    	if(listTemp.size()!=0){
    		for(int i=0 ; i <listTemp.size();i++){
    			nameValuePairs.add(new BasicNameValuePair("im_with["+i+"]", listTemp.get(i)));
    		}
    	}
    	if(!id.equals("")){
    		nameValuePairs.add(new BasicNameValuePair("im_at", id));
    	}

    	GetInputStream getIS = new GetInputStream(this);
    	return getIS.postInputStream2(url2, token, session, nameValuePairs);
    }
    /**
     * A reply of exactly "[]" means no content and leaves listRespond unchanged; any other reply
     * replaces it with the parsed list.
     */
    private void parsingStatus(InputStream is) throws JSONException, IOException {	
			String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
			Log.e("isi","isi"+insStr);
			isNoContent = false;
			if(insStr.equals("[]")){
				isNoContent = true;
			}
			else{
				ParseUser parseUser = new ParseUser();
				listRespond = parseUser.getArrayListRespondObject(insStr);
			}
    }
    /*upload dengan photo*/
    public void cropimage() {
		// The chooser cannot be dismissed, so the user must choose. Row 0 opens the camera, row 2
		// closes this screen with the slide-out animation, and any other row (row 1) opens the
		// gallery.
		String[] items = new String[] { "Take from camera", "Select from gallery","Cancel" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					takePicture();
				} else if(item==2){
					finish();
                    overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
				}
				else {
					openGallery();
				}
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Fires the camera intent with the output target chosen below. If no camera app exists, the
	 * ActivityNotFoundException is caught and nothing happens.
	 */
	private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);        
        try {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
            	mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
                // without external storage the camera writes through the app's content provider
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
        }
    }

	private void openGallery() {
		// The picked image comes back as a content Uri, which onActivityResult copies into
		// mFileTemp.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }
	
	/**
	 * The crop screen reads and writes mFileTemp. The 3:3 aspect gives a square crop, scaled to a
	 * 300 by 300 output.
	 */
	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }
	
	/**
	 * Copies in 1024-byte chunks until read returns -1; the caller must close both streams.
	 */
	public static void copyStream(InputStream input, OutputStream output)
	        throws IOException {
	    byte[] buffer = new byte[1024];
	    int bytesRead;
	    while ((bytesRead = input.read(buffer)) != -1) {
	        output.write(buffer, 0, bytesRead);
	    }
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as a user cancel, returns here and leaves the current
        // photo and ba1 as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
	        case REQUEST_CODE_GALLERY:
	        	try {
	                // The gallery image is copied into mFileTemp so the crop screen always works
	                // on that one file; if the copy throws, no crop is started.
	                InputStream inputStream = getContentResolver().openInputStream(data.getData());
	                FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
	                copyStream(inputStream, fileOutputStream);
	                fileOutputStream.close();
	                inputStream.close();
	                startCropImage();
	        	} catch (Exception e) {
	        		break;
	        	}
	        	
	            break;
	        case REQUEST_CODE_TAKE_PICTURE:
	        	// The camera has already written to the EXTRA_OUTPUT target, so the crop can start
	        	// at once.
	        	startCropImage();    
	        	break;
	        case REQUEST_CODE_CROP_IMAGE:
	        	// The returned path only gates the step; the bitmap is decoded from mFileTemp,
	        	// which the crop screen was given.
	        	String path = data.getStringExtra("image-path");
	        	if (path == null) {
	                return;
                }
	        	photo = BitmapFactory.decodeFile(mFileTemp.getPath());
	        	uploadPhoto.setImageBitmap(photo);
	        	codebmp();
	            break;
        }
        // Reached only by cases that break; the crop case returns early when no path comes back.
        super.onActivityResult(requestCode, resultCode, data);
    }
	/**
	 * Compresses the current photo to JPEG at quality 90 and Base64-encodes the bytes into ba1.
	 * With Base64.DEFAULT the output is wrapped into lines.
	 */
	public void codebmp(){
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, bao);  
        byte[] ba = bao.toByteArray();
        ba1 = Base64.encodeToString(ba, Base64.DEFAULT);
	}
	
	/**
	 * oldData is the cached raw reply. Passing it to parsing lets an unchanged reply be recognised
	 * without saving it again.
	 */
	public void fetchDataFriend(String oldData) {
        InputStream is;
        try {
			is = postData("https://backend.example/rest/moments/get_user_im_with.json");
			if(is == null){
				networkSlow = true;
			}
			else {
				networkSlow = false;
				parsing(oldData, is);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    private InputStream postData(String url2) {
    	// The user ID is read again from credentials with the same key that filled uid in
    	// onCreate.
    	String user = Credential.getCredentialData(this, "user_id_data");
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
    	nameValuePairs.add(new BasicNameValuePair("user_id", user));
    	GetInputStream getIS = new GetInputStream(this);
    	return getIS.postInputStream2(url2, token, session, nameValuePairs);
    }
    /**
     * There are three cases. With no cache, a non-empty reply is saved under KEY_IMWITH and the
     * name and ID lists are rebuilt. A reply equal to the cache rebuilds the lists without saving.
     * A different reply is saved and rebuilt. In the first and third cases a "[]" reply only sets
     * isNoContent, so the earlier lists and cache remain.
     */
    private void parsing(String oldData, InputStream is) throws JSONException, IOException {	
    	if(oldData.equals("")){
    		samedata = false;
    		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
			isNoContent = false;
			if(insStr.equals("[]")){
				isNoContent = true;
			}
			else{
				Credential.saveCredentialData(SharePictureActivity.this, "KEY_IMWITH", insStr);
				listObject.clear();
				listName.clear();
				listID.clear();
				
				parseFriend = new ParseFriend();
				listObject = parseFriend.getArrayListObject(insStr);
				for(int i = 0; i < listObject.size();i++){
					listName.add(listObject.get(i).getFullname());
					listID.add(listObject.get(i).getUser_id());
				}
			}
    	}
    	else {
    		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
			isNoContent = false;
			// OpenDataImWith also comes through here with a stream made from the cache itself, so
			// the cached list fills the lists before any network call.
			if(oldData.equals(insStr)){
				samedata = true;
				parseFriend = new ParseFriend();
				listObject.clear();
				listName.clear();
				listID.clear();
				
				listObject = parseFriend.getArrayListObject(insStr);
				for(int i = 0; i < listObject.size();i++){
					listName.add(listObject.get(i).getFullname());
					listID.add(listObject.get(i).getUser_id());
				}
			}
			else {
				samedata = false;
				if(insStr.equals("[]")){
					isNoContent = true;
				}
				else{
					Credential.saveCredentialData(SharePictureActivity.this, "KEY_IMWITH", insStr);
					listObject.clear();
					listName.clear();
					listID.clear();
					
					parseFriend = new ParseFriend();
					listObject = parseFriend.getArrayListObject(insStr);
					for(int i = 0; i < listObject.size();i++){
						listName.add(listObject.get(i).getFullname());
						listID.add(listObject.get(i).getUser_id());
					}
				}
			}
    	}
    }
    /** latest place **/
    public void fetchDataLatestPlace() {
        // Runs on a background thread from OpenPlace or OpenPlace2; it follows the same
        // null-stream and exception handling as fetchStatus.
        InputStream is;
        try {
			is = postDataPlace("https://backend.example/rest/moments/nearest_im_at.json");
			if(is == null){
				networkSlow = true;
			}
			else {
				networkSlow = false;
				parsingPlace(is);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    private InputStream postDataPlace(String url2) {
    	// Sends only the coordinates from detectGPS; the server picks the nearby places.
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    	nameValuePairs.add(new BasicNameValuePair("lat", latitude));
    	nameValuePairs.add(new BasicNameValuePair("lon", longitude));
    	GetInputStream getIS = new GetInputStream(this);
    	return getIS.postInputStream2(url2, token, session, nameValuePairs);
    }
    /**
     * A reply of exactly "[]" sets isNoContent and keeps the current lists. Any other reply is
     * cached in preferences and rebuilt into the parallel name and ID lists.
     */
    private void parsingPlace(InputStream is) throws JSONException, IOException {	
    	String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
    	isNoContent = false;
    	if(insStr.equals("[]")){
			isNoContent = true;
		}
    	else{
    		saveInputStreamToPreferencePlace(insStr);
    		Log.e("place","place"+insStr);
    		ParseFriend parsePlace = new ParseFriend();
    		listPlaceObject = parsePlace.getArrayListObject(insStr);
    		listPlace.clear();
    		listIDPlace.clear();
    		for(int i = 0; i < listPlaceObject.size();i++){
				listPlace.add(listPlaceObject.get(i).getName());
				listIDPlace.add(listPlaceObject.get(i).getPlace_id());
			}
		}
    }
    private void saveInputStreamToPreferencePlace(String insStr) {
    	try {
    		SharedPreferences prefData = getPreferences(MODE_PRIVATE);
    		Editor prefDataEditor = prefData.edit();            
    		prefDataEditor.putString(KEY_DATA_PLACE, insStr);
    		// commit writes synchronously; any exception is ignored, so a failed save just leaves
    		// the old cache.
    		prefDataEditor.commit();
    	} catch (Exception e) {
    	}
    }
	/**
	 * Only runs the share steps when the first reply item has status "1". The server message is
	 * shown as a toast whenever the reply list is not empty.
	 */
	public void showView(){
			if(!listRespond.isEmpty()){
				final String stat = listRespond.get(0).getStatus();
				final String link=listRespond.get(0).getMoment_detail();
				final String url_image=listRespond.get(0).getUrl_image();
				if (stat.equals("1")){
					if(statetwitter){
						String status3;
						// The suffix depends on the tags. With no friends and no place it is
						// empty; with a place only it is "(At X)"; with friends only it is "(with
						// A,B,)"; with both, caption "Lunch", selected "A,B," and place button
						// text "At Cafe" give "Lunch(with A,B, At Cafe)".
						if(selected.equals("")){
							if(id.equals("")){
								status3 = status2;
							}
							else {
								status3 =status2+"("+buttimat.getText().toString()+")";
							}
						}
						else{ 
							if(id.equals("")){
								status3 = status2+"(with "+selected+")";
							}
							else{
								status3 = status2+"(with "+selected+" "+buttimat.getText().toString()+")";
						    }
						}
						// A longer text keeps its first 100 characters plus "..", so a
						// 130-character text becomes 102 characters.
						if (status3.length()>100){
							status3= status3.substring(0, 100)+"..";
						}
						if(status3.length() < 141){
							if(statefb){
								// When Facebook is also on, the Facebook text is built from the
								// caption field. It is still filled here because UpdateStatus
								// clears the field only after showView returns.
								String status5 = editstatus.getText().toString();
									if(selected.equals("")){
										if(id.equals("")){
											status4 = status5;
										}
										else {
											status4 =status5+"("+buttimat.getText().toString()+")";
										}
									}
									else{ 
										if(id.equals("")){
											status4 = status5+"(with "+selected+")";
										}
										else{
											status4 = status5+"(with "+selected+" "+buttimat.getText().toString()+")";
									    }
									}
								// With both services on, one call to the Twitter screen also
								// carries the Facebook text, the moment link and the image URL.
								Twitter.show(SharePictureActivity.this, status3+"-"+link, "2", link, status4,url_image);
							}
							else
							Twitter.show(SharePictureActivity.this, status3+"-"+link, "2", "", "","");
						}
						else
						Toast.makeText(getApplicationContext(), "Status is over 140 characters in Twitter", Toast.LENGTH_SHORT).show();
						}
					// The Facebook-only path builds the same suffix and passes the moment link and
					// image URL to the Facebook screen.
					if(statefb&&(!statetwitter)){
						String status5 = editstatus.getText().toString();
						if(selected.equals("")){
							if(id.equals("")){
								status4 = status5;
							}
							else {
								status4 =status5+"("+buttimat.getText().toString()+")";
							}
						}
						else{ 
							if(id.equals("")){
								status4 = status5+"(with "+selected+")";
							}
							else{
								status4 = status5+"(with "+selected+" "+buttimat.getText().toString()+")";
						    }
						}
						FacebookSocial.show(SharePictureActivity.this, status4, link, "3",url_image);
					}
					// With neither service on, this screen closes and the timeline opens.
					if(!statefb&&!statetwitter){
						finish();
						TimelineActivity.show(SharePictureActivity.this);
					}
				}
				Toast.makeText(this, listRespond.get(0).getMessage() , Toast.LENGTH_LONG).show();
			}
	}
	
    /**
     * Opens a full-screen dialog with a multiple-choice list over listName. The empty click
     * listener on the content area takes taps on that area without action.
     */
    private void listFriend(){
		dialogFriend = new Dialog(this, R.style.Theme_Transparent);
		dialogFriend.setContentView(R.layout.dialog_list_and_2button);
		dialogFriend.getWindow().setLayout(width, height);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, listName);
		final RelativeLayout areaAdapter = (RelativeLayout) dialogFriend
				.findViewById(R.id.area_dialog);
		final ListView myList = (ListView) dialogFriend
				.findViewById(R.id.listView);
		
		myList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		myList.setAdapter(adapter);
		
		Button textPositive = (Button) dialogFriend
				.findViewById(R.id.text_positive);
		textPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFriend.dismiss();
				selected ="";
				String select = "";
				// For each checked row, the name is added to selected with a trailing comma, added
				// to select with no separator, and the ID at the same position is added to
				// listTemp.
				int cntChoice = myList.getCount();
				SparseBooleanArray sparseBooleanArray = myList
						.getCheckedItemPositions();
				for (int i = 0; i < cntChoice; i++) {
					if (sparseBooleanArray.get(i)) {
						selected += myList.getItemAtPosition(i).toString()+",";
						select +=myList.getItemAtPosition(i).toString();
						listTemp.add(listID.get(i));
					}
				}
				Gson g = new Gson();
				gs = g.toJson(listTemp);
				if (listTemp.size()==0){
					buttimwith.setText("I'm with..");
				}
				else{
					if (listTemp.size()==1 ){
						buttimwith.setText("With "+select);
					}
					else{
						buttimwith.setText("With "+listTemp.size()+" other people");
					}
				}
			}
		});	
		
		areaAdapter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialogFriend.show();	
	}	
    /**
     * Single-choice dialog over listPlace, with a search field and a create-place button. Each
     * list is rebuilt from whatever the last place reply left.
     */
    private void listPlace(){
		dialogFriend = new Dialog(this, R.style.Theme_Transparent);
		dialogFriend.setContentView(R.layout.dialog_listplace_and_2button);
		dialogFriend.getWindow().setLayout(width, height);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, listPlace);
		
		final RelativeLayout areaAdapter = (RelativeLayout) dialogFriend.findViewById(R.id.area_dialog);
		final ListView myList = (ListView) dialogFriend.findViewById(R.id.listView);
		
		myList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		myList.setAdapter(adapter);
		adapter.setNotifyOnChange(true);
		
		final EditText searchfield = (EditText)dialogFriend.findViewById(R.id.fieldsearch);
		searchfield.setOnEditorActionListener(new OnEditorActionListener() {	
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's Go action runs a search, and an empty query shows a toast
				// instead. Returning false lets the default editor handling go on.
				if(actionId==EditorInfo.IME_ACTION_GO){
					textCaption = searchfield.getText().toString();
					if (textCaption.equals("")){
						Toast.makeText(SharePictureActivity.this, "Please complete search field", Toast.LENGTH_LONG).show();
					}
					else{
						new SearchPlace().execute();
					}
					searchfield.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    		imm.hideSoftInputFromWindow(searchfield.getWindowToken(), 0);
				}
				return false;
			}
		});
		Button createplace = (Button) dialogFriend.findViewById(R.id.createplace);
		Button textPositive = (Button) dialogFriend.findViewById(R.id.text_positive);
		textPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFriend.dismiss();
				// This local selected hides the friend-name field, so confirming a place leaves
				// the friend tags alone. id is reset and then set to the ID at the checked row.
				String selected =""; id="";
				int cntChoice = myList.getCount();
				SparseBooleanArray sparseBooleanArray = myList
						.getCheckedItemPositions();
				for (int i = 0; i < cntChoice; i++) {
					if (sparseBooleanArray.get(i)) {
						selected += myList.getItemAtPosition(i).toString();
						id = listIDPlace.get(i);
					}
				}
				
				if (selected.equals("")){
					buttimat.setText("I'm at..");
				}
				else{
						buttimat.setText("At "+selected);
				}
			}
		});	
		
		areaAdapter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		createplace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the list before the create form opens in the same dialogFriend field.
				dialogFriend.dismiss();
				listCreatePlace();
			}
		});
		dialogFriend.show();	
	}
    private void listCreatePlace(){
		dialogFriend = new Dialog(this, R.style.Theme_Transparent);
		dialogFriend.setContentView(R.layout.dialog_createplace_and_2button);
		dialogFriend.getWindow().setLayout(width, height);
		
		final RelativeLayout areaAdapter = (RelativeLayout) dialogFriend.findViewById(R.id.area_dialog);
		// This local progress bar belongs to the create dialog and hides the screen's own field of
		// the same name.
		final ProgressBar pr = (ProgressBar) dialogFriend.findViewById(R.id.progressBar);
		final EditText editname = (EditText) dialogFriend.findViewById(R.id.placename);
		final EditText editaddress = (EditText) dialogFriend.findViewById(R.id.address);
		Button textPositive = (Button) dialogFriend.findViewById(R.id.text_positive);
		textPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				placename = editname.getText().toString();
				address = editaddress.getText().toString();
				// Both the name and the address are required before any request is sent.
				if(placename.equals("")|| address.equals("")){
					Toast.makeText(SharePictureActivity.this, "Please complete the field", Toast.LENGTH_SHORT).show();
				}
				else{
					pr.setVisibility(View.VISIBLE);
					new CreatePlace().execute();
				}
			}
		});	
		
		areaAdapter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialogFriend.show();
	}
    /**
     * After a place is created, OpenPlace2 fetches nearby places again and swaps the create form
     * for the refreshed list. On a network failure the form stays open with its spinner showing.
     */
    public class CreatePlace extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			fetchCreatePlace();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(networkSlow){
				Toast.makeText(SharePictureActivity.this,"You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();
			}
			else{
				new OpenPlace2().execute();
			}
		}
	}
    public void fetchCreatePlace() {
        InputStream is;
        try {
			is = postCreatePlace("https://backend.example/rest/moments/create_im_at.json");
			if(is == null){
				networkSlow = true;
			}
			else {
				networkSlow = false;
				// The create reply is only checked for "[]"; nothing from it is stored.
				parsingCreatePlace(is);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    private InputStream postCreatePlace(String url2) {
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
    	nameValuePairs.add(new BasicNameValuePair("lat", latitude));
    	nameValuePairs.add(new BasicNameValuePair("lon", longitude));
    	nameValuePairs.add(new BasicNameValuePair("name", placename));
    	nameValuePairs.add(new BasicNameValuePair("address", address));
    	GetInputStream getIS = new GetInputStream(this);
    	return getIS.postInputStream2(url2, token, session, nameValuePairs);
    }
    private void parsingCreatePlace(InputStream is) throws JSONException, IOException {	
    	String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
    	isNoContent = false;
    	if(insStr.equals("[]")){
			isNoContent = true;
		}
    }
    /**
     * On success it closes the open place dialog and reopens listPlace, which now shows the search
     * results. A "[]" reply leaves the lists as they were, so the old list reappears.
     */
    public class SearchPlace extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			fetchSearchPlace();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(networkSlow){
				Toast.makeText(SharePictureActivity.this,"You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();
			}
			else{
				dialogFriend.dismiss();
				listPlace();
			}
		}
	}
    public void fetchSearchPlace() {
        InputStream is;
        try {
			is = postSearchPlace("https://backend.example/rest/moments/search_im_at.json");
			if(is == null){
				networkSlow = true;
			}
			else {
				networkSlow = false;
				parsingSearchPlace(is);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    private InputStream postSearchPlace(String url2) {
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
    	// The search sends only the typed name, with no coordinates.
    	nameValuePairs.add(new BasicNameValuePair("name", textCaption));
    	GetInputStream getIS = new GetInputStream(this);
    	return getIS.postInputStream2(url2, token, session, nameValuePairs);
    }
    private void parsingSearchPlace(InputStream is) throws JSONException, IOException {	
    	String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
    	isNoContent = false;
    	if(insStr.equals("[]")){
			isNoContent = true;
		}
    	else{
    		// Search results also become the cached place list, so the next OpenPlace shows them
    		// first.
    		saveInputStreamToPreferencePlace(insStr);
    		ParseFriend parsePlace = new ParseFriend();
    		listPlaceObject = parsePlace.getArrayListObject(insStr);
    		listPlace.clear();
    		listIDPlace.clear();
    		for(int i = 0; i < listPlaceObject.size();i++){
				listPlace.add(listPlaceObject.get(i).getName());
				listIDPlace.add(listPlaceObject.get(i).getPlace_id());
			}
    	}
    }
    
    /**
     * Loads the friend list for the "with" dialog: first from the KEY_IMWITH cache on the UI
     * thread, then from the server.
     */
    class OpenDataImWith extends AsyncTask<Void, Void, Void> {
    	private String oldData = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			oldData = Credential.getCredentialData(SharePictureActivity.this, "KEY_IMWITH");
			if (!oldData.equals("")) {
				try {
					// Passing the cache as both the old data and the stream takes the equal-data
					// branch of parsing, which fills the lists without saving.
					parsing(oldData, new ByteArrayInputStream(oldData.getBytes()));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
				fetchDataFriend(oldData);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (networkSlow) {
				Toast.makeText(SharePictureActivity.this,
						"You have network problem. Check Your network setting", Toast.LENGTH_LONG)
						.show();
			} else {
					// The button is enabled only after a successful, non-empty fetch; after a
					// network failure it stays disabled even if the cache filled the lists.
					if (!isNoContent) {
						Log.e("butim", "im= "+samedata);
					    buttimwith.setEnabled(true);
					}
			}
		}
	}
    
    /**
     * Shows the spinner, fills the place lists from the preference cache, fetches nearby places,
     * and opens the place dialog unless the reply was empty.
     */
    class OpenPlace extends AsyncTask<Void, Void, Void> {
    	private String oldData = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pr.setVisibility(View.VISIBLE);
			if (prefData.contains(KEY_DATA_PLACE)) {
				oldData = prefData.getString(KEY_DATA_PLACE, "");
				if (!oldData.equals("")) {
					try {
						// Parsing the cache also writes it back under the same key, since
						// parsingPlace saves every non-empty reply.
						parsingPlace(new ByteArrayInputStream(oldData.getBytes()));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			fetchDataLatestPlace();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (networkSlow) {
				Toast.makeText(SharePictureActivity.this,"You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();
			} 
			else {
				if (!isNoContent) {
					listPlace();
				}
			}
			pr.setVisibility(View.GONE);
		}
	}
    
    /**
     * Same steps as OpenPlace but without the spinner; it closes the open create-place dialog
     * before showing the list.
     */
    class OpenPlace2 extends AsyncTask<Void, Void, Void> {
    	private String oldData = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (prefData.contains(KEY_DATA_PLACE)) {
				oldData = prefData.getString(KEY_DATA_PLACE, "");
				if (!oldData.equals("")) {
					try {
						parsingPlace(new ByteArrayInputStream(oldData.getBytes()));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			fetchDataLatestPlace();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (networkSlow) {
				Toast.makeText(SharePictureActivity.this,"You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();
			} 
			else {
				if (!isNoContent) {
					dialogFriend.dismiss();
					listPlace();
				}
			}
		}
	}
    
	/**
	 * Shows the spinner, posts the moment, hands a successful reply to showView, and then resets
	 * the form.
	 */
	class UpdateStatus extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pr.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			fetchStatus();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (networkSlow) {
				Toast.makeText(SharePictureActivity.this,"You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();
			} else {
				if(!isNoContent){
					showView();
				}
			}
			pr.setVisibility(View.GONE);
			// The reset comes after showView, which still reads the caption, selected and id, and
			// it runs whether or not the post succeeded; ba1 and the photo preview are kept.
			editstatus.setText("");
			listTemp.clear();
			buttimat.setText("I'am at..");
			buttimwith.setText("I'am with..");
			id ="";selected="";
		}
	}
	/**
	 * Closes this screen when the logout action arrives.
	 */
	public class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.package.ACTION_LOGOUT")) {
				finish();
			}
		}
	}
	/**
	 * The base call already finishes the activity; the finish call and the slide-out animation
	 * follow it.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
	}
	/**
	 * The context must be an Activity, because it is cast to one to set the slide-in animation.
	 */
	public static void show(Context context) {
		Intent intent = new Intent(context, SharePictureActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_top);
	}
	@Override
	public void onFocusChange(View arg0, boolean arg1) {
		
	}
}
