/*
 * Holds one chat group's id, name, creator, owner name, creation time, version and member list as
 * a serializable bean with plain getters and setters.
 */
package com.dordatix.chatxmpp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupBean implements Serializable {
	 String gid;
	 String gname;
	 String gcreator;
	 String ownername;
	 String gcreatetime;
	 /**
	  * Kept as an int here, while MessageModel holds a message's group version as a string.
	  */
	 int gversion;
	 ArrayList<GroupMemberBean> gmembers;

	public String getGid() {
		return gid;
	}

	public String getOwnername() {
		return ownername;
	}

	public void setOwnername(String ownername) {
		this.ownername = ownername;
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

	/**
	 * Returns the stored list itself, not a copy, so edits by the caller change this bean; the
	 * setter likewise keeps the list it is given.
	 */
	public ArrayList<GroupMemberBean> getGmembers() {
		return gmembers;
	}

	public void setGmembers(ArrayList<GroupMemberBean> gmembers) {
		this.gmembers = gmembers;
	}
	 
	 
}
