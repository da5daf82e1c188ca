/*
 * Shows directory entries by name: getView inflates a new listone row for each position and shades
 * it by even or odd position. A tap on the row opens CollagueFriendDetailActivity with that
 * entry's tid and link_detail, and getCount reads the same list that was handed to the base
 * adapter.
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

import com.calnevel.hipminet.CollagueFriendDetailActivity;
import com.calnevel.hipminet.R;
import com.calnevel.hipminet.object.MessageObject;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterDirectory extends ArrayAdapter<MessageObject>{
	Context mContext;
	private ArrayList<MessageObject> listObject;

	public ListAdapterDirectory(Context context, int resourceId, List<MessageObject> items) {
		super(context, resourceId, items);
		this.mContext = context;
		// The cast needs items to be an ArrayList; any other List type throws ClassCastException
		// here.
		this.listObject=(ArrayList<MessageObject>) items;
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
	    // A new row is inflated on each call, so the ViewHolder built below is never read back
	    // from a recycled view.
	    convertView = inflater.inflate(R.layout.listone, null);
	    
	    final ViewHolder holder = new ViewHolder();
	    holder.areaAdapter = (RelativeLayout) convertView.findViewById(R.id.areadapter);
	    holder.username = (TextView) convertView.findViewById(R.id.username);
	   
	    holder.username.setText(listObject.get(position).getName());
      
	    
	    holder.areaAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured when the row is bound but the list is read at tap time, so
				// the entry at that index at the moment of the tap is opened.
				String link = listObject.get(position).getLink_detail();
				String assid = listObject.get(position).getTid();
				CollagueFriendDetailActivity.show(mContext, assid, link);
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
	 
	



}
