/*
 * Parses one JSON object into string fields that stay readable through the getters, so an instance
 * holds only its latest parse. Fields start as "" (and "[]" for the two arrays), which is what the
 * getters return before any parse. Malformed text throws in the JSONObject constructor before any
 * assignment, leaving every field unchanged.
 */
package com.calnevel.hipminet.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the login reply, a single JSON object, into fields. A missing key gives "", and the two
 * core business arrays are kept as JSON array text ("[]" when missing).
 */
public class ParseUserD {
	
	private String user_id = "", username = "", fullname = "", email = "", images = "",
			cover_images = "", created = "", access_token = "", session = "", phone = "",
			position = "", fb_access_token = "", twitter_access_token = "",
			twitter_token_secret = "", nama_usaha = "", web_usaha = "";
	
	/**
	 * Kept as JSON text so they can be stored as plain strings and parsed again later with new
	 * JSONArray.
	 */
	private String core_business = "[]", list_core_business = "[]";
	
	/**
	 * Each call overwrites every field, so a key missing from a later reply resets to "" rather
	 * than keeping the earlier value.
	 */
	public void parseUser(String obj) throws JSONException {
		JSONObject jOb = new JSONObject(obj);
		user_id = jOb.optString("user_id");
		username = jOb.optString("username");
		fullname = jOb.optString("fullname");
		email = jOb.optString("email");
		images = jOb.optString("images");
		cover_images = jOb.optString("cover_images");
		created = jOb.optString("created");
		access_token = jOb.optString("access_token");
		session = jOb.optString("session");
		phone = jOb.optString("phone");
		position = jOb.optString("position");
		fb_access_token = jOb.optString("fb_access_token");
		twitter_access_token = jOb.optString("twitter_access_token");
		twitter_token_secret = jOb.optString("twitter_token_secret");
		nama_usaha = jOb.optString("nama_usaha");
		web_usaha = jOb.optString("web_usaha");
		// optJSONArray gives null when the key is absent or holds something other than an array,
		// such as a string, and both cases become "[]".
		core_business = arrayText(jOb.optJSONArray("core_business"));
		list_core_business = arrayText(jOb.optJSONArray("list_core_business"));
	}
	
	private String arrayText(JSONArray array) {
		// toString gives compact JSON: an array holding one object with tid 5 becomes [{"tid":5}].
		return array == null ? "[]" : array.toString();
	}

	public String getUserId() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getFullname() {
		return fullname;
	}

	public String getEmail() {
		return email;
	}

	public String getImages() {
		return images;
	}

	public String getCoverImages() {
		return cover_images;
	}

	public String getCreated() {
		return created;
	}

	public String getAccessToken() {
		return access_token;
	}

	public String getSession() {
		return session;
	}

	public String getPhone() {
		return phone;
	}

	public String getPosition() {
		return position;
	}

	public String getFbAccessToken() {
		return fb_access_token;
	}

	public String getTwitterAccessToken() {
		return twitter_access_token;
	}

	public String getTwitterTokenSecret() {
		return twitter_token_secret;
	}

	public String getNamaUsaha() {
		return nama_usaha;
	}

	public String getWebUsaha() {
		return web_usaha;
	}

	public String getCoreBusiness() {
		return core_business;
	}

	public String getListCoreBusiness() {
		return list_core_business;
	}

}
