package com.calnevel.hipminet.object;

/**
 * One directory term (tid, name, link_detail) or one chat message (fullname, body, created,
 * images) as parsed by ParseMessage; every field is the raw string from the JSON.
 */
public class MessageObject {

	private String tid, name, link_detail, fullname, body, created, images;
	
	/**
	 * Both kinds share this class. A field the kind does not use is "" when ParseMessage builds
	 * the object.
	 */
	public MessageObject(String tid, String name, String link_detail, String fullname,
			String body, String created, String images){
		this.tid = tid;
		this.name = name;
		this.link_detail = link_detail;
		this.fullname = fullname;
		this.body = body;
		this.created = created;
		this.images = images;
	}

	public String getTid() {
		return tid;
	}

	public String getName() {
		return name;
	}

	public String getLink_detail() {
		return link_detail;
	}

	public String getFullname() {
		return fullname;
	}

	public String getBody() {
		return body;
	}

	public String getCreated() {
		return created;
	}

	public String getImages() {
		return images;
	}

}
