/*
 * Turns a caller-owned list of FriendObject entries into rows showing each friend's full name and
 * avatar on alternating backgrounds, and opens FriendDetailActivity with that friend's user id
 * when a row is tapped. The constructor records the screen size, builds two extra image option
 * sets and reads the stored user id, token and session. getView then builds each row on demand
 * from the shared list, loading the avatar through the injected ImageLoader with the options
 * passed in.
 */
package com.calnevel.hipminet.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevel.hipminet.FriendDetailActivity;
import com.calnevel.hipminet.R;
import com.calnevel.hipminet.object.FriendObject;
import com.calnevel.hipminet.object.UserObject;
import com.calnevel.hipminet.util.Credential;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterFriendProfile extends ArrayAdapter<FriendObject> {

	Context mContext;
	private ArrayList<FriendObject> listObject;
	ImageLoader imageloader;
	DisplayImageOptions options,options2,options3;
	private String uid,friend_id,session,token;
	private int w,h;
	private Dialog dialogFriend;
	public boolean isNoContent,networkSlow; 
	private ArrayList<UserObject> listRespond;

	public ListAdapterFriendProfile(Context mContext, int resourceId,
			List<FriendObject> items, ImageLoader imageloader,
			DisplayImageOptions options) {
		super(mContext, resourceId, items);
		this.mContext = mContext;
		// Callers must pass an ArrayList, or this cast throws ClassCastException; the same list
		// backs ArrayAdapter, so getCount and getView follow the caller's later edits.
		listObject = (ArrayList<FriendObject>) items;
		this.imageloader = imageloader;
		this.options = options;

		// The context must be an Activity, because its window manager supplies the metrics kept in
		// w and h.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		w = displaymetrics.widthPixels;
		h = displaymetrics.heightPixels;

		options2 = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().displayer(new RoundedBitmapDisplayer(300))
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();
		options3 = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		// Credentials are read once here, so later changes to the stored values are not seen by
		// this instance.
		uid = Credential.getCredentialData(mContext, "user_id_data");
		token = Credential.getCredentialData(mContext, "access_token");
		session = Credential.getCredentialData(mContext, "session_data");
	}

	// declare View Holder
	public class ViewHolder {
		public TextView username;
		public ImageView avatar;
		public RelativeLayout areaAdapter;
	}

	@Override
	public int getCount() {
		return listObject.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// view holder
		final ViewHolder holder;
		// layoutInflater
		LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call rather than reusing convertView, so no view state
		// carries over between positions.
		View rowView = layoutInflater.inflate(R.layout.listitem, null);
		// set view holder
		holder = new ViewHolder();
		// username text

		holder.areaAdapter = (RelativeLayout) rowView.findViewById(R.id.areadapter);
		holder.avatar = (ImageView) rowView.findViewById(R.id.avatar);
		holder.username = (TextView) rowView.findViewById(R.id.username);

		holder.username.setText(listObject.get(position).getFullname());

		imageloader.displayImage(listObject.get(position).getImages(),
				holder.avatar, options);
		holder.areaAdapter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The id is looked up when the row is tapped, not when it is drawn, so it follows
				// whatever item sits at this position at click time.
				friend_id = listObject.get(position).getUser_id();

				FriendDetailActivity.show(mContext,
						 friend_id);

			}
		});
		rowView.setTag(holder);
		// Even positions get brown3 and odd ones brown1, e.g. rows 0 and 2 match while row 1
		// differs.
		if (position % 2 == 0) {
			rowView.setBackgroundResource(R.color.brown3);
		} else {
			rowView.setBackgroundResource(R.color.brown1);
		}

		return rowView;
	}

}
