/*
 * Maps a group to the ORMLite table t_group with seven String columns and plain accessors. guid is
 * the primary key and, with id = true and no generation, must be supplied by the caller before
 * storing. subuserids keeps all sub-user IDs in one String whose format this class does not define
 * or check.
 */
package com.evberia.app.weibo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_group")
public class GroupBean extends BaseBean {

	@DatabaseField(id = true)
	private String guid;
	
	@DatabaseField
	private String name;
	@DatabaseField
	private String bm_id;
	@DatabaseField
	private String sjbm_id;
	@DatabaseField
	private String subuserids;

	@DatabaseField
	private String updatetime;
	
	@DatabaseField
	private String lxid;//创建者的工号
	
	public String getLxid() {
		return lxid;
	}

	public void setLxid(String lxid) {
		this.lxid = lxid;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBm_id() {
		return bm_id;
	}

	public void setBm_id(String bm_id) {
		this.bm_id = bm_id;
	}

	public String getSjbm_id() {
		return sjbm_id;
	}

	public void setSjbm_id(String sjbm_id) {
		this.sjbm_id = sjbm_id;
	}

	public String getSubuserids() {
		return subuserids;
	}

	public void setSubuserids(String subuserids) {
		this.subuserids = subuserids;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

}
