/*
 * Turns each notification record into a list row. getView inflates a fresh row for every call and
 * converts the record's creation timestamp into a relative phrase. It then fills the status text
 * and three images through the shared ImageLoader, and makes a tap on the row open the detail
 * screen for the record's moment. The same list object goes to ArrayAdapter and into listObject,
 * so getView and the click handler read whatever the list holds at that moment. The constructor
 * needs that list to be an ArrayList, or the cast fails.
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

import com.calnevel.hipminet.ProfileNotifDetailActivity;
import com.calnevel.hipminet.R;
import com.calnevel.hipminet.object.NotifObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterNotif extends ArrayAdapter<NotifObject>{
    Context mContext;
    ImageLoader imageloader;
    private ArrayList<NotifObject> listObject;
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    public boolean networkSlow;
    public boolean isNoContent;
    /**
     * Rewritten by every getView call before it is read, so it carries nothing from one row to the
     * next.
     */
    private String dateText2;
    DisplayImageOptions optionsRound;
    private DisplayImageOptions optionsCircle;
 private DisplayImageOptions optionsSquare;
    public ListAdapterNotif(Context context, int resourceId, List<NotifObject> objects, ImageLoader imageloader, DisplayImageOptions optionsRound, DisplayImageOptions optionsCircle, DisplayImageOptions optionsSquare){
        super(context, resourceId, objects);
        mContext = context;
        listObject = (ArrayList<NotifObject>) objects;
        this.imageloader = imageloader;
         this.optionsRound = optionsRound;
         this.optionsCircle = optionsCircle;
         this.optionsSquare = optionsSquare;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused: each call inflates a new row, so nothing from a recycled row
        // has to be reset.
        View rowView = inflater.inflate(R.layout.adapter_notif, parent, false);
    
        // Long.parseLong throws NumberFormatException when the created value is not a plain
        // integer, so the record must hold a numeric timestamp.
        long time = Long.parseLong(listObject.get(position).getCreated());
        String strFriendEmoticon = listObject.get(position).getFriendEmoticon();
        String strFriendImages = listObject.get(position).getFriendImages();
        String strStatusImages = listObject.get(position).getStatusImages();
       
        // Values below 10^12 are read as seconds, so 1400000000 becomes 1400000000000 ms; values
        // at or above that bound are taken as milliseconds as they are.
        if (time < 1000000000000L) {
    		// if timestamp given in seconds, convert to millis
        	time *= SECOND_MILLIS;
        }
        
        long now = System.currentTimeMillis();
        // A time ahead of this clock (the server's runs ahead) reads "just now", and one at or
        // before the epoch (none given) shows no date; either way the row is drawn.
	    	final long diff = Math.max(now - time, 0);
	        // The buckets are tried in order on the clamped diff, and integer division rounds
	        // down. For example, 75 minutes passes the 50-minute bound and reads "an hour ago". A
	        // diff of 3 h 20 min (12,000,000 ms) gives 12,000,000 / 3,600,000 = 3, "3 hours ago".
	        // A diff of 70 hours gives 70 / 24 = 2, "2 days ago".
	        if (time <= 0) {
	        	dateText2 = "";
	        } else if (diff < MINUTE_MILLIS) {
	        	dateText2 = "just now";
	        } else if (diff < 2 * MINUTE_MILLIS) {
	        	dateText2 = "a minute ago";
	        } else if (diff < 50 * MINUTE_MILLIS) {
	        	// Reached only for 2 to 49 minutes; for example, 7.5 minutes prints "7 minutes
	        	// ago".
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
            
            
            
            
            
            TextView textStatus = (TextView)rowView.findViewById(R.id.text_status);
            TextView textDate = (TextView)rowView.findViewById(R.id.text_date);
            ImageView imgAvatar = (ImageView) rowView.findViewById(R.id.img_avatarfriend);
            final ImageView imgEmoticon = (ImageView) rowView.findViewById(R.id.img_emoticon);
            ImageView imgEmoticonFriend = (ImageView) rowView.findViewById(R.id.img_avatarfriendchild);
            RelativeLayout areaSemua = (RelativeLayout) rowView.findViewById(R.id.areasemua);
           
            textStatus.setText(listObject.get(position).getStatus());
            textDate.setText(dateText2);
            
          
            // Avatar, friend emoticon and status image use the round, circle and square option
            // sets given to the constructor.
            imageloader.displayImage(strFriendImages, imgAvatar, optionsRound);
            imageloader.displayImage(strFriendEmoticon, imgEmoticonFriend, optionsCircle);
            imageloader.displayImage(strStatusImages, imgEmoticon, optionsSquare);
            // position is captured as final, so the tap reads the list entry at click time, not at
            // bind time.
            areaSemua.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// A moment id of "0" means the row has no detail to open, so the tap does
                	// nothing.
                	if(!listObject.get(position).getMomentId().equals("0")){
	                    String links = listObject.get(position).getLinkDetail();
	                    String momId = listObject.get(position).getMomentId();
	                    ProfileNotifDetailActivity.show(mContext, momId, links);
                	}
                }
            });
           
            // Even positions get brown3 and odd ones brown1, which alternates the row shades.
            if(position%2==0){
                rowView.setBackgroundResource(R.color.brown3);
            }else{
                rowView.setBackgroundResource(R.color.brown1);
            }
        
        return rowView;
    }
}
