package com.calnevel.hipminet.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevel.hipminet.R;
import com.calnevel.hipminet.object.MomentDetailObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter for comments on a moment; each row shows the commenter's name, avatar, comment text
 * and a relative age such as "5 minutes ago".
 */
public class ListAdapterComment extends ArrayAdapter<MomentDetailObject> {
	Context mContext;
	private ArrayList<MomentDetailObject> listObject;
	ImageLoader imageloader;
	DisplayImageOptions options;
	public boolean networkSlow;
	public boolean isNoContent;
	private static final int SECOND_MILLIS = 1000;
	private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
	private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
	private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
	private String dateText;

	public ListAdapterComment(Context context, int resourceId, List<MomentDetailObject> items,
			ImageLoader imageloader, DisplayImageOptions options) {
		super(context, resourceId, items);
		this.mContext = context;
		// The cast requires callers to pass an ArrayList; any other List implementation throws
		// ClassCastException here.
		this.listObject = (ArrayList<MomentDetailObject>) items;
		this.imageloader = imageloader;
		this.options = options;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 1. Pass the layout
		View rowView = inflater.inflate(R.layout.adapter_chat, parent, false);

		// getCreated() must hold a plain integer string; null or non-numeric text throws
		// NumberFormatException out of getView.
		long time=Long.parseLong(listObject.get(position).getCreated());
		
		// Values below 10^12 are treated as seconds, e.g. 1400000000 becomes 1400000000000 ms.
		// Millisecond values of that size are still in 1970, so the split is unambiguous for
		// current dates.
		if(time< 1000000000000L){
			//if timestamp given in seconds, convert to millis
			time *= SECOND_MILLIS;
		}

		long now = System.currentTimeMillis();
		

		// A time ahead of this clock (the server's runs ahead) reads "just now", and a comment
		// with no time (at or before the epoch) shows no date; either way it gets its row.
		// Buckets by age, e.g. diff 3,000,000 ms is 50 minutes and lands in "an hour ago", while
		// 7,200,000 ms gives "2 hours ago". Integer division truncates, so 47 hours reads
		// "yesterday" and 50 hours reads "2 days ago".
		final long diff = Math.max(now - time, 0);
		if (time <= 0) {
			dateText = "";
		} else if (diff < MINUTE_MILLIS) {
			dateText = "just now";
		} else if (diff < 2 * MINUTE_MILLIS) {
			dateText = "a minute ago";
		} else if (diff < 50 * MINUTE_MILLIS) {
			dateText = diff / MINUTE_MILLIS + " minutes ago";
		} else if (diff < 90 * MINUTE_MILLIS) {
			dateText = "an hour ago";
		} else if (diff < 24 * HOUR_MILLIS) {
			dateText = diff / HOUR_MILLIS + " hours ago";
		} else if (diff < 48 * HOUR_MILLIS) {
			dateText = "yesterday";
		} else {
			dateText = diff / DAY_MILLIS + " days ago";
		}
		// Only the left-side bubble is used; the right side is always hidden for comments.
		RelativeLayout lin_left = (RelativeLayout)rowView.findViewById(R.id.area_left);
		RelativeLayout lin_right = (RelativeLayout)rowView.findViewById(R.id.area_right);
		lin_left.setVisibility(View.VISIBLE);
		lin_right.setVisibility(View.GONE);
		Log.e("isi", "isi"+listObject.get(position).getComment());
		TextView txtChat = (TextView) rowView.findViewById(R.id.txtChat);
		txtChat.setText(listObject.get(position).getComment());
		TextView username = (TextView) rowView.findViewById(R.id.txtUsername);
		TextView txtTime = (TextView) rowView.findViewById(R.id.txtDate);
		txtTime.setText(dateText);
		username.setText(listObject.get(position).getFullname());
		ImageView img = (ImageView) rowView.findViewById(R.id.imgAvatar);
		imageloader.displayImage(listObject.get(position).getImages(), img, options);
		return rowView;
	}

}
