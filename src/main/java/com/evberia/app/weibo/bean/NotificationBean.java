/*
 * A notice, used both as listed by the server and as posted when a new one is created. The list
 * fields have getters only, while title, content, range and attachUrl also have setters for
 * building a new notice. All values stay strings as received.
 */
package com.evberia.app.weibo.bean;

import java.util.List;

/**
 * 通知公告（notice2/getNoticelist.do 的一项，addNotice.do 的内容）。字段名即 JSON 键名。
 */
public class NotificationBean extends BaseBean {

	private String id;
	private String uid;	// 发布人uid
	private String username;	// 发布人姓名
	private String createTime;
	private String noticeTitle;
	private String noticeContent;	// HTML
	private String range;	// 接收人 yhid
	private String attachUrl;	// 附件 zid
	/**
	 * This field has a getter only and is null whenever the JSON leaves it out; attachUrl is the
	 * attachment field that can be set.
	 */
	private List<Attachment> attachments;

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getAttachUrl() {
		return attachUrl;
	}

	public void setAttachUrl(String attachUrl) {
		this.attachUrl = attachUrl;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}
}
