/*
 * Lists pending friend requests with avatar, name and two buttons, and hands the user's choice to
 * a TaskListener. Each call to getView inflates a new listitempending row, shades it by even or
 * odd position and wires the no and yes buttons. A button tap stores the row's user id in
 * friend_id and saves it under "friendid_pending" with Credential before calling doNo or doYes,
 * because those callbacks take no arguments.
 */
package com.calnevel.hipminet.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevel.hipminet.R;
import com.calnevel.hipminet.object.FriendObject;
import com.calnevel.hipminet.util.Credential;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterFriendPending extends ArrayAdapter<FriendObject> {
	Context mContext;
	private ArrayList<FriendObject> listObject;
	ImageLoader imageloader;
	DisplayImageOptions options,options2,options3;
	public boolean networkSlow;
	public boolean isNoContent;
	private String uid,token,session,friend_id;
	TaskListener taskListener;

	public ListAdapterFriendPending(Context context, int resourceId, List<FriendObject> items,
			ImageLoader imageloader, DisplayImageOptions options) {
		super(context, resourceId, items);
		this.mContext = context;
		this.listObject=(ArrayList<FriendObject>) items;
		this.imageloader = imageloader;
		this.options=options;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		options2 = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .cacheOnDisc()
        .displayer(new RoundedBitmapDisplayer(300))
        .bitmapConfig(Bitmap.Config.ARGB_4444)
        .build();
		options3 = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .cacheOnDisc()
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
	/**
	 * Callbacks for the two buttons of a row: doNo for buttno and doYes for buttyes, both run on
	 * the UI thread that delivers the click.
	 */
	public interface TaskListener {
		void doNo();
		void doYes();
	}
	
	/**
	 * Must be called before any button is tapped; with no listener set, a tap throws
	 * NullPointerException at the callback.
	 */
	public void setTaskListener(TaskListener listener) {
		this.taskListener = listener;
	}
	
	public class ViewHolder{
		 public TextView username;
		 public RelativeLayout areaAdapter;
		 public ImageView avatar; 
		 public ImageButton buttNo,buttYes;
	}
	
	 @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
		 
	    LayoutInflater inflater = (LayoutInflater) getContext()
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A new row is inflated on each call, so listeners are attached fresh to every row and the
	    // ViewHolder set as the tag is never read back.
	    convertView = inflater.inflate(R.layout.listitempending, null);
	    
	    final ViewHolder holder = new ViewHolder();
	    holder.areaAdapter = (RelativeLayout) convertView.findViewById(R.id.areadapter);
	    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
	    holder.username = (TextView) convertView.findViewById(R.id.username);
	    holder.buttNo = (ImageButton) convertView.findViewById(R.id.buttno);
	    holder.buttYes = (ImageButton) convertView.findViewById(R.id.buttyes);
	   
	    holder.username.setText(listObject.get(position).getFullname());
        imageloader.displayImage(listObject.get(position).getImages(), holder.avatar, options);
	    
        holder.buttNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				friend_id = listObject.get(position).getUser_id();
				// Saving comes before the callback so the listener can read the id under
				// "friendid_pending" as soon as doNo runs.
				Credential.saveCredentialData(mContext,	"friendid_pending",friend_id);
				taskListener.doNo();
			}
        });
        
        holder.buttYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				friend_id = listObject.get(position).getUser_id();
				// Same order as the no button: the id is saved, then doYes runs.
				Credential.saveCredentialData(mContext,	"friendid_pending",friend_id);
				taskListener.doYes();
			}
        });
	    
	    
	    convertView.setTag(holder);
	    //untuk membuat warna
	    if (position % 2 == 0) {
	    	// Even positions get brown3 and odd ones brown1, e.g. rows 0, 1 and 2 read brown3,
	    	// brown1, brown3.
	    	convertView.setBackgroundResource(R.color.brown3);
	    } 
	    else 
	    {
	    	convertView.setBackgroundResource(R.color.brown1);
	    }




	    return convertView;
	  }
	 
	 
	

}
