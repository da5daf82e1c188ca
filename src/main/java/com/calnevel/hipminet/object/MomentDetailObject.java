/*
 * Holds one entry attached to a moment, and which of the fourteen string slots are filled is the
 * only thing that tells the kinds apart. Every field is a String, so default serialization needs
 * no custom code.
 */
package com.calnevel.hipminet.object;

import java.io.Serializable;

/**
 * One tagged user, place, appreciation or comment of a moment. Each kind fills only its own
 * slots and leaves the others "". Serializable, since lists of it travel in Intent extras.
 */
public class MomentDetailObject implements Serializable {

	/**
	 * Kept fixed so that adding or removing fields does not by itself reject objects serialized
	 * earlier. Fields absent from the stream come back null.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * lat and lon stay strings, so parse them before any arithmetic. username and place_id have no
	 * getters here.
	 */
	private String username, user_id, cover_images, is_friend, place_id, name_place, address,
					lat, lon, fullname, created, images, comment, status;
	
	public MomentDetailObject(String username, String user_id, String cover_images,
			String is_friend, String place_id, String name_place, String address, String lat,
			String lon, String fullname, String created, String images, String comment,
			String status){
		this.username = username;
		this.user_id = user_id;
		this.cover_images = cover_images;
		this.is_friend = is_friend;
		this.place_id = place_id;
		this.name_place = name_place;
		this.address = address;
		this.lat = lat;
		this.lon = lon;
		this.fullname = fullname;
		this.created = created;
		this.images = images;
		this.comment = comment;
		this.status = status;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getCover_images() {
		return cover_images;
	}

	public String getIs_friend() {
		return is_friend;
	}

	public String getName_place() {
		return name_place;
	}

	public String getAddress() {
		return address;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getFullname() {
		return fullname;
	}

	public String getCreated() {
		return created;
	}

	public String getImages() {
		return images;
	}

	public String getComment() {
		return comment;
	}

	public String getStatus() {
		return status;
	}

}
