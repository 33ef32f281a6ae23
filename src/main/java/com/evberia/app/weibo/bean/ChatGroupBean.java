/*
 * Maps a chat group to the ORMLite table t_chatgroup, keyed by gid, and converts it into the chat
 * module's GroupBean type. Only fields marked @DatabaseField are stored, so gmembers and ownername
 * live only in memory. gmembers_str is a stored String that this class never derives from
 * gmembers, so callers must set both themselves.
 */
package com.evberia.app.weibo.bean;

import com.dordatix.chatxmpp.bean.GroupMemberBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "t_chatgroup")
public class ChatGroupBean extends BaseBean {
	
	@DatabaseField
	String gcreatetime;	//创建时间
	@DatabaseField
	String gcreator;	//创建人
	@DatabaseField(id = true)
	String gid;	//群ID
	/**
	 * Not annotated, so ORMLite neither saves nor loads this list; only gmembers_str reaches the
	 * table.
	 */
	ArrayList<GroupMemberBean> gmembers;	//群成员
	
	@DatabaseField
	String gmembers_str;
	
	@DatabaseField
	String gname;	//群名字
	@DatabaseField
	int gversion;	//当前版本
	
	String ownername;	//群主名字

	public String getOwnername() {
		return ownername;
	}

	public void setOwnername(String ownername) {
		this.ownername = ownername;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getGcreator() {
		return gcreator;
	}

	public void setGcreator(String gcreator) {
		this.gcreator = gcreator;
	}

	public String getGcreatetime() {
		return gcreatetime;
	}

	public void setGcreatetime(String gcreatetime) {
		this.gcreatetime = gcreatetime;
	}

	public int getGversion() {
		return gversion;
	}

	public void setGversion(int gversion) {
		this.gversion = gversion;
	}

	public ArrayList<GroupMemberBean> getGmembers() {
		return gmembers;
	}

	public void setGmembers(ArrayList<GroupMemberBean> gmembers) {
		this.gmembers = gmembers;
	}

	public String getGmembers_str() {
		return gmembers_str;
	}

	public void setGmembers_str(String gmembers_str) {
		this.gmembers_str = gmembers_str;
	}

	/**
	 * 转化为IM模块使用的GroupBean
	 */
	public com.dordatix.chatxmpp.bean.GroupBean change2ImGroupBean(){
		// Copies every field except gmembers_str, passing gmembers exactly as getGmembers returns
		// it; gversion is copied as an int.
		com.dordatix.chatxmpp.bean.GroupBean temp = new com.dordatix.chatxmpp.bean.GroupBean();
		temp.setGcreatetime(getGcreatetime());
		temp.setGcreator(getGcreator());
		temp.setGid(getGid());
		temp.setGmembers(getGmembers());
		temp.setGname(getGname());
		temp.setGversion(getGversion());
		temp.setOwnername(getOwnername());
		return temp;
	}
}
