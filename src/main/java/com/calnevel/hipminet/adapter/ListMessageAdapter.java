/*
 * Builds chat message rows. Each getView inflates a new row, formats the message's creation time
 * as a relative phrase, and chooses which side the message sits on. A message whose full name
 * equals the stored "fullname_data" credential shows in the right-hand area, and any other message
 * shows in the left. Both areas are filled with the same body, name, date and avatar; only their
 * visibility differs. The list handed in must be an ArrayList, since the constructor casts it.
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

import com.calnevel.hipminet.R;
import com.calnevel.hipminet.object.MessageObject;
import com.calnevel.hipminet.util.Credential;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ListMessageAdapter extends ArrayAdapter<MessageObject> {
    private Context context;
    private ImageLoader imageloader;
    private ArrayList<MessageObject> listObject;
    private DisplayImageOptions options;
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    /**
     * Overwritten on each getView call before it is read.
     */
    private String dateText2;
    public ListMessageAdapter(Context context, int resourceId, List<MessageObject> listObject, ImageLoader imageloader, DisplayImageOptions options){
        super(context, resourceId, listObject);
        this.context = context;
        this.listObject = (ArrayList<MessageObject>) listObject;
        this.imageloader = imageloader;
        this.options = options;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is made for each call and convertView is ignored, so visibility set on one row
        // never leaks into another.
        View rowView = inflater.inflate(R.layout.adapter_chat, parent, false);
        
        String username = listObject.get(position).getFullname();
        // Read from stored credentials for every row. It is the name saved at login, so which side
        // a message goes on is decided by full name, not by a user id.
        String user = Credential.getCredentialData(context, "fullname_data");
        
        long time = Long.parseLong(listObject.get(position).getCreated());
        // A value under 10^12 is taken as seconds and multiplied by 1000; for example, 1400000000
        // becomes 1400000000000.
        if (time < 1000000000000L) {
    		// if timestamp given in seconds, convert to millis
        	time *= SECOND_MILLIS;
        }
        
        
        long now = System.currentTimeMillis();
        // A time ahead of this clock (the server's runs ahead) reads "just now", and one at or
        // before the epoch (none given) shows no date; either way the row is drawn.
	    	final long diff = Math.max(now - time, 0);
	        // For example, a diff of 30 hours is past 24 hours but under 48, so the row reads
	        // "yesterday". A diff of 5 hours gives 18,000,000 / 3,600,000 = 5, "5 hours ago".
	        if (time <= 0) {
	        	dateText2 = "";
	        } else if (diff < MINUTE_MILLIS) {
	        	dateText2 = "just now";
	        } else if (diff < 2 * MINUTE_MILLIS) {
	        	dateText2 = "a minute ago";
	        } else if (diff < 50 * MINUTE_MILLIS) {
	        	dateText2 = (diff / MINUTE_MILLIS) + " minutes ago";
	        } else if (diff < 90 * MINUTE_MILLIS) {
	        	dateText2 = "an hour ago";
	        } else if (diff < 24 * HOUR_MILLIS) {
	        	dateText2 = (diff / HOUR_MILLIS) + " hours ago";
	        } else if (diff < 48 * HOUR_MILLIS) {
	        	dateText2 = "yesterday";
	        } else {
	        	dateText2 = (diff / DAY_MILLIS) + " days ago";
	        }
        
	    	
	    	 RelativeLayout area_left = (RelativeLayout)rowView.findViewById(R.id.area_left);
	    	 RelativeLayout area_right = (RelativeLayout)rowView.findViewById(R.id.area_right);
	    	 // equals is called on the message's name, so getFullname must not return null here.
	    	 if(username.equals(user)){
	    		 area_left.setVisibility(View.GONE);
	    		 area_right.setVisibility(View.VISIBLE);
	    	 }else{
	    		 area_left.setVisibility(View.VISIBLE);
	    		 area_right.setVisibility(View.GONE);
	    	 }
	    	 
	    	 TextView tv = (TextView)rowView.findViewById(R.id.txtChat);
	    	 TextView tr = (TextView)rowView.findViewById(R.id.txtChat_right);
	    	 // Both sides are filled whichever one is visible, so the visibility switch alone
	    	 // decides which layout shows.
	    	 tv.setText(listObject.get(position).getBody());
	    	 tr.setText(listObject.get(position).getBody());
	    	 
	    	 TextView uv = (TextView)rowView.findViewById(R.id.txtUsername);
	    	 TextView ur = (TextView)rowView.findViewById(R.id.txtUsername_right);
	    	 TextView dv = (TextView)rowView.findViewById(R.id.txtDate);
	    	 TextView dr = (TextView)rowView.findViewById(R.id.txtDate_right);
	    	 dv.setText(dateText2);
	    	 dr.setText(dateText2);
	    	 ur.setText(username);
	    	 uv.setText(username);
	    	 
	    	 ImageView iv = (ImageView)rowView.findViewById(R.id.imgAvatar);
	    	 ImageView ir = (ImageView)rowView.findViewById(R.id.imgAvatar_right);
	    	 
	    	 
	    	 // The same avatar URL and options go to both image views, and only the visible one is
	    	 // seen.
	    	 imageloader.displayImage(listObject.get(position).getImages(), iv, options);
	    	 imageloader.displayImage(listObject.get(position).getImages(), ir, options);
	    	 
	    	

        return rowView;
    }


}
