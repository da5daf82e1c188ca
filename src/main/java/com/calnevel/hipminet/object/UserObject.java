package com.calnevel.hipminet.object;

/**
 * The reply to a login or an action, as parsed by ParseUser; status "1" means success and
 * message is the text to show.
 */
public class UserObject {

	/**
	 * Only status, message, moment_detail and url_image can be read back. The other fields are
	 * stored but have no getter.
	 */
	private String uid, username, images, access_token, session, email, created, cover, status,
					message, fullname, moment_detail, url_image;
	
	public UserObject(String uid, String username, String images, String access_token,
			String session, String email, String created, String cover, String status,
			String message, String fullname, String moment_detail, String url_image){
		this.uid = uid;
		this.username = username;
		this.images = images;
		this.access_token = access_token;
		this.session = session;
		this.email = email;
		this.created = created;
		this.cover = cover;
		this.status = status;
		this.message = message;
		this.fullname = fullname;
		this.moment_detail = moment_detail;
		this.url_image = url_image;
	}

	/**
	 * This is the raw text, so compare it as a string, as in "1".equals(getStatus()).
	 */
	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getMoment_detail() {
		return moment_detail;
	}

	public String getUrl_image() {
		return url_image;
	}

}
