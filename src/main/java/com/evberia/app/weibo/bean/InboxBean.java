/*
 * Holds one inbox session for the ORMLite table t_inbox, keyed by sessionid, with nineteen columns
 * and plain accessors. Two getValues methods also export a bean as Android ContentValues. Their
 * keys equal the field names, which ORMLite uses as default column names, so the map fits
 * SQLiteDatabase insert or update calls on the same table. The no-argument version exports this
 * bean; the other exports a passed bean and fills fewer keys.
 */
package com.evberia.app.weibo.bean;

import android.content.ContentValues;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_inbox")
public class InboxBean extends BaseBean {

	/**
	 * Primary key, supplied by the caller because id = true does not generate it.
	 */
	@DatabaseField(id = true)
	private String sessionid;
	
	@DatabaseField
	private String type;
	
	@DatabaseField
	private String tag;
	
	@DatabaseField
	private String logid;
	
	@DatabaseField
	private String title;
	
	@DatabaseField
	private String senderid;
	
	@DatabaseField
	private String sendername;
	
	@DatabaseField
	private String iconurl;
	
	@DatabaseField
	private String content;
	
	@DatabaseField
	private String attach;
	
	@DatabaseField
	private int gversion;
	
	@DatabaseField
	private String sendorreceive;
	
	@DatabaseField
	private String time;
	
	@DatabaseField
	private String atuid;
	
	@DatabaseField
	private String atname;
	
	@DatabaseField
	private String atcontent;
	
	/**
	 * Stored as an int, so a row saved without setting it holds 0.
	 */
	@DatabaseField
	private int unreadnum;
	
	/**
	 * Also the primary key of UnreadInboxBean in t_unreadwork, whose rows carry the same sessionid
	 * and type keys.
	 */
	@DatabaseField
	private String idinwork;
	
	@DatabaseField
	private int joinersize;
	

	/**
	 * Puts all nineteen fields, each read through its getter. Null String fields go in as null
	 * values, and the three int fields are boxed to Integer.
	 */
	public ContentValues getValues(){
		ContentValues result = new ContentValues();
		result.put("sessionid", getSessionid());
		result.put("type", getType());
		result.put("tag", getTag());
		result.put("logid", getLogid());
		result.put("title", getTitle());
		result.put("senderid", getSenderid());
		result.put("sendername", getSendername());
		result.put("iconurl", getIconurl());
		result.put("content", getContent());
		result.put("attach", getAttach());
		result.put("gversion", getGversion());
		result.put("sendorreceive", getSendorreceive());
		result.put("time", getTime());
		result.put("atuid", getAtuid());
		result.put("atcontent", getAtcontent());
		result.put("atname", getAtname());
		result.put("joinersize", getJoinersize());
		result.put("unreadnum", getUnreadnum());
		result.put("idinwork", getIdinwork());
		return result;
	}
	
	
	public String getIdinwork() {
		return idinwork;
	}


	public void setIdinwork(String idinwork) {
		this.idinwork = idinwork;
	}


	public int getUnreadnum() {
		return unreadnum;
	}

	public void setUnreadnum(int unreadnum) {
		this.unreadnum = unreadnum;
	}


	public String getIconurl() {
		return iconurl;
	}


	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}


	public String getSendername() {
		return sendername;
	}


	public void setSendername(String sendername) {
		this.sendername = sendername;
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


	public String getTag() {
		return tag;
	}


	public void setTag(String tag) {
		this.tag = tag;
	}


	public String getLogid() {
		return logid;
	}


	public void setLogid(String logid) {
		this.logid = logid;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getSenderid() {
		return senderid;
	}


	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getAttach() {
		return attach;
	}


	public void setAttach(String attach) {
		this.attach = attach;
	}


	public int getGversion() {
		return gversion;
	}


	public void setGversion(int gversion) {
		this.gversion = gversion;
	}


	public String getSendorreceive() {
		return sendorreceive;
	}


	public void setSendorreceive(String sendorreceive) {
		this.sendorreceive = sendorreceive;
	}


	public String getTime() {
		return time;
	}


	public void setTime(String time) {
		this.time = time;
	}


	public String getAtuid() {
		return atuid;
	}


	public void setAtuid(String atuid) {
		this.atuid = atuid;
	}


	public String getAtcontent() {
		return atcontent;
	}


	public void setAtcontent(String atcontent) {
		this.atcontent = atcontent;
	}


	public String getAtname() {
		return atname;
	}


	public void setAtname(String atname) {
		this.atname = atname;
	}


	public int getJoinersize() {
		return joinersize;
	}


	public void setJoinersize(int joinersize) {
		this.joinersize = joinersize;
	}

	/**
	 * Reads only from the argument and ignores this bean's own fields. It writes fifteen keys and
	 * leaves out sendername, iconurl, unreadnum and idinwork, so an SQLiteDatabase.update built
	 * from it leaves those four columns unchanged.
	 */
	public ContentValues getValues(InboxBean mInbox) {
		// A null argument gives null instead of an empty map, so callers must check before passing
		// the result on.
		if(mInbox==null){
			return null;
		}else{
			ContentValues result = new ContentValues();
			result.put("sessionid", mInbox.getSessionid());
			result.put("type", mInbox.getType());
			result.put("tag", mInbox.getTag());
			result.put("logid", mInbox.getLogid());
			result.put("title", mInbox.getTitle());
			result.put("senderid", mInbox.getSenderid());
			result.put("content", mInbox.getContent());
			result.put("attach", mInbox.getAttach());
			result.put("gversion", mInbox.getGversion());
			result.put("sendorreceive", mInbox.getSendorreceive());
			result.put("time", mInbox.getTime());
			result.put("atuid", mInbox.getAtuid());
			result.put("atname", mInbox.getAtname());
			result.put("atcontent", mInbox.getAtcontent());
			result.put("joinersize", mInbox.getJoinersize());
			return result;
		}
	}
}
