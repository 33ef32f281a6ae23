/*
 * One comment on a notice, used both when read from the list and when built for posting. noticeId
 * can be set but not read back here, and createTime keeps the server's text form.
 */
package com.evberia.app.weibo.bean;

/**
 * 通知的一条评论（notice2/getCommentlist.do 的一项）。字段名即 JSON 键名。
 */
public class NotificationCommentBean extends BaseBean {

	private String noticeId;
	private String createUid;
	private String createTime;	// yyyy-MM-dd HH:mm:ss
	private String commentContent;

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getCreateUid() {
		return createUid;
	}

	public void setCreateUid(String createUid) {
		this.createUid = createUid;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
}
