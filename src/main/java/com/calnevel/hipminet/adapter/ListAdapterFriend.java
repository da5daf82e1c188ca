/*
 * Lists people with avatar and name, and lets the user open a friend's details or send a friend
 * request. A tap on a row checks is_friend: "0" opens a full-screen dialog whose positive button
 * runs the AddFriend task and whose negative button opens the message list, while any other value
 * opens FriendDetailActivity. The tapped user's id is kept in the shared friend_id field, which
 * postData and the negative button read later. AddFriend posts the request off the UI thread,
 * where fetchAddFriend sets networkSlow, isNoContent and listRespond, and onPostExecute reads them
 * to pick a toast.
 */
package com.calnevel.hipminet.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevel.hipminet.CollagueListMessageActivity;
import com.calnevel.hipminet.FriendDetailActivity;
import com.calnevel.hipminet.R;
import com.calnevel.hipminet.object.FriendObject;
import com.calnevel.hipminet.object.UserObject;
import com.calnevel.hipminet.parse.ParseUser;
import com.calnevel.hipminet.util.Credential;
import com.calnevel.hipminet.util.GetInputStream;
import com.calnevel.hipminet.util.GetStringFromInputStream;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ListAdapterFriend extends ArrayAdapter<FriendObject> {
	Context mContext;
	private ArrayList<FriendObject> listObject;
	ImageLoader imageloader;
	DisplayImageOptions options,options2,options3;
	public boolean networkSlow;
	public boolean isNoContent;
	private Dialog dialogFriend;
	/**
	 * uid, token and session are read from Credential once in the constructor, so a later change
	 * to the stored values is not seen here; friend_id changes with each row tap.
	 */
	private String uid,token,session,friend_id;
	/**
	 * Screen width and height in pixels, used to size the dialog and passed as the w parameter of
	 * the cover image URL.
	 */
	private int w,h;
	private ArrayList<UserObject> listRespond;

	public ListAdapterFriend(Context context, int resourceId, List<FriendObject> items,
			ImageLoader imageloader, DisplayImageOptions options) {
		super(context, resourceId, items);
		this.mContext = context;
		this.listObject=(ArrayList<FriendObject>) items;
		this.imageloader = imageloader;
		this.options=options;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		w = displaymetrics.widthPixels;
		h = displaymetrics.heightPixels;
		
		// Avatar style for the dialog: rounded with radius 300 and ARGB_4444 bitmaps.
		options2 = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .displayer(new RoundedBitmapDisplayer(300))
        .bitmapConfig(Bitmap.Config.ARGB_4444)
        .build();
		// Cover style for the dialog: no rounding and RGB_565 bitmaps, which carry no alpha
		// channel.
		options3 = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		
		uid=Credential.getCredentialData(mContext, "user_id_data");
		token=Credential.getCredentialData(mContext, "access_token");
		session=Credential.getCredentialData(mContext, "session_data");
	}

	@Override
    public int getCount(){
        return listObject.size();
    }


	
	public class ViewHolder{
		 public TextView username;
		 public RelativeLayout areaAdapter;
		 public ImageView avatar; 
	}
	
	 @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
		 
	    LayoutInflater inflater = (LayoutInflater) getContext()
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A new listitem row is inflated on each call, and the ViewHolder is only stored as the
	    // tag, never read back.
	    convertView = inflater.inflate(R.layout.listitem, null);
	    
	    final ViewHolder holder = new ViewHolder();
	    holder.areaAdapter = (RelativeLayout) convertView.findViewById(R.id.areadapter);
	    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
	    holder.username = (TextView) convertView.findViewById(R.id.username);
	   
	    holder.username.setText(listObject.get(position).getFullname());
        imageloader.displayImage(listObject.get(position).getImages(), holder.avatar, options);
	    
	    holder.areaAdapter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				String friend = listObject.get(position).getIs_friend();
				String name = listObject.get(position).getFullname();
				String ava = listObject.get(position).getImages();
				String back = listObject.get(position).getCover_image();
				friend_id = listObject.get(position).getUser_id();
				
				// getIs_friend() must not return null here; only the exact string "0" counts as
				// not a friend.
				if(friend.equals("0")){
				
				
				friendDialog(name, ava, back);
							}else{
								FriendDetailActivity.show(mContext, friend_id);
							}

			}
		});
	    convertView.setTag(holder);
	    //untuk membuat warna
	    if (position % 2 == 0) {
	    	convertView.setBackgroundResource(R.color.brown3);
	    } 
	    else 
	    {
	    	convertView.setBackgroundResource(R.color.brown1);
	    }




	    return convertView;
	  }
	 
	 
	 private void friendDialog(String nameText, String urlimg, String urlback) {
			dialogFriend = new Dialog(mContext, R.style.Theme_Transparent);
			dialogFriend.setContentView(R.layout.dialog_field_and_2button);
			// Setting the window to w by h makes the dialog fill the screen size measured in the
			// constructor.
			dialogFriend.getWindow().setLayout(w, h);
			RelativeLayout areaAdapter = (RelativeLayout) dialogFriend.findViewById(R.id.area_dialog);
			TextView name = (TextView) dialogFriend.findViewById(R.id.name);
			ImageView ava = (ImageView) dialogFriend.findViewById(R.id.avatar);
			ImageView cover = (ImageView) dialogFriend.findViewById(R.id.background2);
			
			// The screen width is appended as a w parameter, e.g. a width of 1080 adds "&w=1080"
			// to urlback.
			imageloader.displayImage(urlback+"&w="+w, cover, options3);
			imageloader.displayImage(urlimg, ava, options2);
			name.setText(nameText);

			Button textPositive = (Button) dialogFriend.findViewById(R.id.text_positive);
			textPositive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The dialog is dismissed before the task starts, so the task's progress
					// dialog takes its place on screen.
					dialogFriend.dismiss();
					new AddFriend().execute();
				}

			});

			Button textNegative = (Button) dialogFriend.findViewById(R.id.text_negative);
			textNegative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialogFriend.dismiss();
					// friend_id still holds the id set by the row tap that opened this dialog.
					CollagueListMessageActivity.show(mContext, friend_id);
				}

			});

			// A tap on the area_dialog view closes the dialog without sending anything.
			areaAdapter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				dialogFriend.dismiss();
				}
			});
			dialogFriend.show();
	 }
	 
	 
	 /**
	  * Runs on the AsyncTask's background thread. networkSlow is cleared first and set true when
	  * no stream comes back or on an IllegalStateException, IOException or JSONException, so
	  * onPostExecute sees the outcome of this request.
	  */
	 public void fetchAddFriend() {
			networkSlow = false;
			try {
				InputStream ins = postData("https://cms.app.example/rest/friend/add_friend.json");
				if (ins == null) {
					networkSlow = true;
				} else {
					parsing(ins);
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
	 private InputStream postData(String url) { // sends the add-friend request
			// Posts user_id from the stored credentials and friend_user_id from the last tapped
			// row, along with the stored token and session.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("user_id",uid));
			nameValuePairs.add(new BasicNameValuePair("friend_user_id",friend_id));
			GetInputStream getIS = new GetInputStream(mContext);
			return getIS.postInputStream2(url, token, session, nameValuePairs);
		}

		private void parsing(InputStream is) throws JSONException, IOException { // this is function to parsing API call into object
			String ins3 = GetStringFromInputStream.parsingInputStreamToString(is);
			Log.d("ins3", "ins" + ins3);
			isNoContent = false;
			// An empty JSON array body counts as no content and leaves listRespond as it was; any
			// other body is parsed into listRespond.
			if (ins3.equals("[]")) {
				isNoContent = true;
			}else{
			ParseUser parseUser = new ParseUser();
			listRespond = parseUser.getArrayListRespondObject(ins3);
			}
		}
		public void showView(){
			// Nothing is shown when no response was parsed; either status value shows the message
			// of the first response as a long toast.
			if(listRespond != null && !listRespond.isEmpty()){
				
				if(listRespond.get(0).getStatus().equals("1")){
					Toast.makeText(mContext, listRespond.get(0).getMessage(), Toast.LENGTH_LONG).show();
				
			}else{
				Toast.makeText(mContext, listRespond.get(0).getMessage(), Toast.LENGTH_LONG).show();
			}
			}
			
		}
		/**
		 * networkSlow and isNoContent are set anew by each request, so one failure does not stick to
		 * the next request from this adapter.
		 */
		class AddFriend extends AsyncTask<Void, Void, Void> {
			ProgressDialog progress;
			public AddFriend(){
				
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progress = ProgressDialog.show(mContext,
						"Loading", "On progress", true);
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				fetchAddFriend();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// networkSlow is checked first because isNoContent is only updated once a stream
				// has been parsed.
				if (networkSlow) {
					Toast.makeText(mContext, "You have network problem. Check Your network setting",
							Toast.LENGTH_LONG).show();
				} else {
					if (isNoContent) {
						
					} else {
						showView();
					}
				}
				// The progress dialog is dismissed last, after the toast has been queued.
				progress.dismiss();
			}
		}

}
