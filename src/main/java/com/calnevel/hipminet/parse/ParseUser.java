/*
 * Parses the text of one JSON object into a single UserObject and returns it inside a list held by
 * the parser, which grows by one entry per call.
 */
package com.calnevel.hipminet.parse;

import com.calnevel.hipminet.object.UserObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseUser {
	
	ArrayList<UserObject> listUserObject = new ArrayList<UserObject>();
	
	/**
	 * Unlike the locals below, these two are fields with no initial value. A response without
	 * "moment_detail" or "url_image" passes null on the first call and the previous call's value
	 * after that.
	 */
	private String moment;
	private String url_image;
	
	public ArrayList<UserObject> getArrayListRespondObject(String obj) throws JSONException {
		// These locals start as "" on every call, so a missing key reaches UserObject as an empty
		// string.
		String uid = "";
		String username = "";
		String images = "";
		String access_token = "";
		String session = "";
		String email = "";
		String created = "";
		String cover = "";
		String status = "";
		String message = "";
		String fullname = "";
		
		// Throws JSONException when the text is not a JSON object.
		JSONObject jOb = new JSONObject(obj);
		if (jOb.has("user_id"))
			uid = jOb.optString("user_id");
		if (jOb.has("access_token"))
			access_token = jOb.optString("access_token");
		if (jOb.has("session"))
			session = jOb.optString("session");
		if (jOb.has("email"))
			email = jOb.optString("email");
		if (jOb.has("username"))
			username = jOb.optString("username");
		if (jOb.has("images"))
			images = jOb.optString("images");
		if (jOb.has("created"))
			created = jOb.optString("created");
		if (jOb.has("cover_images"))
			cover = jOb.optString("cover_images");
		if (jOb.has("status"))
			status = jOb.optString("status");
		if (jOb.has("message"))
			message = jOb.optString("message");
		if (jOb.has("fullname"))
			fullname = jOb.optString("fullname");
		if (jOb.has("moment_detail"))
			moment = jOb.optString("moment_detail");
		if (jOb.has("url_image"))
			url_image = jOb.optString("url_image");

		UserObject resObject = new UserObject(uid, username, images,
				access_token, session, email, created, cover, status, message,fullname,moment,url_image);
		listUserObject.add(resObject);
		return listUserObject;

	}
	
}
