/*
 * Turns a caller-owned list of FriendObject entries into name-and-avatar rows on alternating
 * backgrounds, and opens CollagueListMessageActivity for the tapped friend's user id. getView
 * builds every row on demand from the shared list, loading the avatar through the injected
 * ImageLoader and options.
 */
package com.calnevel.hipminet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevel.hipminet.CollagueListMessageActivity;
import com.calnevel.hipminet.R;
import com.calnevel.hipminet.object.FriendObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterFriendProfile2 extends ArrayAdapter<FriendObject> {

	Context mContext;
	private ArrayList<FriendObject> listObject;
	ImageLoader imageloader;
	DisplayImageOptions options;

	private String  friend_id;

	public ListAdapterFriendProfile2(Context mContext, int resourceId,
			List<FriendObject> items, ImageLoader imageloader,
			DisplayImageOptions options) {
		super(mContext, resourceId, items);
		this.mContext = mContext;
		// Callers must pass an ArrayList, or the cast throws ClassCastException; the list is held
		// by reference and also backs ArrayAdapter, so getCount tracks the caller's edits.
		listObject = (ArrayList<FriendObject>) items;
		this.imageloader = imageloader;
		this.options = options;

	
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
		// Each call inflates a fresh row from R.layout.listitem, so no row takes over views from
		// another position.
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
				// The user id is read at tap time from the current list, and friend_id is
				// overwritten by each tap.
				friend_id = listObject.get(position).getUser_id();

				CollagueListMessageActivity.show(mContext,
						 friend_id);

			}
		});
		rowView.setTag(holder);
		// Parity picks the color: row 0 gets brown3, row 1 brown1, row 2 brown3 again.
		if (position % 2 == 0) {
			rowView.setBackgroundResource(R.color.brown3);
		} else {
			rowView.setBackgroundResource(R.color.brown1);
		}

		return rowView;
	}

}
