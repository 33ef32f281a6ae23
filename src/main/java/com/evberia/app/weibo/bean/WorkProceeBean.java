/*
 * Gson target for one progress entry of a task, with its photo file names and the comments under
 * it.
 */
package com.evberia.app.weibo.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作任务的一条进展（getSubjectProceeList）。字段名即 JSON 键名。
 */
public class WorkProceeBean extends BaseBean {

	private String uid;	// 进展id
	private String ownerId;
	private String content;
	private String datetime;
	private String type;	// Common.WORK_TYPE_JINZHAN 的键 "0".."2"
	private String status;
	/**
	 * Null when the reply carries no photos.
	 */
	private List<String> photos;	// 图片文件名
	/**
	 * Null when the reply carries no subMsgs; setSubMsgs is the only way to replace the list
	 * afterwards.
	 */
	private ArrayList<WorkCommentBean> subMsgs;	// 评论

	public String getUid() {
		return uid;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getContent() {
		return content;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public ArrayList<WorkCommentBean> getSubMsgs() {
		return subMsgs;
	}

	public void setSubMsgs(ArrayList<WorkCommentBean> subMsgs) {
		this.subMsgs = subMsgs;
	}
}
