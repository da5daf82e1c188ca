package com.calnevel.hipminet.parse;

import com.calnevel.hipminet.object.MessageObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a JSON array of directory terms or chat messages into a new list of MessageObject
 * entries. A missing key gives "".
 */
public class ParseMessage {
	
	public ArrayList<MessageObject> getArrayListObject(String jsonArray_raw) throws JSONException{
		// The input must be a JSON array of objects. Unlike ParseFriend, a lone object throws
		// JSONException.
		JSONArray iArray=new JSONArray(jsonArray_raw);
		ArrayList<MessageObject> listMessage=new ArrayList<MessageObject>();
		for(int p=0;p<iArray.length();p++){
			JSONObject jOb = iArray.getJSONObject(p);
			MessageObject message=new MessageObject(jOb.optString("tid"), jOb.optString("name"),
					jOb.optString("link_detail"), jOb.optString("fullname"), jOb.optString("body"),
					jOb.optString("created"), jOb.optString("images"));
			listMessage.add(message);
		}
		return listMessage;
	}

}
