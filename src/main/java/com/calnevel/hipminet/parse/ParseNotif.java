/*
 * Turns the text of a JSON array of notifications into NotifObject entries, one per element in
 * array order, collected in a list created with the parser.
 */
package com.calnevel.hipminet.parse;

import com.calnevel.hipminet.object.NotifObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseNotif {
	
	/**
	 * Each field starts as "" only once per parser and is never reset between elements, so an
	 * element missing a key reuses the previous element's value; [{"status":"a"},{}] gives both
	 * entries status "a".
	 */
	private String notifId =  "";
									
	private String momentId = "";

	private String friendId = "";

	private String friendImages = "";

	private String friendEmoticon = "";

	private String status = "";
	private String statusImages = "";
	private String linkDetail = "";

	private String created = "";
	
	private ArrayList<NotifObject> listNotif=null;
	
	public ParseNotif(){
		// The list lives as long as the parser, so each getArrayListObject call appends to it and
		// returns this same list.
		listNotif=new ArrayList<NotifObject>();
	}
	
	public ArrayList<NotifObject> getArrayListObject(String jsonArray_raw) throws JSONException{
		// Throws JSONException when the text is not a JSON array.
		JSONArray iArray=new JSONArray(jsonArray_raw);
		for(int p=0;p<iArray.length();p++){
			JSONObject jOb = iArray.getJSONObject(p);
				
			if(jOb.has("notif_id")){
				notifId =jOb.optString("notif_id");
			}
			
			if(jOb.has("moment_id")){
				momentId =jOb.optString("moment_id");
			}
			
			if(jOb.has("friend_id")){
				friendId =jOb.optString("friend_id");
			}
			
			if(jOb.has("friend_images")){
				friendImages =jOb.optString("friend_images");
			}
			
			if(jOb.has("friend_emoticon")){
				friendEmoticon =jOb.optString("friend_emoticon");
			}
			
			if(jOb.has("status")){
				status =jOb.optString("status");
			}
			
			if(jOb.has("status_images")){
				statusImages =jOb.optString("status_images");
			}
			
			if(jOb.has("created")){
				created =jOb.optString("created");
			}
			
			if(jOb.has("link_detail")){
				linkDetail =jOb.optString("link_detail");
			}
			
			NotifObject mNotifObject=new NotifObject(notifId,momentId,friendId,friendImages,
					friendEmoticon,status,statusImages,linkDetail,created);
			listNotif.add(mNotifObject);
		}
		return listNotif;
		
	}

}
