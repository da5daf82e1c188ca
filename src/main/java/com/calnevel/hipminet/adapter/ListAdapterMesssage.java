/*
 * Renders a caller-owned list of FriendObject conversations as rows with a name, a single-line
 * message body, an avatar and a relative age such as "5 hours ago", on alternating backgrounds.
 * getView parses each item's created value into milliseconds, sorts the elapsed time into a
 * phrase, and wires a tap to open CollagueListMessageActivity for the item's friend user id.
 */
package com.calnevel.hipminet.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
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

public class ListAdapterMesssage extends ArrayAdapter<FriendObject> {

	private static final int SECOND_MILLIS = 1000;
	private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
	private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
	/**
	 * The units build on each other; DAY_MILLIS is 86,400,000, which still fits in an int, and
	 * dividing the long diff by these values yields a long.
	 */
	private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

	Context mContext;
	private ArrayList<FriendObject> listObject;
	ImageLoader imageloader;
	DisplayImageOptions options;
	private String timestamp, dateText2;
	public boolean isNoContent, networkSlow;

	public ListAdapterMesssage(Context mContext, int resourceId,
			List<FriendObject> items, ImageLoader imageloader,
			DisplayImageOptions options) {
		super(mContext, resourceId, items);
		this.mContext = mContext;
		// Callers must pass an ArrayList, or this cast throws ClassCastException; the list is
		// shared with ArrayAdapter, not copied.
		listObject = (ArrayList<FriendObject>) items;
		this.imageloader = imageloader;
		this.options = options;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
	

	}

	// declare View Holder
	public class ViewHolder {
		public TextView username, message2, created;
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
		View rowView = layoutInflater.inflate(R.layout.listitemmessage, null);
		// set view holder
		holder = new ViewHolder();
		// username text

		holder.areaAdapter = (RelativeLayout) rowView
				.findViewById(R.id.areadapter);
		holder.avatar = (ImageView) rowView.findViewById(R.id.avatar);
		holder.username = (TextView) rowView.findViewById(R.id.username);
		holder.message2 = (TextView) rowView.findViewById(R.id.message);
		holder.created = (TextView) rowView.findViewById(R.id.created);

		// format time
		timestamp = listObject.get(position).getCreated();

		// created must be decimal text; null or non-numeric text makes parseLong throw
		// NumberFormatException and the row is not built.
		long time = Long.parseLong(timestamp);
		// Values under 10^12 are taken as seconds, e.g. 1,500,000,000 becomes 1,500,000,000,000
		// ms; larger values are used as milliseconds.
		if (time < 1000000000000L) {
			// if timestamp given in seconds, convert to millis
			time *= SECOND_MILLIS;
		}

		long now = System.currentTimeMillis();
		// A time ahead of this clock (the server's runs ahead) reads "just now", and zero or
		// negative values (none given) show no date; either way the row is drawn.

			final long diff = Math.max(now - time, 0);
			if (time <= 0) {
				dateText2 = "";
			} else if (diff < MINUTE_MILLIS) {
				dateText2 = "just now";
			} else if (diff < 2 * MINUTE_MILLIS) {
				dateText2 = "a minute ago";
			} else if (diff < 50 * MINUTE_MILLIS) {
				// Division floors the count: 49 min 59 s reads "49 minutes ago", and from 50 up to
				// 90 minutes the text is "an hour ago".
				dateText2 = diff / MINUTE_MILLIS + " minutes ago";
			} else if (diff < 90 * MINUTE_MILLIS) {
				dateText2 = "an hour ago";
			} else if (diff < 24 * HOUR_MILLIS) {
				// Hours are floored too, so 90 minutes reads "1 hours ago" and 5.5 hours reads "5
				// hours ago".
				dateText2 = diff / HOUR_MILLIS + " hours ago";
			} else if (diff < 48 * HOUR_MILLIS) {
				dateText2 = "yesterday";
			} else {
				// From 48 hours, whole days are floored, e.g. 72 hours reads "3 days ago".
				dateText2 = diff / DAY_MILLIS + " days ago";
			}
			holder.created.setText(dateText2);

			holder.username.setText(listObject.get(position).getFullname());
			// Newlines are stripped so a multi-line body shows on one line; a null body throws
			// here.
			holder.message2.setText(listObject.get(position).getBody()
					.replaceAll("\n", ""));

			imageloader.displayImage(listObject.get(position).getImages(),
					holder.avatar, options);
			holder.areaAdapter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The tap uses getFriend_user_id, the friend user id, not the getUser_id that
					// the profile adapters open with.
					CollagueListMessageActivity.show(
							mContext,
							listObject.get(position).getFriend_user_id());

				}
			});
			rowView.setTag(holder);
			if (position % 2 == 0) {
				rowView.setBackgroundResource(R.color.brown3);
			} else {
				rowView.setBackgroundResource(R.color.brown1);
			}

		return rowView;
	}

}
