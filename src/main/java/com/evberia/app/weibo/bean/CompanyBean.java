/*
 * Carries one organization's settings as twelve String fields with getters and setters and no
 * other logic. It has no ORMLite annotations, so this class maps it to no table. webUrl, sipHost
 * and xmppHost hold their addresses as text, and updatetime holds its time as text, so callers
 * parse these themselves.
 */
package com.evberia.app.weibo.bean;

public class CompanyBean extends BaseBean {

	private String zzid;
	private String zzdlmc;
	private String nodeid;
	private String mc;
	private String cjsj;
	private String webUrl;//联系人服务器地址
	
	private String zt_dm ;
	private String updatetime;// 更新时间
	private String sipHost;
	private String xmppHost;
	
	/**
	 * The two xunlu fields differ in spelling (xunluo_type, xunlu_interval), and their accessors
	 * follow each spelling exactly. xunlu_interval is a String, so any numeric use needs parsing
	 * by the caller.
	 */
	private String xunluo_type;
	private String xunlu_interval;
	
	
	public String getZzid() {
		return zzid;
	}
	public void setZzid(String zzid) {
		this.zzid = zzid;
	}
	public String getZzdlmc() {
		return zzdlmc;
	}
	public void setZzdlmc(String zzdlmc) {
		this.zzdlmc = zzdlmc;
	}
	public String getNodeid() {
		return nodeid;
	}
	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}
	public String getMc() {
		return mc;
	}
	public void setMc(String mc) {
		this.mc = mc;
	}
	public String getCjsj() {
		return cjsj;
	}
	public void setCjsj(String cjsj) {
		this.cjsj = cjsj;
	}
	public String getWebUrl() {
		return webUrl;
	}
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
	public String getZt_dm() {
		return zt_dm;
	}
	public void setZt_dm(String zt_dm) {
		this.zt_dm = zt_dm;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getSipHost() {
		return sipHost;
	}
	public void setSipHost(String sipHost) {
		this.sipHost = sipHost;
	}
	public String getXmppHost() {
		return xmppHost;
	}
	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}
	
	public String getXunluo_type() {
		return xunluo_type;
	}
	public void setXunluo_type(String xunluo_type) {
		this.xunluo_type = xunluo_type;
	}
	public String getXunlu_interval() {
		return xunlu_interval;
	}
	public void setXunlu_interval(String xunlu_interval) {
		this.xunlu_interval = xunlu_interval;
	}


}
