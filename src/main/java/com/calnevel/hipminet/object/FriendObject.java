/*
 * Holds one entry parsed by ParseFriend. The same class serves users, places and conversations, so
 * for a given entry only some fields carry data and the rest are "" from the parser. The
 * constructor takes sixteen values by position, so the call in ParseFriend must keep the same
 * order.
 */
package com.calnevel.hipminet.object;

import java.util.ArrayList;

/**
 * One user, place or conversation entry as parsed by ParseFriend; every field is the raw string
 * from the JSON, and listCore holds the user's core businesses.
 */
public class FriendObject {

	/**
	 * is_friend stays as text, not a boolean, so callers compare it with the server's string
	 * values.
	 */
	private String user_id, fullname, images, cover_image, is_friend, friend_user_id, body,
					created, name, place_id, position, phone, email, namausaha, website;
	
	/**
	 * ParseFriend always passes a list, empty when the entry has no core_business array, so on
	 * that path this is never null.
	 */
	private ArrayList<BusinessObject> listCore;
	
	public FriendObject(String user_id, String fullname, String images, String cover_image,
			String is_friend, String friend_user_id, String body, String created, String name,
			String place_id, String position, String phone, String email, String namausaha,
			String website, ArrayList<BusinessObject> listCore){
		this.user_id = user_id;
		this.fullname = fullname;
		this.images = images;
		this.cover_image = cover_image;
		this.is_friend = is_friend;
		this.friend_user_id = friend_user_id;
		this.body = body;
		this.created = created;
		this.name = name;
		this.place_id = place_id;
		this.position = position;
		this.phone = phone;
		this.email = email;
		this.namausaha = namausaha;
		this.website = website;
		// The list is stored by reference, so changes made through getListCore show up in this
		// object.
		this.listCore = listCore;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getFullname() {
		return fullname;
	}

	public String getImages() {
		return images;
	}

	public String getCover_image() {
		return cover_image;
	}

	public String getIs_friend() {
		return is_friend;
	}

	public String getFriend_user_id() {
		return friend_user_id;
	}

	public String getBody() {
		return body;
	}

	public String getCreated() {
		return created;
	}

	public String getName() {
		return name;
	}

	public String getPlace_id() {
		return place_id;
	}

	public String getPosition() {
		return position;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getNamausaha() {
		return namausaha;
	}

	public String getWebsite() {
		return website;
	}

	public ArrayList<BusinessObject> getListCore() {
		return listCore;
	}

}
