/*
 * Holds one moment: its author, text, photo and time as raw strings, plus four MomentDetailObject
 * lists for tagged users, tagged places, appreciations and comments. Everything is set once in the
 * constructor and only read afterwards.
 */
package com.calnevel.hipminet.object;

import java.util.ArrayList;

/**
 * One moment as parsed by ParseMoment, with its tagged users, places, appreciations and
 * comments as MomentDetailObject lists.
 */
public class MomentObject {

	private String moment_id, user_id, username, fullname, images, cover_images, body, photo,
					created, my_appreciation_status;
	
	/**
	 * The lists are stored by reference, so a caller that adds to getListcomment changes this
	 * moment directly.
	 */
	private ArrayList<MomentDetailObject> listimwith, listimat, listappreciation, listcomment;
	
	/**
	 * Takes fourteen parameters by position, ten strings then four lists. A caller must match this
	 * order exactly, since swapped strings still compile.
	 */
	public MomentObject(String moment_id, String user_id, String username, String fullname,
			String images, String cover_images, String body, String photo, String created,
			String my_appreciation_status, ArrayList<MomentDetailObject> listimwith,
			ArrayList<MomentDetailObject> listimat, ArrayList<MomentDetailObject> listappreciation,
			ArrayList<MomentDetailObject> listcomment){
		this.moment_id = moment_id;
		this.user_id = user_id;
		this.username = username;
		this.fullname = fullname;
		this.images = images;
		this.cover_images = cover_images;
		this.body = body;
		this.photo = photo;
		this.created = created;
		this.my_appreciation_status = my_appreciation_status;
		this.listimwith = listimwith;
		this.listimat = listimat;
		this.listappreciation = listappreciation;
		this.listcomment = listcomment;
	}

	public String getMoment_id() {
		return moment_id;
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

	public String getBody() {
		return body;
	}

	public String getPhoto() {
		return photo;
	}

	public String getCreated() {
		return created;
	}

	public String getMy_appreciation_status() {
		return my_appreciation_status;
	}

	public ArrayList<MomentDetailObject> getListimwith() {
		return listimwith;
	}

	public ArrayList<MomentDetailObject> getListimat() {
		return listimat;
	}

	public ArrayList<MomentDetailObject> getListappreciation() {
		return listappreciation;
	}

	public ArrayList<MomentDetailObject> getListcomment() {
		return listcomment;
	}

}
