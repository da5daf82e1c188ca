/*
 * Turns the text of a JSON array of moments into MomentObject entries, each carrying four lists of
 * MomentDetailObject built from the nested "data_im_with", "data_im_at", "data_appreciations" and
 * "data_comments" arrays. getArrayList walks the outer array once. For each moment it reads the
 * top-level keys into shared fields, parses each nested array that is present, and packs
 * everything into one MomentObject. Results go into a list kept by the parser, so repeated calls
 * on one instance keep adding to it.
 */
package com.calnevel.hipminet.parse;

import com.calnevel.hipminet.object.MomentDetailObject;
import com.calnevel.hipminet.object.MomentObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseMoment {
	
	/**
	 * These values are instance fields, not loop locals; the moment's own ones are cleared for each
	 * moment, while a key missing from a nested element keeps the value read for the previous one.
	 */
	private String moment_id, user_id, username, fullname, images, cover_images,
				body, photo, created;
	
	private String user_id2, username2, fullname2, images2, cover_images2, is_friend;
	
	private String place_id, name, address, lat, lon;
	
	private String my_appreciation_status;
	
	/**
	 * images3 and status3 are written by both the appreciation loop and the comment loop, so
	 * values cross from one loop into the other.
	 */
	private String username3, fullname3, images3, comment, status3, created2;
	
	
	
	/**
	 * Built anew for each moment, so a moment without one of these arrays gets an empty list.
	 */
	ArrayList<MomentDetailObject> listimwith;
	ArrayList<MomentDetailObject> listimat;
	ArrayList<MomentDetailObject> listaprreciate;
	ArrayList<MomentDetailObject> listcomment;

	/**
	 * Created once with the parser and never cleared, so a second getArrayList call returns this
	 * same list with the new moments appended after the old ones.
	 */
	ArrayList<MomentObject> listMoment=new ArrayList<MomentObject>();
	
	public ArrayList<MomentObject> getArrayList(String jsonArray_raw) throws JSONException{
		// Throws JSONException when the text is not a JSON array.
		JSONArray itemArray = new JSONArray(jsonArray_raw);
		
		for(int p=0; p<itemArray.length(); p++){
			// getJSONObject throws JSONException when an element is not an object, which ends the
			// whole parse.
			JSONObject jOb = itemArray.getJSONObject(p);
			// a key missing from this moment reads as empty (its time and appreciation as "0")
			moment_id = user_id = username = fullname = images = cover_images = body = photo = "";
			created = my_appreciation_status = "0";
				
			if(jOb.has("moment_id"))
				moment_id=jOb.optString("moment_id");
			if(jOb.has("user_id"))
				user_id=jOb.optString("user_id");
			if(jOb.has("username"))
				username=jOb.optString("username");
			if(jOb.has("fullname"))
				fullname=jOb.optString("fullname");
			if(jOb.has("images"))
				images=jOb.optString("images");
			if(jOb.has("cover_images"))
				cover_images=jOb.optString("cover_images");
			if(jOb.has("body"))
				body=jOb.optString("body");
			if(jOb.has("photo"))
				photo=jOb.optString("photo");
			if(jOb.has("created"))
				created=jOb.optString("created");
			
			//data im with
			listimwith=new ArrayList<MomentDetailObject>();
			if(jOb.has("data_im_with")){
				// The nested value is read back as text and parsed again, so it must be an array
				// or the text of one. Otherwise JSONException leaves getArrayList, and moments
				// already added in this call stay in listMoment.
				JSONArray itemArray2 = new JSONArray(jOb.optString("data_im_with"));
				for(int q=0; q<itemArray2.length(); q++){
					JSONObject jOb2 = itemArray2.getJSONObject(q);
					
					if(jOb2.has("user_id"))
						user_id2=jOb2.optString("user_id");
					if(jOb2.has("username"))
						username2=jOb2.optString("username");
					if(jOb2.has("fullname"))
						fullname2=jOb2.optString("fullname");
					if(jOb2.has("images"))
						images2=jOb2.optString("images");
					if(jOb2.has("cover_images"))
						cover_images2=jOb2.optString("cover_images");
					if(jOb2.has("is_friend"))
						is_friend=jOb2.optString("is_friend");
					
					// Only the values read just above are passed in; every other slot of the
					// constructor gets "".
					MomentDetailObject momDetail = new MomentDetailObject(username2, user_id2, 
							cover_images2, is_friend, 
							"", "", "", "","",fullname2,"",images2,"","");
					listimwith.add(momDetail);
				}
			}
			
			//data im at
			listimat=new ArrayList<MomentDetailObject>();
			if (jOb.has("data_im_at")) {
				JSONArray itemArray2 = new JSONArray(jOb.optString("data_im_at"));
				for (int q = 0; q < itemArray2.length(); q++) {
					JSONObject jOb2 = itemArray2.getJSONObject(q);
					if(jOb2.has("place_id"))
						place_id=jOb2.optString("place_id");
					if(jOb2.has("name"))
						name=jOb2.optString("name");
					if(jOb2.has("address"))
						address=jOb2.optString("address");
					if(jOb2.has("lat"))
						lat=jOb2.optString("lat");
					if(jOb2.has("lon"))
						lon=jOb2.optString("lon");
					
					MomentDetailObject momDetail = new MomentDetailObject("", "", "", "", 
							place_id, name, address,lat, lon,"", "", "", "", "");
					listimat.add(momDetail);
				}
			}
			
			//Fitur appreciate
			if (jOb.has("my_appreciation_status")) {
				// When the key is missing, the value stays at the "0" set at the top of the loop.
				my_appreciation_status = jOb.optString("my_appreciation_status");
			}
			
			//data appreciate
			listaprreciate=new ArrayList<MomentDetailObject>();
			if (jOb.has("data_appreciations")) {
				JSONArray itemArray2 = new JSONArray(jOb.optString("data_appreciations"));
				for (int q = 0; q < itemArray2.length(); q++) {
					JSONObject jOb2 = itemArray2.getJSONObject(q);
					if(jOb2.has("images"))
						images3=jOb2.optString("images");
					if(jOb2.has("status"))
						status3=jOb2.optString("status");
					
					// images3 and status3 are not reset per element, so an appreciation missing a
					// key reuses the value from the previous element, or from an earlier moment.
					MomentDetailObject momDetail = new MomentDetailObject("", "", "", "", 
							"", "", "", "", "","" , "", images3, "", status3);
					listaprreciate.add(momDetail);
				}
			}
			
			//data comment
						listcomment=new ArrayList<MomentDetailObject>();
						if (jOb.has("data_comments")) {
							JSONArray itemArray2 = new JSONArray(jOb.optString("data_comments"));
							for (int q = 0; q < itemArray2.length(); q++) {
								JSONObject jOb2 = itemArray2.getJSONObject(q);
								if(jOb2.has("username"))
									username3=jOb2.optString("username");
								if(jOb2.has("fullname"))
									fullname3=jOb2.optString("fullname");
								if(jOb2.has("images"))
									images3=jOb2.optString("images");
								if(jOb2.has("comment"))
									comment=jOb2.optString("comment");
								if(jOb2.has("created"))
									created2=jOb2.optString("created");
								// Example: appreciations [{"images":"a","status":"s"}] followed by
								// comments [{"username":"u"}] give a comment detail with images
								// "a" and status "s", carried over from the appreciation loop.
								MomentDetailObject momDetail = new MomentDetailObject(username3, "", "", "", 
										"", "", "","" ,"" ,fullname3, created2, images3, comment, status3);
								listcomment.add(momDetail);
							}
						}
			
			
			
			MomentObject momObject=new MomentObject(moment_id, user_id, username, fullname, images, cover_images, 
					body, photo, created, my_appreciation_status, listimwith, 
					listimat, listaprreciate, listcomment);
			// Moments are appended in the order of the outer array.
			listMoment.add(momObject);
		}
		return listMoment;
	
	}
	
}
