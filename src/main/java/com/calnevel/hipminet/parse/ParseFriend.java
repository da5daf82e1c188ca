/*
 * Turns the input into a JSON array, wrapping a single object in a one-element array, then maps
 * each element to a FriendObject. Keys are read with optString, so absent keys give "" rather than
 * errors. Only malformed JSON or an element that is not an object throws JSONException.
 */
package com.calnevel.hipminet.parse;

import com.calnevel.hipminet.object.BusinessObject;
import com.calnevel.hipminet.object.FriendObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a JSON array of users, places or conversations (or one user object, as visit.json
 * sends) into a new list of FriendObject entries. A missing key gives "".
 */
public class ParseFriend {
	
	public ArrayList<FriendObject> getArrayListObject(String jsonArray_raw) throws JSONException{
		JSONArray iArray;
		// Leading whitespace is ignored, so a visit reply holding one user yields a list of size
		// 1.
		if(jsonArray_raw.trim().startsWith("{")){
			iArray=new JSONArray();
			iArray.put(new JSONObject(jsonArray_raw));
		}else{
			iArray=new JSONArray(jsonArray_raw);
		}
		
		ArrayList<FriendObject> listFriend=new ArrayList<FriendObject>();
		for(int p=0;p<iArray.length();p++){
			JSONObject jOb = iArray.getJSONObject(p);
			
			// Falls back to cover_images when cover_image is absent, and gives "" if both are
			// missing.
			String cover_image=jOb.optString("cover_image", jOb.optString("cover_images"));
			
			ArrayList<BusinessObject> listCore=new ArrayList<BusinessObject>();
			JSONArray coreArray=jOb.optJSONArray("core_business");
			if(coreArray!=null){
				for(int q=0;q<coreArray.length();q++){
					// getJSONObject throws if a core_business element is not an object, which
					// stops the whole parse.
					JSONObject jOb2 = coreArray.getJSONObject(q);
					listCore.add(new BusinessObject(jOb2.optString("tid"), jOb2.optString("name")));
				}
			}
			
			FriendObject friend=new FriendObject(jOb.optString("user_id"), jOb.optString("fullname"),
					jOb.optString("images"), cover_image, jOb.optString("is_friend"),
					jOb.optString("friend_user_id"), jOb.optString("body"), jOb.optString("created"),
					jOb.optString("name"), jOb.optString("place_id"), jOb.optString("position"),
					jOb.optString("phone"), jOb.optString("email"), jOb.optString("nama_usaha"),
					jOb.optString("web_usaha"), listCore);
			listFriend.add(friend);
		}
		return listFriend;
	}

}
