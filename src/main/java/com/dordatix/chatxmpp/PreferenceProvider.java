/*
 * Stores connection, upload and account settings as string entries in one private
 * SharedPreferences file that every getter and setter opens by the same name. Each setter writes a
 * single key and calls commit, which writes synchronously, so a getter called afterwards on any
 * instance sees the new value. Getters differ in their defaults: some return an empty string,
 * others null, and the suffix getter returns a fixed suffix. The URL getters that take a name
 * append it to the stored base URL.
 */
package com.dordatix.chatxmpp;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceProvider {
	
	/**
	 * Used only to open the preference file; opening it by the same name from any Context of the
	 * app reaches the same stored data.
	 */
	private Context context;
	public PreferenceProvider(Context context) {
		this.context = context;
	}
	public void checkXmppConfig() {
	}

	/**设置群聊的URL**/
	public void setGroupChatUrl(String groupcturl){
		// The set and get pair for each setting must use identical key strings, here groupcturl.
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("groupcturl", groupcturl);
		editor.commit();
	}
	
	/**获取群聊的URL**/
	public String getGroupChatUrl(){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		// Returns an empty string when no URL has been stored.
		String groupcturl=spf.getString("groupcturl", "");
	return groupcturl;
	}
	
	
	
	
	/**设置上传附件的URL**/
	public void setUPLOAD_ATTACH_URL(String upload_attach_url){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("upload_attach_url", upload_attach_url);
		editor.commit();
	}
	
	/**获取上传附件URL**/
	public String getUPLOAD_ATTACH_URL(){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		// Returns null when unset, unlike the group chat URL getter.
		return spf.getString("upload_attach_url", null);
	}
	
	/**获取上传附件URL**/
	public String getUPLOAD_ATTACH_URL(String name){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		// String concatenation turns a missing base URL into the text null, so a name of a.jpg
		// yields nulla.jpg when nothing is stored.
		return spf.getString("upload_attach_url", null)+name;
	}
	
	
	
	
	
	
	/**设置一般文件上传的URL**/
	public void setUPLOAD_FILE_URL(String upload_file_url){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("upload_file_url", upload_file_url);
		editor.commit();
	}
		
	/**获取一般文件上传的URL**/
	public String getUPLOAD_FILE_URL(){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		// Returns null when unset, like the attachment URL getter.
		return spf.getString("upload_file_url", null);
	}
	/**获取一般文件上传的URL**/
	public String getUPLOAD_FILE_URL(String name){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		// Same rule as the attachment variant: with no stored base URL, a name of a.jpg yields
		// nulla.jpg.
		return spf.getString("upload_file_url", null)+name;
	}
	
	
	
	/**设置HOST**/
	public void setXmpphost(String xmpphost){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// The port is kept as a string under a separate key and is not parsed by this class.
		editor.putString("xmppHost", xmpphost);
		editor.commit();
	}
	
	/**获取HOST**/
	public String getXmpphost(){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		// Host and port both default to an empty string when unset.
		return spf.getString("xmppHost", "");
	}
	/**设置端口**/
	public void setXmppport(String port){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("xmppPort", port);
		editor.commit();
	}
	
	/**获取端口**/
	public String getXmppport(){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		return spf.getString("xmppPort", "");
	}
	
	/**设置域名**/
	public void setXmppname(String xmppname){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("xmppName", xmppname);
		editor.commit();
	}
	
	/**获取域名**/
	public String getXmppname(){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		// Defaults to null, unlike host and port, so callers must handle a missing domain.
		return spf.getString("xmppName", null);
	}
	
	/**设置用户名**/
	public void setXmppAccount(String xmppaccount){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// Key xmpp_userid is shared with getXmppAccount, which returns an empty string when unset.
		editor.putString("xmpp_userid", xmppaccount);
		editor.commit();
	}
	
	/**设置用户密码**/
	public void setXmppPassword(String xmpppassword){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// The password is written as given; this class applies no transformation to it.
		editor.putString("xmpp_password", xmpppassword);
		editor.commit();
	}
	
	/**设置用户域名后缀**/
	public void setXmppSuffix(String xmppsuffix){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("xmpp_suffix", xmppsuffix);
		editor.commit();
	}
	
	/**获取用户名**/
	public String getXmppAccount(){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		String id = spf.getString("xmpp_userid", "");
		return id;
	}
	
	/**获取密码**/
	public String getXmppPassword(){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		String password = spf.getString("xmpp_password", "");
		return password;
	}
	
	/**获取用户名后缀**/
	public String getXmppSuffix(){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		// Defaults to a fixed non-empty suffix, so an unset suffix still yields a value.
		return spf.getString("xmpp_suffix", "@xmpp.example");
	}
	
	/**
	 * 设置当前用户的手机号
	 * @param mobile
	 */
	public void setMobile(String mobile){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// Stored under the short key mb; getMobile returns null when it has not been set.
		editor.putString("mb", mobile);
		editor.commit();
	}
	
	/**
	 * 得到当前用户的手机号
	 * @return 当前用户的手机号
	 **/
	public String getMobile(){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		String mb = spf.getString("mb", null);
		return mb;
	}
	
	
	/**
	 * 设置app名称
	 */
	public void setAppName(String appname){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("appname", appname);
		editor.commit();
	}
	
	/**
	 * 得到当前app名称
	 * @return 当前app名称
	 **/
	public String getAppName(){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		// Defaults to an empty string, as does the package name getter.
		String appname = spf.getString("appname", "");
		return appname;
	}
	
	/**
	 * 设置app包名
	 */
	public void setAppPackageName(String packagename){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("packagename", packagename);
		editor.commit();
	}
	
	/**
	 * 得到当前app包名
	 * @return 当前app包名
	 **/
	public String getAppPackageName(){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		return spf.getString("packagename", "");
	}
	
	
	/**
	 * 设置上传文件的IP
	 **/
	public void setUPLOADSERVER_IP(String upload_ip){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// Kept under upload_ip, a key separate from the upload_file_ip used for general files.
		editor.putString("upload_ip", upload_ip);
		editor.commit();
	}
	/**
	 * 上传文件的IP
	 * @return 上传文件的IP
	 **/
	public String getUPLOADSERVER_IP(){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		String upload_ip = spf.getString("upload_ip", "");
		return upload_ip;
	}
	
	public void setUPLOADSERVER_FILE_IP(String upload_file_ip){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("upload_file_ip", upload_file_ip);
		editor.commit();
	}
		/**
		 * 上传一般文件的IP
		 * @return 上传一般文件的IP
		 **/
		public String getUPLOADSERVER_FILE_IP(){
			SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
			String upload_file_ip = spf.getString("upload_file_ip", "");
			return upload_file_ip;
		}
	/**
	 * 设置公司编号
	 */
	public void setCompanyCode(String cpncode){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// Stored under cpncode and read back with an empty-string default.
		editor.putString("cpncode", cpncode);
		editor.commit();
	}
	
	/**
	 * 得到当前公司编号
	 **/
	public String getCompanyCode(){
		SharedPreferences spf = context.getSharedPreferences("impreference", Context.MODE_PRIVATE);
		String cpncode = spf.getString("cpncode", "");
		return cpncode;
	}
}
