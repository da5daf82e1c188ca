/*
 * Builds one row per MomentDetailObject, showing the user's image and a small badge chosen from
 * the item's status code. There is no getCount override, so the row count comes from ArrayAdapter
 * over the same list that is passed to super and kept in listImage.
 */
package com.calnevel.hipminet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calnevel.hipminet.R;
import com.calnevel.hipminet.object.MomentDetailObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ListAdapterImageAppreciate extends ArrayAdapter<MomentDetailObject>{
	

	Context mContext;
	ArrayList<MomentDetailObject> listImage = null;
	ImageLoader imageloader;
	DisplayImageOptions options,options2;
	
	
	public ListAdapterImageAppreciate(Context mContext, int resourceId,
			ArrayList<MomentDetailObject> objects, ImageLoader imageloader, DisplayImageOptions options,DisplayImageOptions options2) {
		super(mContext, resourceId, objects);
		this.mContext = mContext;
		// listImage is the same list handed to super, so the index lookups in getView line up with
		// the positions ArrayAdapter reports.
		listImage = objects;
		this.imageloader = imageloader;
		this.options = options;
		this.options2 = options2;

	}
	

	// declare View Holder
	public class ViewHolder {

		public ImageView avatarUser,imagekecil;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// view holder
		final ViewHolder holder;

		// layoutInflater
		LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new row from R.layout.adapter_imagemini, so a badge set for one
		// position never shows on another.
		View rowView = layoutInflater.inflate(R.layout.adapter_imagemini, null);
		// set view holder
		holder = new ViewHolder();

		
		holder.avatarUser = (ImageView) rowView.findViewById(R.id.imageuser);
		holder.imagekecil = (ImageView) rowView.findViewById(R.id.imagekecil);
		// Status must be non-null, since each comparison below calls equals on it.
		String status = listImage.get(position).getStatus();
		
		
		imageloader.displayImage(listImage.get(position).getImages(),
				holder.avatarUser, options);
		// Codes 1 to 4 pick the love, sad, shock and smile badges; any other code, e.g. 5, leaves
		// the badge with whatever background the layout defines.
		if (status.equals("1")) {
			holder.imagekecil.setBackgroundResource(R.drawable.activity_love);
		} else if (status.equals("2")) {
			holder.imagekecil.setBackgroundResource(R.drawable.activity_sad);
		} else if (status.equals("3")) {
			holder.imagekecil.setBackgroundResource(R.drawable.activity_shock);
		} else if (status.equals("4")) {
			holder.imagekecil.setBackgroundResource(R.drawable.activity_smile);
		}
	
		return rowView;
	}

}
