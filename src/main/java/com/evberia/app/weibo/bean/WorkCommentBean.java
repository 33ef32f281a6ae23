/*
 * Holds one comment, either built locally through its setters or filled by Gson inside a progress
 * entry; superMsgId links it to that entry, and the to-fields name whoever is answered.
 */
package com.evberia.app.weibo.bean;

/**
 * 对一条进展的评论或回复（addProceeComment，进展的 subMsgs）。字段名即 JSON 键名。
 */
public class WorkCommentBean extends BaseBean {

	private String toUid;	// 被评论者id
	private String toName;	// 被评论者name
	private String superMsgId;	// 所属进展id
	private String ownerId;	// 评论人id
	private String ownerName;	// 评论人name
	private String datetime;
	private String status;
	private String type;
	private String content;
	/**
	 * isProgress is text, so compare it with "true".equals(...); a missing value is null, not
	 * false.
	 */
	private String isProgress;	// "true" 评论进展，"false" 回复评论

	public String getToUid() {
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getSuperMsgId() {
		return superMsgId;
	}

	public void setSuperMsgId(String superMsgId) {
		this.superMsgId = superMsgId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	/**
	 * datetime, status and type can be set and are serialized with the bean, but this class
	 * exposes no getter for them.
	 */
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIsProgress() {
		return isProgress;
	}

	public void setIsProgress(String isProgress) {
		this.isProgress = isProgress;
	}
}
