/*
 * Turns a caller-owned list of FriendObject entries into plain text rows showing each full name,
 * with no image or click handling. The constructor also reads the stored user id, token and
 * session once.
 */
package com.calnevel.hipminet.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calnevel.hipminet.R;
import com.calnevel.hipminet.object.FriendObject;
import com.calnevel.hipminet.util.Credential;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterFriendlist extends ArrayAdapter<FriendObject> {

	Context mContext;

	private ArrayList<FriendObject> listObject;

	private String uid, session, token;

	public ListAdapterFriendlist(Context mContext, int resourceId,
			List<FriendObject> items) {
		super(mContext, resourceId, items);
		this.mContext = mContext;
		// Requires an ArrayList, or the cast throws ClassCastException; the same list backs
		// ArrayAdapter, so getCount follows the caller's edits.
		listObject = (ArrayList<FriendObject>) items;

		// Reading the metrics casts the context to Activity, so constructing this adapter with any
		// other Context throws ClassCastException.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

	
		uid = Credential.getCredentialData(mContext, "user_id_data");
		token = Credential.getCredentialData(mContext, "access_token");
		session = Credential.getCredentialData(mContext, "session_data");
	}

	// declare View Holder
	public class ViewHolder {
		public TextView username;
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
		// A new row from R.layout.listfriend is inflated on every call, and the name goes into its
		// view with id text.
		View rowView = layoutInflater.inflate(R.layout.listfriend, null);
		// set view holder
		holder = new ViewHolder();
		// username text
		holder.username = (TextView) rowView.findViewById(R.id.text);

		holder.username.setText(listObject.get(position).getFullname());

		rowView.setTag(holder);

		return rowView;
	}

}
