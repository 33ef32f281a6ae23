/*
 * Maps an unread work entry to the ORMLite table t_unreadwork, keyed by idinwork, with sessionid
 * and type as the other columns.
 */
package com.evberia.app.weibo.bean;

import android.content.ContentValues;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_unreadwork")
public class UnreadInboxBean extends BaseBean {

	@DatabaseField(id = true)
	private String idinwork;
	
	@DatabaseField
	private String sessionid;
	
	@DatabaseField
	private String type;
	
	/**
	 * Exports all three fields as ContentValues keyed by field name, matching ORMLite's default
	 * column names.
	 */
	public ContentValues getValues(){
		ContentValues result = new ContentValues();
		result.put("sessionid", getSessionid());
		result.put("type", getType());
		result.put("idinwork", getIdinwork());
		return result;
	}
	
	public String getIdinwork() {
		return idinwork;
	}

	public void setIdinwork(String idinwork) {
		this.idinwork = idinwork;
	}

	public String getSessionid() {
		return sessionid;
	}


	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}
}
