/*
 * Read-only Gson target for one work task; it has getters only, so its values come from the JSON
 * reply.
 */
package com.evberia.app.weibo.bean;

import java.util.ArrayList;

/**
 * 工作任务（subject2 的 getSubjectList / getSubject）。字段名即 JSON 键名。
 */
public class WorkBean extends BaseBean {

	private String uid;	// 任务id
	private String ownerId;	// 发起人
	private String title;
	private String describe;
	private String datetime;
	private String nums;	// 进展数
	/**
	 * Null when the reply has no joinIds.
	 */
	private ArrayList<String> joinIds;	// 参与者uid
	/**
	 * Missing busy, important or status keys leave these ints at 0, so an absent status reads as
	 * in progress.
	 */
	private int busy;	// 紧急程度 0..2
	private int important;	// 重要程度 0..2
	private int status;	// 0 进行中，2 已完成

	public String getUid() {
		return uid;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescribe() {
		return describe;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getNums() {
		return nums;
	}

	public ArrayList<String> getJoinIds() {
		return joinIds;
	}

	public int getBusy() {
		return busy;
	}

	public int getImportant() {
		return important;
	}

	public int getStatus() {
		return status;
	}
}
