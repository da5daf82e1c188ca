/*
 * Shows an editable profile form filled from values kept by Credential, checks the input, and
 * posts the changes in the background. It also replaces the avatar or cover picture through camera
 * or gallery, then crop, then upload, toggles the social links, and signs the user out. Saving
 * runs submitdata, then InputDataEditDataProfil, fetchDataUser, postData and parsing, which leave
 * statusEdit and messageEdit for onPostExecute to read. The stored "type" value ("ava" or "cov")
 * carries which picture is being changed across the chain of activity results, and listTidkirim
 * carries the chosen business ids into postData. Signing out broadcasts a logout action that
 * LogoutReceiver answers by finishing the activity.
 */
package com.calnevel.hipminet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.calnevel.hipminet.classes.ProcessLogin;
import com.calnevel.hipminet.object.BusinessObject;
import com.calnevel.hipminet.social.FacebookSocial;
import com.calnevel.hipminet.social.Twitter;
import com.calnevel.hipminet.util.Credential;
import com.calnevel.hipminet.util.GetInputStream;
import com.calnevel.hipminet.util.GetStringFromInputStream;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import eu.janmuller.android.simplecropimage.CropImage;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch and one onFocusChange switch serve every registered view, told apart by view
 * id.
 */
public class ProfileEditActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

	private ImageButton buttMenu, buttShareAct, buttSharePic, buttColl, buttProfile, buttAdd;
	private Button buttSave, buttClearName, buttClearMail, buttClearPass, 
	buttClearPhone, buttClearPos, buttClearNamaP, buttClearWebP;
	private LinearLayout areaMenu;
	private RelativeLayout areaSignout;
	private ListView listViewCoew;
	/**
	 * True while the drop-down menu area is shown; each navigation case resets it to false after
	 * hiding the area.
	 */
	private boolean state;
	private EditText editName, editPosition, editPhonenumber, editEmail, editPassword, 
	editNamaP, editWebP;
	private CheckBox cbShowPwd;
	private ImageView avatar, imageCover;
	private TextView textCore;
	private ImageLoader imageLoader;
	private DisplayImageOptions options, options2, options3;
	private String uid, token,  session, urlimagecover, userCreate, userEmail, userFb, 
	userFullname, imageAva, userPhone, userPos, userPassword,
	userUsername, namaPerusahaan, webPerusahaan, arrcorebus, device_token, listcorebus,
	ATOKFB, LOGINFB, ATOKTWIT;
	/**
	 * Business term ids picked in the multi-choice dialog and sent by postData; if the dialog was
	 * never confirmed the list stays empty and a save sends no core_business_tid pairs.
	 */
	protected ArrayList<String> listTidkirim;
	private ProgressBar pr;
	/**
	 * Written by fetchDataUser and fetchRemove on the background thread and read in
	 * InputDataEditDataProfil.onPostExecute after the task finishes.
	 */
	public boolean networkSlow;
	public boolean isNoContent;
	/**
	 * Screen size in pixels from the display metrics; width is appended to the cover image URL and
	 * passed to ProcessLogin, and both values size the sign-out dialog.
	 */
	private int width, height; 
	private Dialog dialogSignout;
	private ToggleButton togFB, togTwitter;
	/**
	 * listcore holds the user's current businesses parsed from arrcorebus, listcoreall holds every
	 * choice parsed from listcorebus; index i of listcoreall and listnamecoreall describe the same
	 * entry.
	 */
	private ArrayList<BusinessObject> listcore, listcoreall = new ArrayList<BusinessObject>();
	private ArrayList<String> listnamecoreall = new ArrayList<String>();
	/**
	 * Request codes that let onActivityResult tell gallery, camera and crop results apart.
	 */
	public static final int REQUEST_CODE_GALLERY      = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;
	/**
	 * One temp file is shared by the camera output, the gallery copy and the crop input and
	 * output.
	 */
	public static final String TEMP_PHOTO_FILE_NAME = "avatar-photo-himpinet.jpg";

	
	/**
	 * Set once in onCreate, on external storage when it is mounted, otherwise in the app's files
	 * directory.
	 */
	private File                        mFileTemp;
	/**
	 * Last cropped image decoded in onActivityResult; postDataAvatar compresses and uploads it.
	 */
	private Bitmap photo;
	private BroadcastReceiver logoutReceiver;

	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

	@Override
	public void onStart() {
	  super.onStart();
	  EasyTracker.getInstance().activityStart(this);
	  EasyTracker.getTracker().sendView("Android - Edit Profile Menu");
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_edit_layout);

		// Registered before init so a logout broadcast from any activity, this one included,
		// finishes this screen.
		logoutReceiver = new LogoutReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(logoutReceiver, intentFilter);
		
		// Kept for the sign-out request, which sends it as device_token.
		this.device_token = Credential.getCredentialData(this, "device_token_data");
		// init parses the stored business lists as JSON; a parse failure is only logged, and init
		// stops at that point, so the steps after it do not run.
		try {
			init();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The same mounted test is repeated in takePicture to choose between a file URI and
		// InternalStorageContentProvider.CONTENT_URI for the camera output.
		String state = android.os.Environment.getExternalStorageState();
        if(state.equals(android.os.Environment.MEDIA_MOUNTED)){
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        }
        else{
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the image URLs on every resume so stored values changed while this screen was
		// paused are shown.
		this.imageAva = Credential.getCredentialData(this, "image_data");
		this.urlimagecover = Credential.getCredentialData(this, "background_image_data");
		imageLoader.displayImage(imageAva, avatar, options);
		// The cover URL gets the screen width as a query value, e.g. a width of 1080 appends
		// "&w=1080".
		imageLoader.displayImage(urlimagecover + "&w=" + width, imageCover, options2);
	}
	
	/**
	 * Builds the image options, reads every stored profile value, binds views and listeners, fills
	 * the form and parses the two business lists; onCreate must call it before anything touches
	 * imageLoader or the views.
	 */
	public void init() throws JSONException {
		
		listTidkirim = new ArrayList<String>();
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Avatar images are cached in memory and on disc and drawn with a 300 px corner radius;
		// RGB_565 uses 2 bytes per pixel and has no alpha.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(300))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		// Cover images are cached on disc only and drawn unrounded.
		options2 = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		options3 = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
		
		
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
	    width = displaymetrics.widthPixels;
	    height = displaymetrics.heightPixels;
		
		this.uid = Credential.getCredentialData(this, "user_id_data");
		this.token = Credential.getCredentialData(this, "access_token");
		this.session = Credential.getCredentialData(this, "session_data");		
		this.urlimagecover = Credential.getCredentialData(this, "background_image_data");
		this.userCreate = Credential.getCredentialData(this, "user_create");
		this.userEmail = Credential.getCredentialData(this, "email");
		this.userFb = Credential.getCredentialData(this, "key_data_fb");
		this.userFullname = Credential.getCredentialData(this, "fullname_data");
		this.imageAva = Credential.getCredentialData(this, "image_data");
		this.userPhone = Credential.getCredentialData(this, "phone");
		this.userPos = Credential.getCredentialData(this, "user_position");
		this.userPassword = Credential.getCredentialData(this, "password");
		this.userUsername = Credential.getCredentialData(this, "username");
		this.namaPerusahaan = Credential.getCredentialData(this, "KEY_DATA_NAMAPERUSAHAAN");
		this.webPerusahaan = Credential.getCredentialData(this, "KEY_DATA_WEBPERUSAHAAN");
		this.arrcorebus = Credential.getCredentialData(this, "arrcorebuss");
		this.listcorebus = Credential.getCredentialData(this, "listcorebuss");
		
		Log.e("arrcorebus", "arrcorebus" + arrcorebus);
		Log.e("listcorebus", "listcorebus" + listcorebus);
		
		Credential.getCredentialData(this, "key_data_tw_at_tok");
		Credential.getCredentialData(this, "key_data_tw_at_sec");
		
		// LOGINFB and ATOKTWIT only decide the starting state of the two toggles below.
		ATOKFB = Credential.getCredentialData(this, "fb_access_token");
		LOGINFB = Credential.getCredentialData(this, "data_login_fb");
		ATOKTWIT = Credential.getCredentialData(this, "atok_twitter");
		
		buttMenu = (ImageButton) findViewById(R.id.menubutton);
		buttShareAct = (ImageButton) findViewById(R.id.shareact);
		buttSharePic = (ImageButton) findViewById(R.id.sharepic);
		buttColl = (ImageButton) findViewById(R.id.collague);
		buttProfile = (ImageButton) findViewById(R.id.profile);
		buttSave = (Button) findViewById(R.id.btn_save);
		
		buttClearName = (Button) findViewById(R.id.btn_clearname);
		buttClearMail = (Button) findViewById(R.id.btn_clearemail);
		buttClearPass = (Button) findViewById(R.id.btn_clearpass);
		buttClearPhone = (Button) findViewById(R.id.btn_clearphone);
		buttClearPos = (Button) findViewById(R.id.btn_clearpos);
		buttClearNamaP = (Button) findViewById(R.id.btn_clearnameperusahaan);
		buttClearWebP = (Button) findViewById(R.id.btn_clearwebperusahaan);
		
		buttAdd = (ImageButton) findViewById(R.id.ibtn_add);
		
		areaMenu = (LinearLayout) findViewById(R.id.areamenu);
		areaSignout = (RelativeLayout) findViewById(R.id.areasignout);
		
		pr = (ProgressBar) findViewById(R.id.progressBar);
		
		avatar = (ImageView) findViewById(R.id.avatar);
		imageCover = (ImageView) findViewById(R.id.coverimage);
		
		editName = (EditText) findViewById(R.id.edit_name);
		editPosition = (EditText) findViewById(R.id.edit_position);
		editPhonenumber = (EditText) findViewById(R.id.edit_phonenumber);
		editEmail = (EditText) findViewById(R.id.edit_email);
		editPassword = (EditText) findViewById(R.id.edit_password);
		editNamaP = (EditText) findViewById(R.id.edit_namaperusahaan);
		editWebP = (EditText) findViewById(R.id.edit_webperusahaan);
		
		cbShowPwd = (CheckBox) findViewById(R.id.cb_showpassword);
		
		textCore = (TextView) findViewById(R.id.text_core);
		
		togFB = (ToggleButton) findViewById(R.id.toogle_fb);
		togTwitter = (ToggleButton) findViewById(R.id.toogle_twitter);
		
		// Prefills the form from stored values; the password field starts empty, and an empty
		// password is sent as-is on save.
		editName.setText(this.userFullname);
		editPosition.setText(this.userPos);
		editPhonenumber.setText(this.userPhone);
		editEmail.setText(this.userEmail);
		editNamaP.setText(this.namaPerusahaan);
		editWebP.setText(this.webPerusahaan);
		
		buttMenu.setOnClickListener(this);
		buttShareAct.setOnClickListener(this);
		buttSharePic.setOnClickListener(this);
		buttColl.setOnClickListener(this);
		buttProfile.setOnClickListener(this);
		buttSave.setOnClickListener(this);
		areaSignout.setOnClickListener(this);
		avatar.setOnClickListener(this);
		imageCover.setOnClickListener(this);
		buttClearName.setOnClickListener(this);
		buttClearMail.setOnClickListener(this);
		buttClearPass.setOnClickListener(this);
		buttClearPos.setOnClickListener(this);
		buttClearPhone.setOnClickListener(this);
		buttClearNamaP.setOnClickListener(this);
		buttClearWebP.setOnClickListener(this);
		buttAdd.setOnClickListener(this);
		
		// Focus changes drive the visibility of each field's clear button (see onFocusChange).
		editName.setOnFocusChangeListener(this);
		editPosition.setOnFocusChangeListener(this);
		editPhonenumber.setOnFocusChangeListener(this);
		editEmail.setOnFocusChangeListener(this);
		editPassword.setOnFocusChangeListener(this);
		editNamaP.setOnFocusChangeListener(this);
		editWebP.setOnFocusChangeListener(this);
		
		// A non-empty stored value means the account is linked; these setChecked calls come before
		// the listeners are attached, so setting the starting state does not launch login or
		// logout tasks.
		if (LOGINFB.equals("")) {
		
		togFB.setChecked(false);
		
		} else {
		
			togFB.setChecked(true);
		
		}
		
		if (ATOKTWIT.equals("")) {
			
			togTwitter.setChecked(false);
			
		} else {
			
			togTwitter.setChecked(true);
			
		}
		
		togFB.setOnCheckedChangeListener(fblistener);
		togTwitter.setOnCheckedChangeListener(twlistener);
		
		cbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Unchecked masks the password; checked shows plain text.
				if (!isChecked) {
					editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				else {
					editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
				}
				
			}
		});

		imageLoader.displayImage(imageAva, avatar, options);
		imageLoader.displayImage(urlimagecover + "&w=" + width, imageCover, options2);
		
		
		// Each array element may carry "tid" and "name"; a missing key leaves "". For example
		// [{"tid":"7","name":"Retail"}] gives BusinessObject("7","Retail") and the text
		// "Retail\t\n".
		JSONArray itemArray = new JSONArray(arrcorebus);
		
		listcore = new ArrayList<BusinessObject>();
		
		ArrayList<String> listnamecore = new ArrayList<String>();
		
		for (int i = 0; i < itemArray.length(); i++) {
			String tidcore = "";
			String namecore = "";
			
			JSONObject jocore = itemArray.getJSONObject(i);

			if (jocore.has("tid")) {
				tidcore = jocore.optString("tid");
			}
			if (jocore.has("name")) {
				namecore = jocore.optString("name");
			}
			
			BusinessObject bo = new BusinessObject(tidcore, namecore);
			
			listcore.add(bo);
			listnamecore.add(namecore);
			
		}
		
		// Joins names with a tab and newline after each, so one business shows per line.
		String listString = "";
		for (String s : listnamecore) {
			listString += (s + "\t\n");

		}
		
		textCore.setText(listString);
		
		
		// Parses the full list of choices the same way, keeping listcoreall and listnamecoreall in
		// step so showdialogcore can map a checked index to its tid.
		JSONArray itemallArray = new JSONArray(listcorebus);

		listcoreall = new ArrayList<BusinessObject>();
		
		listnamecoreall = new ArrayList<String>();
		
		for (int i = 0; i < itemallArray.length(); i++) {
			String tidcore = "";
			String namecore = "";

			JSONObject jocore = itemallArray.getJSONObject(i);
			if (jocore.has("tid")) {
				tidcore = jocore.optString("tid");
			}
			if (jocore.has("name")) {
				namecore = jocore.optString("name");
			}
			
			BusinessObject bo = new BusinessObject(tidcore, namecore);

			listcoreall.add(bo);
			listnamecoreall.add(namecore);
			
		}
		
	
	}


	/**
	 * Checking starts the Facebook login task and unchecking starts the logout task; each task's
	 * onPostExecute sets the toggle to match.
	 */
	private CompoundButton.OnCheckedChangeListener fblistener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			if (isChecked) {
				new ProfileEditActivity.LoginFB().execute();
			} else {
				
				new ProfileEditActivity.LogoutFB().execute();
				
			}
			
			
		}
	};

	/**
	 * Only checking reacts, by opening the Twitter screen; unchecking does nothing here.
	 */
	private CompoundButton.OnCheckedChangeListener twlistener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			if (isChecked) {
				
				Twitter.show(ProfileEditActivity.this, "", "0", "", "", "");
				
			}
			
		}
	};

	/**
	 * Clears the "key_data_fb" preferences and closes any Facebook session with its token. With no
	 * active session it first creates and activates one so the clear still runs. Blanking
	 * "data_login_fb" makes the next init show the toggle off.
	 */
	private void logoutFB() {
		
		SharedPreferences settings = getSharedPreferences("key_data_fb", MODE_PRIVATE);
		settings.edit().clear().commit();

		Session session = Session.getActiveSession();
		if (session != null) {
			
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
			
		} else {
			
			session = new Session(ProfileEditActivity.this);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
			
		}
		
		Credential.saveCredentialData(this, "data_login_fb", "");
    	
	}
	
	@Override
	public void onClick(View v) {
		// Every registered view lands here and is told apart by its id.
		int id = v.getId();
		switch (id) {
		
		case R.id.menubutton :
			
			// Toggles the menu area and swaps the menu button background to match.
			if (!state) {
				buttMenu.setBackgroundResource(R.drawable.button_menu_uf2);
				areaMenu.setVisibility(View.VISIBLE);
				state=true;
			}
			else {
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				areaMenu.setVisibility(View.GONE);
				state=false;
			}

			break;

		// Each navigation case hides the menu and resets state before opening the target screen.
		case R.id.shareact :

			areaMenu.setVisibility(View.GONE);
			buttMenu.setBackgroundResource(R.drawable.bg_menu);
			ShareActivity.show(this);
			state=false;			
			break;

		case R.id.sharepic :

			areaMenu.setVisibility(View.GONE);
			buttMenu.setBackgroundResource(R.drawable.bg_menu);
			SharePictureActivity.show(this);
			state=false;			
			break;

		case R.id.collague :


			areaMenu.setVisibility(View.GONE);
			buttMenu.setBackgroundResource(R.drawable.bg_menu);
			CollagueActivity.show(this);
			state=false;			
			break;

		case R.id.profile :

			areaMenu.setVisibility(View.GONE);
			buttMenu.setBackgroundResource(R.drawable.bg_menu);
			ProfileTimelineActivity.show(this);
			state=false;			
			break;
			
		case R.id.areasignout :
			signOut();
			break;

		case R.id.btn_save :
			submitdata();
			break;

		// The target is stored as "ava" or "cov" before picking; gettype reads it back in
		// startCropImage, onActivityResult and the upload task to choose crop shape, view and
		// endpoint.
		case R.id.avatar :
			
			Credential.saveCredentialData(this, "type", "ava");
			optionPic();
			state=false;			
			break;
			
		case R.id.coverimage :
			
			Credential.saveCredentialData(this, "type", "cov");
			optionPic();
			state=false;			
			break;

		case R.id.btn_clearname :
			editName.setText("");
			break;
			
		case R.id.btn_clearpos :
			editPosition.setText("");
			break;
			
		case R.id.btn_clearphone :
			editPhonenumber.setText("");
			break;
		
		case R.id.btn_clearemail :
			editEmail.setText("");
			break;
			
		case R.id.ibtn_add :
			showdialogcore();
			break;
			
		case R.id.btn_clearnameperusahaan :
			editNamaP.setText("");
			break;
			
		case R.id.btn_clearwebperusahaan :
			editWebP.setText("");
			break;
			
		case R.id.btn_clearpass :
			editPassword.setText("");
			break;

		default :
			break;
		}
	}

	/**
	 * Shows every business name with none pre-checked and tracks the checked names and their tids
	 * in two parallel lists. OK replaces the displayed list and listTidkirim; Cancel discards the
	 * picks. For example, checking items 0 and 2 gives listTidkirim [tid0, tid2].
	 */
	private void showdialogcore() {
		final ArrayList<String> listmselecteditems = new ArrayList<String>(); 
		final ArrayList<String> listmselecteditemsTid = new ArrayList<String>();
		
		// The dialog needs an array; toArray fills the sized array in list order so index "which"
		// matches listcoreall.
		String[] stockArr = new String[listnamecoreall.size()];
		stockArr = listnamecoreall.toArray(stockArr);

		AlertDialog.Builder builder = new AlertDialog.Builder(ProfileEditActivity.this);
		builder.setTitle("pilih bisnis")
		.setMultiChoiceItems(stockArr, null, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
					listmselecteditems.add(listnamecoreall.get(which));

					listmselecteditemsTid.add(listcoreall.get(which).getTidBuss());
					
					Log.e("listcoreall", "listcoreall" + listcoreall.get(which).getTidBuss());
				} else if (listmselecteditems.contains(listnamecoreall.get(which))) {
					listmselecteditems.remove(listnamecoreall.get(which));					
					listmselecteditemsTid.remove(listcoreall.get(which).getTidBuss());
				}
			}
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				String listString = "";
				for (String s : listmselecteditems) {
					listString += (s + "\t\n");

				}
				
				textCore.setText(listString);
				
				// listTidkirim then refers to this dialog's list, so a later dialog builds a new
				// list rather than adding to this one.
				listTidkirim.clear();
				listTidkirim = listmselecteditemsTid;
				
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	/**
	 * Clears old errors, then runs every check so all bad fields are marked at once. The focus
	 * goes to the last failing field in check order: email, name, position, phone, company name,
	 * company web, password. For example, an empty email and an empty phone mark both, and phone
	 * gets the focus.
	 */
	private void submitdata() {
		editName.setError(null);
		editPosition.setError(null);
		editPhonenumber.setError(null);
		editEmail.setError(null);
		editPassword.setError(null);
		editNamaP.setError(null);
		editWebP.setError(null);

		String paramEmail = editEmail.getText().toString();
		String paramPassword = editPassword.getText().toString();
		String paramName = editName.getText().toString();
		String paramPos = editPosition.getText().toString();
		String paramPhone = editPhonenumber.getText().toString();
		String paramNamaP = editNamaP.getText().toString();
		String paramWebP = editWebP.getText().toString();
		
		boolean cancel = false;
		View focusView = null;

		int editColor = R.color.brown4;
		String strRequired = getString(R.string.error_field_required);

		ForegroundColorSpan fgCSpan = new ForegroundColorSpan(editColor);
		SpannableStringBuilder errorRequired = new SpannableStringBuilder(strRequired);
		// Colours the whole error text; flags 0 are passed as the span mode.
		errorRequired.setSpan(fgCSpan, 0, strRequired.length() , 0);

		// Email is required and must match the platform email pattern.
		if (TextUtils.isEmpty(paramEmail)) {
			editEmail.setError(errorRequired);
			focusView = editEmail;
			cancel = true;
		} else if (!isValidEmail(paramEmail)) {
			String er = getString(R.string.error_invalid_email);
			SpannableStringBuilder strer = new SpannableStringBuilder(er);
			strer.setSpan(fgCSpan, 0, er.length() , 0);
			editEmail.setError(strer);
			focusView = editEmail;
			cancel = true;
		}
		
		if (TextUtils.isEmpty(paramName)) {
			editName.setError(errorRequired);
			focusView = editName;
			cancel = true;
		} 
		
		if (TextUtils.isEmpty(paramPos)) {
			editPosition.setError(errorRequired);
			focusView = editPosition;
			cancel = true;
		} 
		
		if (TextUtils.isEmpty(paramPhone)) {
			editPhonenumber.setError(errorRequired);
			focusView = editPhonenumber;
			cancel = true;
		}
		
		if (TextUtils.isEmpty(paramNamaP)) {
			editNamaP.setError(errorRequired);
			focusView = editNamaP;
			cancel = true;
		}
		
		if (TextUtils.isEmpty(paramWebP)) {
			editWebP.setError(errorRequired);
			focusView = editWebP;
			cancel = true;
		}

		// Password is optional: empty is sent as empty, 1 to 5 characters fail, and a space
		// character fails. Only a password that passes is stored under "passsementara" for the
		// re-login after saving. For example "abc" has length 3 and shows the invalid-password
		// error.
		if (paramPassword.isEmpty()) {
			paramPassword = "";
		} else if (paramPassword.length() < 6 && !paramPassword.equals("")) {
			String er = getString(R.string.error_invalid_password);
			SpannableStringBuilder strer = new SpannableStringBuilder(er);
			strer.setSpan(fgCSpan, 0, er.length() , 0);
			editPassword.setError(strer);
			focusView = editPassword;
			cancel = true;
		} else if (paramPassword.contains("\\s") || paramPassword.contains(" ")) {
			String er = "No spaces allowed";
			SpannableStringBuilder strer = new SpannableStringBuilder(er);
			strer.setSpan(fgCSpan, 0, er.length() , 0);
			editPassword.setError(strer);
			focusView = editPassword;
			cancel = true;
		} else {
			Credential.saveCredentialData(this, "passsementara", paramPassword);
		}
		
		// On success the eight strings are passed in the order doInBackground hands them to
		// fetchDataUser.
		if (cancel) {
			focusView.requestFocus();
		} else {
			new InputDataEditDataProfil().execute(uid, paramEmail, paramPassword, paramName, paramPos, paramPhone, paramNamaP, paramWebP);
		}

	}

	/**
	 * Null gives false; otherwise the whole text must match Patterns.EMAIL_ADDRESS.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		return target == null ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	/**
	 * Runs on the task's background thread. A null stream, an IOException or a JSONException sets
	 * networkSlow; an IllegalStateException is only logged and leaves networkSlow as it was.
	 */
	public void fetchDataUser(String uid, String paramEmail, String paramPassword, String paramName, String paramPos, String paramPhone, String paramNamaP, String paramsWebP) {         
		try {
			InputStream is = postData("https://backend.example/rest/user-app/edit_profile.json", uid, paramEmail, paramPassword, paramName, paramPos, paramPhone, paramNamaP, paramsWebP);
			
			if (is == null) {
				
				networkSlow = true;
				
		    } else {
		    	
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

	/**
	 * Builds form pairs for user id, email, password, name, position and phone, then the business
	 * ids and the company name and web; the list grows past its initial capacity of 2 as pairs are
	 * added.
	 */
	private InputStream postData(String url, String uid, String paramEmail, String paramPassword, String paramName, String paramPos, String paramPhone, String paramNamaP, String paramsWebP) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

        nameValuePairs.add(new BasicNameValuePair("user_id",uid));
		nameValuePairs.add(new BasicNameValuePair("email",paramEmail));
		nameValuePairs.add(new BasicNameValuePair("password",paramPassword));
		nameValuePairs.add(new BasicNameValuePair("fullname",paramName));
		nameValuePairs.add(new BasicNameValuePair("position",paramPos));
		nameValuePairs.add(new BasicNameValuePair("phone",paramPhone));
		
		if (listTidkirim.equals(null) ) {

			for (int i = 0; i < listcoreall.size(); i++) {
				
				nameValuePairs.add(new BasicNameValuePair("core_business_tid[" + i +"0]",listcoreall.get(i).getTidBuss()));
				
			}

			nameValuePairs.add(new BasicNameValuePair("core_business_tid[0]","56"));
			nameValuePairs.add(new BasicNameValuePair("core_business_tid[1]","50"));
			
		} else {

			// Each selected id goes under an indexed key, e.g. ids "4" and "9" give
			// core_business_tid[0]=4 and core_business_tid[1]=9.
			for (int i = 0; i < listTidkirim.size(); i++) {
				
				nameValuePairs.add(new BasicNameValuePair("core_business_tid[" + i +"]",listTidkirim.get(i)));
				
			}
	
	        
		}
        
		nameValuePairs.add(new BasicNameValuePair("nama_usaha",paramNamaP));
		nameValuePairs.add(new BasicNameValuePair("web_usaha",paramsWebP));

		// Sends the request with the stored token and session; a null return is treated by
		// fetchDataUser as a network problem.
		GetInputStream getIS = new GetInputStream(this);
		return getIS.postInputStream2(url, this.token, this.session, nameValuePairs);

	}

	/**
	 * Sets statusEdit and messageEdit only for keys present, so missing keys keep earlier values;
	 * a body that is not a JSON object throws JSONException.
	 */
	private void parsing(InputStream is)
			throws JSONException, IOException {
		
		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
		
		Log.e("s", "insStr profile edit = " + insStr);
		
		JSONObject jo = new JSONObject(insStr);

		if (jo.has("status")) {
			setStatusEdit(jo.optString("status"));
		}

		if (jo.has("message")) {
			setMessageEdit(jo.optString("message"));
		}

	}

	/**
	 * statusEdit "1" is taken as success by InputDataEditDataProfil; any other value shows
	 * messageEdit.
	 */
	String statusEdit = "";
	String messageEdit = "";

	public String getStatusEdit() {
		return statusEdit;
	}

	public void setStatusEdit(String statusEdit) {
		this.statusEdit = statusEdit;
	}

	public String getMessageEdit() {
		return messageEdit;
	}

	public void setMessageEdit(String messageEdit) {
		this.messageEdit = messageEdit;
	}
	
	
	
	/**
	 * Opens a screen-sized transparent dialog. The button with id text_negative confirms and
	 * starts RemoveDeviceToken; the one with id text_positive and the surrounding area only
	 * dismiss.
	 */
	private void signOut() {

		dialogSignout = new Dialog(this, R.style.Theme_Transparent);
		dialogSignout.setContentView(R.layout.dialog_text_and_2button);
		dialogSignout.getWindow().setLayout(width, height);
		
		RelativeLayout areaAdapter = (RelativeLayout) dialogSignout.findViewById(R.id.area_dialog);
		
		Button textPositive = (Button) dialogSignout.findViewById(R.id.text_negative);
		
		textPositive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				dialogSignout.dismiss();
				
				new ProfileEditActivity.RemoveDeviceToken().execute(device_token);
			
			}
		});

		Button textNegative = (Button) dialogSignout.findViewById(R.id.text_positive);
		
		textNegative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				dialogSignout.dismiss();
			
			}
		});


		areaAdapter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				dialogSignout.dismiss();
			
			}
		});


		
		dialogSignout.show();

	}
	
	/**
	 * Posts the device token removal in the background, then clears "shared_preference_jrl"
	 * whatever the result. It broadcasts the logout action so every screen with a LogoutReceiver
	 * registered finishes, finishes itself and opens LandingActivity.
	 */
	class RemoveDeviceToken extends AsyncTask<String, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

            SharedPreferences prefs = getSharedPreferences("shared_preference_jrl", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.package.ACTION_LOGOUT");
            // Sent through the application context; this screen's own receiver also gets it.
            getApplicationContext().sendBroadcast(broadcastIntent);
            finish();
            LandingActivity.show(ProfileEditActivity.this);
	
		}
		
		@Override
		protected Void doInBackground(String... params) {

			fetchRemove(params[0]);
			return null;
			
		}
		
	}
	
	/**
	 * Item 0 opens the camera and any other item opens the gallery; both results come back to
	 * onActivityResult.
	 */
	public void optionPic() {
		String[] items = new String[] {"Take from camera", "Select from gallery"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,items);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Select Image");
		builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int item ) {
				if (item == 0) {
					takePicture();
				}
				else {
					openGallery();
					 				
				}
			}
		} );

		final AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Tells the camera to write into the temp file, or into the content provider when external
	 * storage is not mounted. If no camera app exists, ActivityNotFoundException is caught and
	 * nothing happens.
	 */
	private void takePicture() {
	        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	        try {

	            // place where to store camera taken picture
	        	Uri mImageCaptureUri;

	            String state = android.os.Environment.getExternalStorageState();
	            if(state.equals(android.os.Environment.MEDIA_MOUNTED)){
	                mImageCaptureUri = Uri.fromFile(mFileTemp);
	            }
	            else{
	                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
	            }     
	            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
	            intent.putExtra("return-data", true);


	            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
	        } catch (ActivityNotFoundException e) {
	        }
	}

	/**
	 * Lets any app that handles a pick of an image type return a content URI.
	 */
	private void openGallery() {

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);

	    photoPickerIntent.setType("image/*");

	    startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	/**
	 * Crops the temp file in place. "ava" asks for a 1:1 crop scaled to 400x400, and "cov" asks
	 * for 12:5 at 1080x450 (1080/450 = 2.4 = 12/5). Any other type adds no aspect or size extras.
	 */
	private void startCropImage() {

	    Intent intent = new Intent(this, CropImage.class);
	    intent.putExtra("image-path", mFileTemp.getPath());
	    intent.putExtra("scale", true);

	    if(gettype().equals("ava") && !gettype().equals("")) {
	    	intent.putExtra("aspectX", 1);
		    intent.putExtra("aspectY", 1);

		    intent.putExtra("outputX", 400);
		    intent.putExtra("outputY", 400);
	    } else if(gettype().equals("cov") && !gettype().equals("")) {
	    	intent.putExtra("aspectX", 12);
		    intent.putExtra("aspectY", 5);

		    intent.putExtra("outputX", 1080);
		    intent.putExtra("outputY", 450);
	    }

	    startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 and leaves both streams open for the caller
	 * to close.
	 */
	public static void copyStream(InputStream input, OutputStream output)
	    throws IOException {

	    byte[] buffer = new byte[1024];
	    int bytesRead;
	    while ((bytesRead = input.read(buffer)) != -1)
	    {
	        output.write(buffer, 0, bytesRead);
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped before any branch reads data.
		if(resultCode!= RESULT_OK) return;
	    switch (requestCode)
	    {
	    case REQUEST_CODE_GALLERY:
	        try {
	            // The picked content URI is copied into the temp file so the crop screen can work
	            // on a plain file path; any failure shows a toast and skips cropping.
	            InputStream inputStream = getContentResolver().openInputStream(data.getData());
	            FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
	            copyStream(inputStream, fileOutputStream);
	            fileOutputStream.close();
	            inputStream.close();
	            startCropImage();
	        } catch (Exception e) {
	        	Toast.makeText(this, "Select image failed", Toast.LENGTH_SHORT).show();
	        }

	        break;
	    case REQUEST_CODE_TAKE_PICTURE:
	        // The camera already wrote to the URI passed as EXTRA_OUTPUT, so cropping starts
	        // directly.
	        startCropImage();
	        break;
	    case REQUEST_CODE_CROP_IMAGE:

            // A missing "image-path" extra ends handling with no upload.
            String path = data.getStringExtra("image-path");
	        if (path == null) {

	            return;
	        }
	        // Decodes the temp file, the same path handed to the crop screen, and then shows and
	        // uploads it according to the stored type.
	        photo = BitmapFactory.decodeFile(mFileTemp.getPath());
	        if (gettype().equals("ava") && !gettype().equals("")) {
	        	avatar.setImageBitmap(photo );
	        	new ProcessChangeAvatarAndCover().execute();
				
			}
	        
	        if (gettype().equals("cov") && !gettype().equals("")) {
	        	imageCover.setImageBitmap(photo);
	        	new ProcessChangeAvatarAndCover().execute();
				
			}

	        break;

	    }

	    super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the stored picture target; callers compare it to "ava" and "cov".
	 */
	private String gettype() {
		
    	return Credential.getCredentialData(this, "type");
	}

	/**
	 * Uploads the new picture while the menu, sign-out and save controls are disabled. On status
	 * "1" it shows the message, re-logs in through ProcessLogin with the target view and options,
	 * and clears the stored type. Controls are re-enabled whatever the outcome.
	 */
	class ProcessChangeAvatarAndCover extends AsyncTask<Void, Void, Void> {

		/**
		 * Filled by this task's own parsing; status "1" is the only value onPostExecute treats as
		 * success.
		 */
		String respondMessage = "";
        String respondStatus = "";

        @Override
		protected void onPreExecute() {
			super.onPreExecute();

			pr.setVisibility(View.VISIBLE);
			
			buttMenu.setClickable(false);
			areaSignout.setClickable(false);
			buttSave.setClickable(false);
			
			buttMenu.setEnabled(false);
			areaSignout.setEnabled(false);
			buttSave.setEnabled(false);

		}

		@Override
		protected Void doInBackground(Void... params) {

			changeavatar();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (getRespondStatus().equals("1")) {
				
				Toast.makeText(ProfileEditActivity.this, getRespondMessage(), Toast.LENGTH_SHORT).show();
				if (gettype().equals("ava") && !gettype().equals("")) {

			       
					 // Re-login uses the stored username and password; the type is cleared after
					 // the task starts so later clicks must set it again.
					 String un = Credential.getCredentialData(ProfileEditActivity.this, "username");
				     String pass = Credential.getCredentialData(ProfileEditActivity.this, "password");
					 new ProcessLogin(ProfileEditActivity.this, un, pass, avatar, imageLoader, options, gettype(), String.valueOf(width)).execute();
				     Credential.saveCredentialData(ProfileEditActivity.this, "type", "");
				} else if (gettype().equals("cov") && !gettype().equals("")) {

			       
					 String un = Credential.getCredentialData(ProfileEditActivity.this, "username");
				     String pass = Credential.getCredentialData(ProfileEditActivity.this, "password");
					 new ProcessLogin(ProfileEditActivity.this, un, pass, imageCover, imageLoader, options2, gettype(), String.valueOf(width)).execute();
				     Credential.saveCredentialData(ProfileEditActivity.this, "type", "");
				} else {
					Toast.makeText(ProfileEditActivity.this, getRespondMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			pr.setVisibility(View.GONE);
			
			buttMenu.setClickable(true);
			areaSignout.setClickable(true);
			buttSave.setClickable(true);
			
			buttMenu.setEnabled(true);
			areaSignout.setEnabled(true);
			buttSave.setEnabled(true);

		}

		public void changeavatar() {
			String url = "";
			// Picks the avatar or cover endpoint from the stored type.
			if (gettype().equals("ava") && !gettype().equals("")) {
				url = "https://backend.example/rest/user-app/edit_profile_picture.json";				
			} else if (gettype().equals("cov") && !gettype().equals("")) {
				url = "https://backend.example/rest/user-app/edit_cover_images.json";
			}

			InputStream is;
			try {
				is = postDataAvatar(url);
				 
			    if (is != null) {

			    	parsing(is);
			    	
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
		 * Compresses photo as JPEG at quality 90 and Base64-encodes it with DEFAULT flags, which
		 * adds line breaks. A null photo sends an empty "images" value.
		 */
		private InputStream postDataAvatar(String url) {

		    String strImage = "";
		    if (photo != null) {
		    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		        byte[] bytearrayimage = stream.toByteArray();
		        strImage = Base64.encodeToString(bytearrayimage, Base64.DEFAULT);
			}

		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("user_id", uid));
			nameValuePairs.add(new BasicNameValuePair("images", strImage));

			GetInputStream getIS = new GetInputStream(getApplicationContext());
			return getIS.postInputStream2(url, token, session, nameValuePairs);
		}                                                                                                                          
		

		/**
		 * Hides the activity's parsing inside this task. A body not starting with "{" sets message
		 * "Registration Failed" and status "0"; otherwise only the keys present are copied.
		 */
		private void parsing(InputStream is) throws JSONException, IOException {
			String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
			
			if (insStr.startsWith("{")) {
				
				Log.e("insStr", insStr);
				JSONObject jObject = new JSONObject(insStr);

				if (jObject.has("message")) {
					setRespondMessage(jObject.optString("message"));
				}

				if (jObject.has("status")) {
					setRespondStatus(jObject.optString("status"));
				}

			} else {
			
				setRespondMessage("Registration Failed");
				setRespondStatus("0");
				
			}

		}

		public String getRespondMessage() {
			return respondMessage;
		}

		public void setRespondMessage(String respondMessage) {
			this.respondMessage = respondMessage;
		}

		public String getRespondStatus() {
			return respondStatus;
		}

		public void setRespondStatus(String respondStatus) {
			this.respondStatus = respondStatus;
		}

	}
	
	
	@Override
	public void onBackPressed() {
		// The slide animation mirrors the one used in show.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Starts this screen with a slide-in animation; the cast means context must be an Activity.
	 */
	public static void show(Context context) {
		Intent intent = new Intent(context, ProfileEditActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * A field's clear button shows only while that field has focus and is not empty. Visibility is
	 * checked only when focus changes, so typing into a focused empty field does not reveal it
	 * until focus leaves and returns.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		int id = v.getId();
		
		switch (id) {
			
		case R.id.edit_name :
			if (hasFocus) {
				if (editName.getText().length() > 0) {
					buttClearName.setVisibility(View.VISIBLE);
				}
				else {
					buttClearName.setVisibility(View.INVISIBLE);
				}
			}
			else {
				buttClearName.setVisibility(View.INVISIBLE);
			}
			break;
			
		case R.id.edit_position :
			if (hasFocus) {
				if (editPosition.getText().length() > 0) {
					buttClearPos.setVisibility(View.VISIBLE);
				}
				else {
					buttClearPos.setVisibility(View.INVISIBLE);
				}
			}
			else {
				buttClearPos.setVisibility(View.INVISIBLE);
			}
			break;
		
		case R.id.edit_phonenumber :
			if (hasFocus) {
				if (editPhonenumber.getText().length() > 0) {
					buttClearPhone.setVisibility(View.VISIBLE);
				}
				else {
					buttClearPhone.setVisibility(View.INVISIBLE);
				}
			}
			else {
				buttClearPhone.setVisibility(View.INVISIBLE);
			}
			break;

		case R.id.edit_email :
			if (hasFocus) {
				if (editEmail.getText().length() > 0) {
					buttClearMail.setVisibility(View.VISIBLE);
				}
				else {
					buttClearMail.setVisibility(View.INVISIBLE);
				}
			}
			else {
				buttClearMail.setVisibility(View.INVISIBLE);
			}
			break;

		case R.id.edit_namaperusahaan :
			if (hasFocus) {
				if (editNamaP.getText().length() > 0) {
					buttClearNamaP.setVisibility(View.VISIBLE);
				}
				else {
					buttClearNamaP.setVisibility(View.INVISIBLE);
				}
			}
			else {
				buttClearNamaP.setVisibility(View.INVISIBLE);
			}
			break;
			
		case R.id.edit_webperusahaan :
			if (hasFocus) {
				if (editWebP.getText().length() > 0) {
					buttClearWebP.setVisibility(View.VISIBLE);
				}
				else {
					buttClearWebP.setVisibility(View.INVISIBLE);
				}
			}
			else {
				buttClearWebP.setVisibility(View.INVISIBLE);
			}
			break;

		case R.id.edit_password :
			if (hasFocus) {
				if (editPassword.getText().length() > 0) {
					buttClearPass.setVisibility(View.VISIBLE);
				}
				else {
					buttClearPass.setVisibility(View.INVISIBLE);
				}
			}
			else {
				buttClearPass.setVisibility(View.INVISIBLE);
			}
			break;
		}
	
	}
	
	/**
	 * Same flow as fetchDataUser for the logout request: a null stream sets networkSlow, otherwise
	 * the body is read by parsingremove.
	 */
	public void fetchRemove(String params) {         
	
		try {
			InputStream is = postRemove("https://backend.example/rest/user-app/logout.json", params);
			
			if (is == null) {
				
				networkSlow = true;
				
		    } else {
		    	
		    	networkSlow = false;
		    	
		    	parsingremove(is);
		    	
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
	 * Reads the user id, token and session from Credential at call time rather than using the
	 * fields filled by init.
	 */
	private InputStream postRemove(String url, String params) {
	
		String uid = Credential.getCredentialData(this, "user_id_data");
		String token = Credential.getCredentialData(this, "access_token");
		String session = Credential.getCredentialData(this, "session_data");
		
		Log.e("param", "param" + params);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	
		nameValuePairs.add(new BasicNameValuePair("user_id", uid));
		nameValuePairs.add(new BasicNameValuePair("device_token", params));
	
		GetInputStream getIS = new GetInputStream(this);
		return getIS.postInputStream2(url, token, session, nameValuePairs);
	
	}
	
	/**
	 * Reads the body only to log it; its content does not change what RemoveDeviceToken does next.
	 */
	private void parsingremove(InputStream is)
			throws JSONException, IOException {
		
		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
		
		Log.e("s", "insStr parsinggcm = " + insStr);
		
	
	}

	/**
	 * Runs fetchDataUser in the background and reports the result. A network problem and a non-"1"
	 * status each show a toast. Success re-logs in with the new password if one was stored,
	 * otherwise with the stored password, unless isNoContent is set.
	 */
	class InputDataEditDataProfil extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (networkSlow) {

				Toast.makeText(ProfileEditActivity.this, "You have network problem. Check Your network setting", Toast.LENGTH_LONG).show();

			} else if (!getStatusEdit().equals("1")) {

				Toast.makeText(ProfileEditActivity.this, getMessageEdit(), Toast.LENGTH_LONG).show();

			} else { 
			
				if (!isNoContent) {

					// An empty "passsementara" means no new password has been stored, so the
					// password read in init is used.
					if (Credential.getCredentialData(ProfileEditActivity.this, "passsementara").equals("")) {
						new ProcessLogin(ProfileEditActivity.this, userUsername, userPassword, null, null, null, "pass", "").execute();
					} else {
						new ProcessLogin(ProfileEditActivity.this, userUsername, Credential.getCredentialData(ProfileEditActivity.this, "passsementara"), null, null, null, "pass", "").execute();
					}
					
				}
			}
			
			// Hides the progress bar once the outcome is handled.
			pr.setVisibility(View.GONE);
			
		}

		@Override
		protected Void doInBackground(String... params) {

			fetchDataUser(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7]);

			return null;
		}

	}
	
	/**
	 * Calls FacebookSocial.show from doInBackground and then keeps the toggle checked.
	 */
	public class LoginFB extends AsyncTask<Void, Void, Void> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			FacebookSocial.show(ProfileEditActivity.this, "", "", "0", "");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			togFB.setChecked(true);
		
		}

	}

	/**
	 * Runs logoutFB in the background, then sets the toggle off; setting an already-unchecked
	 * toggle does not fire its listener again.
	 */
	public class LogoutFB extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			logoutFB();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			togFB.setChecked(false);
			super.onPostExecute(result);
		
		}

	}
	
	/**
	 * Finishes this screen when the logout action arrives; other actions are ignored.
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
