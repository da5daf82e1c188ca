package com.calnevel.hipminet.object;

/**
 * One notification entry as parsed by ParseNotif; every field is kept as the raw string from the
 * JSON, including created, so no date or number parsing happens here.
 */
public class NotifObject {

	private String notifId, momentId, friendId,friendImages,friendEmoticon,status,
					statusImages,linkDetail,created;
	
	/**
	 * Argument order must match the order ParseNotif passes values in; all nine are Strings, so a
	 * swapped pair compiles silently and lands in the wrong field.
	 */
	public NotifObject(String notifId, String momentId, String friendId, String friendImages,
			String friendEmoticon, String status, String statusImages, String linkDetail,
			String created){
		this.notifId = notifId;
		this.momentId =momentId;
		this.friendId = friendId;
		this.friendImages = friendImages;
		this.friendEmoticon = friendEmoticon;
		this.status = status;
		this.statusImages = statusImages;
		this.linkDetail = linkDetail;
		this.created = created;
	}

	/**
	 * @return the notifId
	 */
	public String getNotifId() {
		return notifId;
	}

	/**
	 * @param notifId the notifId to set
	 */
	public void setNotifId(String notifId) {
		this.notifId = notifId;
	}

	/**
	 * @return the momentId
	 */
	public String getMomentId() {
		return momentId;
	}

	/**
	 * @param momentId the momentId to set
	 */
	public void setMomentId(String momentId) {
		this.momentId = momentId;
	}

	/**
	 * @return the friendId
	 */
	public String getFriendId() {
		return friendId;
	}

	/**
	 * @param friendId the friendId to set
	 */
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	/**
	 * @return the friendImages
	 */
	public String getFriendImages() {
		return friendImages;
	}

	/**
	 * @param friendImages the friendImages to set
	 */
	public void setFriendImages(String friendImages) {
		this.friendImages = friendImages;
	}

	/**
	 * @return the friendEmoticon
	 */
	public String getFriendEmoticon() {
		return friendEmoticon;
	}

	/**
	 * @param friendEmoticon the friendEmoticon to set
	 */
	public void setFriendEmoticon(String friendEmoticon) {
		this.friendEmoticon = friendEmoticon;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the statusImages
	 */
	public String getStatusImages() {
		return statusImages;
	}

	/**
	 * @param statusImages the statusImages to set
	 */
	public void setStatusImages(String statusImages) {
		this.statusImages = statusImages;
	}

	/**
	 * @return the linkDetail
	 */
	public String getLinkDetail() {
		return linkDetail;
	}

	/**
	 * @param linkDetail the linkDetail to set
	 */
	public void setLinkDetail(String linkDetail) {
		this.linkDetail = linkDetail;
	}

	/**
	 * @return the created
	 */
	public String getCreated() {
		return created;
	}

	/**
	 * @param created the created to set
	 */
	public void setCreated(String created) {
		this.created = created;
	}
	
	
	
	
}
