/*
 * Builds and sends the app's HTTP requests for login, contacts, work items and their progress
 * entries, notices, sign points and sign history, patrol reports, chat groups, file upload and
 * weather. Nearly every method follows one path: gather fields into a HashMap, turn it into JSON
 * with GsonUtil, wrap that text in a UTF-8 StringEntity, and post it as application/json with a
 * new FinalHttp to an address from Common. Several calls first wrap their fields in an outer
 * object with an "action" name and a "data" field that holds the inner JSON as a string, so one
 * address serves many actions. Company code, uid, XMPP account and version code are often read
 * from shared state on AppApplication, so that state must be filled before those calls. Results
 * come back only through the caller's AjaxCallBack; nothing is returned or stored.
 */
package com.evberia.app.weibo.provider;

import android.content.Context;

import com.dordatix.chatxmpp.bean.GroupBean;
import com.dordatix.chatxmpp.bean.GroupMemberBean;
import com.dordatix.chatxmpp.util.DateUtil;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.LastTime;
import com.evberia.app.weibo.bean.NotificationBean;
import com.evberia.app.weibo.bean.NotificationCommentBean;
import com.evberia.app.weibo.bean.PatrolNewBean;
import com.evberia.app.weibo.bean.SignHistory;
import com.evberia.app.weibo.bean.SignHistoryNew;
import com.evberia.app.weibo.bean.SignPoint;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;

public class DataProvider {

	/**
	 * Tag passed to Logger for every log line written here.
	 */
	private final String TAG = "DataProvider";
	
	/**
	 * Only the two login methods read this, to get the device ID through
	 * AppApplication.getDeviceID.
	 */
	private Context context;

	
	/**
	 * The context is the only state kept, so one instance can serve any number of independent
	 * requests.
	 */
	public DataProvider(Context context) {
		this.context = context;
	}
	
	/**
	 * 
	 * @Description:短信登录方法
	 * @return void
	 */

	public void loginsms(String mobile,String pw,AjaxCallBack<Object> callback) {
		
		
		// The SMS code travels under "smscode", while loginpw sends the same argument as
		// "password"; otherwise the two bodies are alike.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("smscode", pw);
		params.put("intfc_os", "android");
		params.put("intfc_deviceId", AppApplication.getDeviceID(context));
		// Appending "" turns the version code into text, e.g. a code of 15 is sent as "15", so
		// every value in this String map stays a string.
		params.put("intfc_app_version_code", AppApplication.mVersionCode+"");
		
		// StringEntity's charset constructor declares UnsupportedEncodingException; UTF-8 is
		// always supported in Java, so the catch is not reached in practice, and if it were, the
		// post below would still run with a null entity.
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A new FinalHttp is made for each request; the outcome reaches the caller only through
		// callback, as this method returns nothing.
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_LOGINSMS, entity, "application/json", callback);
	}
	
	/**
	 * 
	 * @Description:密码登录方法
	 * @return void
	 */

	public void loginpw(String mobile,String pw,AjaxCallBack<Object> callback) {
		
		
		// Same shape as loginsms, but the secret goes under "password" and the address is
		// URL_LOGINPW. Keys come out in HashMap iteration order, not in the order they are put.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", pw);
		params.put("intfc_os", "android");
		params.put("intfc_deviceId", AppApplication.getDeviceID(context));
		params.put("intfc_app_version_code", AppApplication.mVersionCode+"");
		
		
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_LOGINPW, entity, "application/json", callback);
	}
	
	/**
	 * 
	 * @Description:密码重设方法
	 * @return void
	 */

	public void changePw(String mobile,String oldpw,String newpw,AjaxCallBack<Object> callback) {
		// Old and new password travel in one body; unlike the login calls, no OS or device ID is
		// sent.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("password", oldpw);
		params.put("newpassword", newpw);
		params.put("intfc_app_version_code", AppApplication.mVersionCode+"");
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_UPDATEPW, entity, "application/json", callback);
	}
	
	/**
	 * 
	 * @Discription:获取机器配置信息
	 * @param mobile
	 * @param os
	 * @param deviceid
	 * @param version
	 * @param callback
	 * @return void
	 */
	public void validateUser(String mobile,String os,String deviceid,String version,boolean sms,AjaxCallBack<Object> callback) {
		// The caller supplies os, device ID and version directly, where the login methods read
		// them from AppApplication.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("intfc_os", os);
		params.put("intfc_deviceId", deviceid);
		params.put("intfc_app_version_code", version);
		// The flag is sent as the text "true" or "false", not as a JSON boolean.
		params.put("sms", sms ? "true" :"false"); 
		// Position and address come from the last values stored in preferenceProvider, not from
		// arguments; String.valueOf makes them text, e.g. a stored latitude of 39.9 is sent as
		// "39.9".
		params.put("latitude", String.valueOf(AppApplication.preferenceProvider.getBDLat()));
		params.put("longitude", String.valueOf(AppApplication.preferenceProvider.getBDLon()));
		params.put("signAddress", AppApplication.preferenceProvider.getBDAdress());
		
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_VALIDATE, entity, "application/json", callback);
	}
	/**
	 * 
	 * @Discription:获取机器配置信息
	 * @param mobile
	 * @param version
	 * @param callback
	 * @return void
	 */
	public void getUserDetail(String mobile,String version,AjaxCallBack<Object> callback) {
		// Only mobile and version are sent, with no device or position fields as in validateUser.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("version", version);
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_USERDETAIL, entity, "application/json", callback);
		
	}

	/**
	 * @param companyCode
	 * @param callback
	 */
	public void getAllContacts(String companyCode,AjaxCallBack<Object> callback) {
		// Inner fields; they end up as a string inside the outer request rather than as a nested
		// object.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("company", companyCode);
		dataMap.put("apk_version_code", AppApplication.mVersionCode+"");
		
		// Envelope: "action" picks the server operation and "data" holds dataMap already turned
		// into JSON, so the final body is JSON containing an escaped JSON string, e.g.
		// {"action":"...","data":"{\"company\":\"C1\",...}"}.
		Map<String, String> request = new HashMap<String, String>();
		request.put("action", "action_query_organ_json_data");
		request.put("data", GsonUtil.getJson(dataMap));
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(request);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_ALLCONTACTS, entity, "application/json", callback);
		
	}
	
	/**
	 * @param lastime
	 * @param callback
	 */
	public void getUpdateContacts(LastTime lastime,AjaxCallBack<Object> callback) {
		// Same action as getAllContacts but sent to URL_ALLCONTACTS_REFRESH, with the company read
		// from preferences and a last_modified marker added.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("company", AppApplication.preferenceProvider.getCompanyCode());
		// The LastTime object itself is placed here, so Gson writes its fields as a nested object
		// inside the data string.
		dataMap.put("last_modified", lastime);
		dataMap.put("apk_version_code", AppApplication.mVersionCode+"");
		
		Map<String, String> request = new HashMap<String, String>();
		request.put("action", "action_query_organ_json_data");
		request.put("data", GsonUtil.getJson(dataMap));
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(request);
			Logger.i(TAG, "-------getUpdateContacts------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_ALLCONTACTS_REFRESH, entity, "application/json", callback);
		
	}

	/**
	 * @param uid
	 * @param companycode
	 * @param xmppid
	 * @param callback
	 */
	public void getInbox(String uid,
			String companycode, String xmppid, AjaxCallBack<Object> callback) {
		// Company, uid and XMPP user name all come from the caller; nothing is read from shared
		// state.
		Map<String, String> params = new HashMap<String, String>();
		params.put("company", companycode);
		params.put("uid", uid);
		params.put("xmppUserName", xmppid);
		
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_INBOX, entity, "application/json", callback);
		
	}

	/**
	 * @param callback
	 */
	public void getWorkList(String uid,String type, int pageNo, int page_size, String company, boolean page_command,
			AjaxCallBack<Object> callback) {

		// Paging values become text, e.g. pageNo 2 and page_size 20 give "page_num":"2" and
		// "page_size":"20"; page_command is sent as "true" or "false".
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("type", type);
		params.put("company", company);
		params.put("page_command", String.valueOf(page_command));
		params.put("page_size", String.valueOf(page_size));
		params.put("page_num", String.valueOf(pageNo));
		
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "---------------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_WORKLIST, entity, "application/json", callback);
		
	}

	public void getWorkDetail(String companycode, String workid,
			AjaxCallBack<Object> callBack) {
		// The uid is read from preferenceProvider, not from the arguments; workid goes out as
		// "subjectId".
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppApplication.preferenceProvider.getUid());
		params.put("subjectId", workid);
		
		StringEntity entity = null;
		try {
			 // Any Exception is caught here, not only the encoding one; on failure entity stays
			 // null and the post below still runs.
			 entity = new StringEntity(GsonUtil.getJson(params), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_WORKDETAIL, entity, "application/json", callBack);

	}
	
	public void getWorkDetailProceeList(String company, String version,String workid,
			int pageNo, int page_size,  boolean page_command, AjaxCallBack<Object> callBack) {
		// Same paging fields as getWorkList, tied to one work item through "subjectId".
		Map<String, String> params = new HashMap<String, String>();
		params.put("company", company);
		params.put("version", version);
		params.put("page_command", String.valueOf(page_command));
		params.put("page_size", String.valueOf(page_size));
		params.put("page_num", String.valueOf(pageNo));
		params.put("subjectId", workid);
		
		StringEntity entity = null;
		try {
			 entity = new StringEntity(GsonUtil.getJson(params), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_WORKDETAIL_WORKPROCEE, entity, "application/json", callBack);

	
	}

	/**
	 * @param uid
	 * @param title
	 * @param content
	 * @param joinIds
	 * @param busylevel
	 * @param importantlevel
	 * @param createtime 
	 * @param ownername 
	 * @param version 
	 * @param sms 
	 * @param callBack
	 */
	public void addNewWork(String company,String uid,int version, String ownername,String createtime, String title,
			String content, ArrayList<String> joinIds, int busylevel,
			int importantlevel, String sms, AjaxCallBack<Object> callBack) {
		
		// Numeric inputs become text with String.valueOf, e.g. busylevel 2 is sent as "busy":"2"
		// and version 3 as "version":"3".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("company", company);
		params.put("version", String.valueOf(version));
		params.put("ownerId", uid);
		params.put("ownerName", ownername);
		params.put("datetime", createtime);
		params.put("title", title);
		params.put("describe", content);
		// The participant IDs are joined into one string by StringUtil.listToString, with null
		// passed as its second argument.
		params.put("joinIds", StringUtil.listToString(joinIds, null));
		params.put("busy", String.valueOf(busylevel));
		// A fixed location text is always sent with a new work item.
		params.put("location", "异地");
		params.put("important", String.valueOf(importantlevel));
		params.put("sms", sms);
		
		StringEntity entity = null;
		try {
			 entity = new StringEntity(GsonUtil.getJson(params), "UTF-8");
			 Logger.i(TAG, "------addNewWork-------");
			 // The map is serialized a second time only for the log; the entity above already
			 // holds the body.
			 Logger.i(TAG, GsonUtil.getJson(params));
		} catch (Exception e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_ADDWORK, entity, "application/json", callBack);

	
	}
	


	/**
	 * @param uid
	 * @param title
	 * @param content
	 * @param joinIds
	 * @param busylevel
	 * @param importantlevel
	 * @param sms
	 * @param subjectId
	 * @param callBack
	 */
	public void updateWork(String company,String uid,int version, String ownername,String createtime, String title,
			String content, ArrayList<String> joinIds, int busylevel,
			int importantlevel, String sms, String subjectId, AjaxCallBack<Object> callBack) {
		
		// Same body as addNewWork plus "subjectId", which names the work item to change; the
		// address is URL_UPDATEWORK.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("company", company);
		params.put("version", String.valueOf(version));
		params.put("subjectId", subjectId);
		params.put("ownerId", uid);
		params.put("ownerName", ownername);
		params.put("datetime", createtime);
		params.put("title", title);
		params.put("describe", content);
		params.put("joinIds", StringUtil.listToString(joinIds, null));
		params.put("busy", String.valueOf(busylevel));
		params.put("location", "异地");
		params.put("important", String.valueOf(importantlevel));
		params.put("sms", sms);
		
		StringEntity entity = null;
		try {
			 entity = new StringEntity(GsonUtil.getJson(params), "UTF-8");
			 Logger.i(TAG, "------updateWork-------");
			 Logger.i(TAG, GsonUtil.getJson(params));
		} catch (Exception e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_UPDATEWORK, entity, "application/json", callBack);

	}

	/**
	 * @param version
	 * @param workid
	 * @param content
	 * @param callBack
	 */
	public void addNewProcee(String company, String version,  String workid,
			String content, String datetime, String uid,String status, String photos,  String lat,
			String lon, String location, String type, String ownerName,AjaxCallBack<Object> callBack) {
		// Every field, including coordinates and photos, arrives as a caller-supplied string and
		// is sent unchanged; the work item is named by "subjectId".
		Map<String, String> params = new HashMap<String, String>();
		params.put("company", company);
		params.put("version", version);
		params.put("content", content);
		params.put("ownerId", uid);
		params.put("ownerName", ownerName);
		params.put("status", status);
		params.put("photos", photos);
		params.put("type", type);
		params.put("datetime", datetime);
		params.put("subjectId", workid);
		params.put("longitude", lon);
		params.put("latitude", lat);
		params.put("location", location);
		
		StringEntity entity = null;
		try {
			 entity = new StringEntity(GsonUtil.getJson(params), "UTF-8");
			 // Logged at verbose level, after the entity is built.
			 Logger.v(TAG, ""+GsonUtil.getJson(params));
		} catch (Exception e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_ADDWORKPROCEE, entity, "application/json", callBack);

	}
	
	/**
	 * @param version
	 * @param content
	 * @param callBack
	 */
	public void addNewProceeComment(String company, String version,  String fromuid,
			String touid, String fromname, String toname, String createtime, 
			String proceeid, String content, String toContent, String isProgress,
			String longitude,String latitude,String location, String type,String status,
			AjaxCallBack<Object> callBack) {
		
		// superMsgId ties the comment to the progress entry given as proceeid; toUid, toName and
		// toContent describe the entry being replied to.
		Map<String, String> params = new HashMap<String, String>();
		params.put("company", company);
		params.put("version", version);
		
		params.put("ownerId", fromuid);
		params.put("toUid", touid);
		params.put("ownerName", fromname);
		params.put("toName", toname);
		params.put("superMsgId", proceeid);
		params.put("toContent", toContent);
		params.put("content", content);
		params.put("isProgress", isProgress);
		params.put("longitude", "0.0");
		params.put("latitude", "0.0");
		params.put("location", "示例单位");
		params.put("type", type);
		params.put("status", status);
		params.put("datetime", createtime);
		// The body is logged before the entity is built, so it is serialized twice.
		Logger.d(TAG, GsonUtil.getJson(params));
		StringEntity entity = null;
		try {
			 entity = new StringEntity(GsonUtil.getJson(params), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_ADDWORK_PROCEE_COMMENT, entity, "application/json", callBack);

	}
	

	public void doneWork(String workId, String company,String version,
			AjaxCallBack<Object> callBack) {
		
		// The body names the work item by subjectId plus company and version; no user id is
		// included.
		Map<String, String> params = new HashMap<String, String>();
				
		params.put("company", company);
		params.put("version", version);
		params.put("subjectId", workId);
		
		StringEntity entity = null;
		try {
			 entity = new StringEntity(GsonUtil.getJson(params), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_DONEWORK, entity, "application/json", callBack);

	
	}

	public void deleteWork(String workId,String type, String company,
			String version, AjaxCallBack<Object> callBack) {
		Map<String, String> params = new HashMap<String, String>();
				
		params.put("company", company);
		params.put("version", version);
		params.put("subjectId", workId);
		// Unlike doneWork, a type value is also sent alongside the same subjectId key.
		params.put("type", type);
		StringEntity entity = null;
		try {
			 entity = new StringEntity(GsonUtil.getJson(params), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_DELETEWORK, entity, "application/json", callBack);

	
	}

	/**
	 * @param uid
	 * @param pageNo
	 * @param page_size
	 * @param callback
	 */
	public void getNotificationList(String uid,
			int pageNo, int page_size, AjaxCallBack<Object> callback) {
	
		// All values are strings though the map holds Objects, e.g. pageNo 1 and page_size 10
		// become "page_num":"1" and "page_size":"10"; page_command is always "true" here.
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("page_size", page_size+"");
        params.put("page_num", pageNo+"");
        params.put("page_command", "true");
        params.put("uid", uid);
        params.put("company", AppApplication.preferenceProvider.getCompanyCode());
        params.put("intfc_app_version_code", AppApplication.mVersionCode+"");
        // A fixed method version text is sent, and apk_version_code carries the platform name
        // rather than a number.
        params.put("intfc_method_version", "2.0");
        params.put("apk_version_code", "android");
		
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_NEWLIST, entity, "application/json",
				callback);
	
	}
	

	/**
	 * @param bean
	 * @param callBack
	 */
	public void addNewNoticeComment(NotificationCommentBean bean, AjaxCallBack<Object> callBack) {
	
		// The whole comment bean sits under one key, so Gson writes its fields as a nested JSON
		// object rather than a string.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("intfc_notice_comment", bean);

		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_ADDNOTICE_COMMENT, entity, "application/json", callBack);
			
	}
	
	/**
	 * bean must not be null, since its getters are called as the map is filled; the author uid and
	 * username come from preferenceProvider.
	 */
	public void addNewNotice(NotificationBean bean, List<String> fw_all_uid, AjaxCallBack<Object> callBack) {
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("noticeContent", bean.getNoticeContent());
        params.put("noticeTitle",bean.getNoticeTitle());
        params.put("uid", AppApplication.preferenceProvider.getUid());
        params.put("os", "android");
        
        params.put("range", bean.getRange());
        params.put("attachUrl", bean.getAttachUrl());
        

        params.put("intfc_app_version_code", AppApplication.mVersionCode+"");
        
        
        // The uid list is turned into JSON text first, so it travels as a string, e.g. ["a","b"]
        // becomes "fw_all_uid":"[\"a\",\"b\"]".
        params.put("fw_all_uid", GsonUtil.getJson(fw_all_uid));
        params.put("username", AppApplication.preferenceProvider.getUsername());
        
		
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_ADDNOTICE, entity, "application/json",
				callBack);
	
	}
	/**
	 * @param noticeid
	 * @param pageNo
	 * @param page_size
	 * @param callback
	 */
	public void getNotificationCommentList(String noticeid,int pageNo,
			int page_size, AjaxCallBack<Object> callback) {
		// Comments are paged with page_command fixed to "true" and tied to one notice through
		// intfc_notice_id.
		Map<String, String> params = new HashMap<String, String>();
        params.put("page_size", ""+page_size);
        params.put("page_num", pageNo+"");
        params.put("page_command", "true");
        params.put("intfc_notice_id", noticeid);
        params.put("company", AppApplication.preferenceProvider.getCompanyCode());
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(GsonUtil.getJson(params),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_NEWCOMMENTLIST, entity,
				"application/json", callback);		
	}
	/**
	 * @param callback
	 */
	public void uploadImFile(String filepath,
			AjaxCallBack<Object> callback) {
		
		 // File.length() returns 0 when the path does not exist, so the logged size is 0 in that
		 // case and the FileInputStream below then throws FileNotFoundException.
		 File file = new File(filepath);
		 
	        Logger.e(TAG, "filesize="+file.length());
	        try {
	            // If the file cannot be opened, the exception is only printed and no request is
	            // made, so callback is never called.
	            InputStream instream = new FileInputStream(file);
	            // A length of -1 tells HttpClient the size is unknown; the file bytes form the raw
	            // body and are read from the open stream when the request runs.
	            InputStreamEntity entity = new InputStreamEntity(instream, -1);
	            // These values are not in the body; they go to Common.getHttpAddress together with
	            // the upload address to build the target URL.
	            Map<String, Object> params = new HashMap<String, Object>();
	            params.put("companyCode", AppApplication.preferenceProvider.getCompanyCode());
	            params.put("uid", AppApplication.preferenceProvider.getUid());
	            // Stored as the Integer 0, not the string "0".
	            params.put("type", 0);
	            FinalHttp fh = new FinalHttp();
	            fh.post(Common.getHttpAddress(Common.URL_SWFUPLOAD, params), entity, "multipart/form-data", callback);
	            
	            
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }
	}

	/**
	 * @param user_id
	 * @param channel_id
	 * @param callback
	 */
	public void saveUseridChannelid(String user_id, String channel_id,
			AjaxCallBack<Object> callback) {
		// Pairs the current uid and XMPP account, both from the shared preference providers, with
		// the user_id and channel_id given by the caller.
		Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppApplication.preferenceProvider.getUid());
        params.put("xmppUserName", AppApplication.im_preferenceProvider.getXmppAccount());
        params.put("user_id", user_id);
        params.put("channel_id", channel_id);
        params.put("clienttype", "android");
	       
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_SAVEUSERIDCHANNELID, entity, "application/json",
				callback);
		
	}

	/**
	 * @param sPoint
	 * @param callback
	 */
	public void saveSignPoint(SignPoint sPoint,
			AjaxCallBack<Object> callback) {
		// The SignPoint is nested as an object within data, and data itself then becomes a JSON
		// string in the envelope.
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("sign_point", sPoint);
        
        Map<String, String> request = new HashMap<String, String>();
		// Sign point add, query, delete and update, plus date-based and older-style history, all
		// post to URL_SIGNPOINTS and differ only by this action name.
		request.put("action", "action_sign_point_add");
		request.put("data", GsonUtil.getJson(params));

		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(request);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_SIGNPOINTS, entity, "application/json", callback);
				
	
	}

	/**
	 * @param companyCode
	 * @param signPointId
	 * @param callback
	 */
	public void getRecentSigner(String signTime, String signPointId, String companyCode,  
			AjaxCallBack<Object> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
        // Only the sign point ID is sent, and the request goes to URL_SIGNPOINTS2.
        params.put("signPointId", signPointId);
        
        Map<String, String> request = new HashMap<String, String>();
		request.put("action", "query_signed_users_new");
		request.put("data", GsonUtil.getJson(params));

		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(request);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_SIGNPOINTS2, entity, "application/json", callback);
	}

	/**
	 * @param callback
	 */
	public void getSignPointsList(String companyCode, String uid,
			AjaxCallBack<Object> callback) {
		// Company and uid are read from preferenceProvider at the moment the request is built.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("company", AppApplication.preferenceProvider.getCompanyCode());
		dataMap.put("uid", AppApplication.preferenceProvider.getUid());
		dataMap.put("new_version_begin", "android");
		dataMap.put("apk_version_code", AppApplication.mVersionCode+"");
		
		Map<String, String> request = new HashMap<String, String>();
		request.put("action", "sign_point_query");
        request.put("data", GsonUtil.getJson(dataMap));
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(request);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_SIGNPOINTS, entity, "application/json", callback);
		
	}

	/**
	 * 删除签到点
	 * @param uid
	 * @param signPoint 
	 * @param callback
	 */
	public void deleteSignPoint(String uid, SignPoint signPoint,
			AjaxCallBack<Object> callback) {
		Logger.d(TAG, 
                "query_sign_point_list:companyCode="
                + ",uid=" + uid);
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("apk_version_code", AppApplication.mVersionCode+"");
        // The SignPoint is nested as an object next to the acting uid inside the data string.
        params.put("sign_point",signPoint);
        params.put("uid", uid);
		
		Map<String, String> request = new HashMap<String, String>();
		request.put("action", "action_sign_point_delete");
		request.put("data", GsonUtil.getJson(params));

		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(request);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_SIGNPOINTS, entity, "application/json", callback);
		
	}

	/**
	 * 修改签到点
	 * @param signPoint 
	 * @param callback
	 */
	public void updateSignPoint( SignPoint signPoint,
			AjaxCallBack<Object> callback) {
		// signPoint must not be null: getAddressName() runs for this log line before any body is
		// built, and a null would throw here.
		Logger.d(TAG, 
                "query_sign_point_list:companyCode="
                + ",signPoint=" + signPoint.getAddressName());
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("apk_version_code", AppApplication.mVersionCode+"");
        params.put("sign_point",signPoint);
        
		
		Map<String, String> request = new HashMap<String, String>();
		request.put("action", "action_sign_point_update");
		request.put("data", GsonUtil.getJson(params));

		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(request);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_SIGNPOINTS, entity, "application/json", callback);
		
	}

	/**
	 * @param uid
	 * @param company 
	 * @param callback
	 */
	public void getSignHistoryList(String uid, String company, int pagenum, int pageSize, 
			AjaxCallBack<Object> callback) {
		Logger.d(TAG, 
                "query_sign_point_list:companyCode="
                + ",uid=" + uid);
		
		Map<String, Object> params = new HashMap<String, Object>();
        // apk_version_code and intfc_datetime are sent as empty strings, and the company key here
        // is "companyCode" rather than "company".
        params.put("apk_version_code", "");
        params.put("intfc_datetime", "");
        params.put("companyCode",company);
        params.put("uid", uid);
        // A fixed type of "2" is sent; e.g. pagenum 3 and pageSize 15 give "page_num":"3" and
        // "page_size":"15".
        params.put("type", "2");
        params.put("page_num",pagenum+"");
        params.put("page_size", pageSize+"");
		params.put("page_command", "true");
		
		Map<String, String> request = new HashMap<String, String>();
		request.put("action", "sign_history_query_new");
		request.put("data", GsonUtil.getJson(params));
		
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(request);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		// History paging goes to URL_SIGNPOINTS2, unlike the date-based query that uses
		// URL_SIGNPOINTS.
		fh.post(Common.URL_SIGNPOINTS2, entity, "application/json", callback);
	}

	/**
	 * @param uid
	 * @param date
	 * @param company 
	 * @param callback
	 */
	public void getSignHistoryByDateList(String uid, String date, String company, 
			int pagenum, int pageSize, AjaxCallBack<Object> callback) {
		Logger.d(TAG, 
                "query_sign_point_list:companyCode="
                + ",uid=" + uid);
		// One day's history; the date string is passed through unchanged, so its format is set by
		// the caller.
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("apk_version_code", AppApplication.mVersionCode+"");
        params.put("company",company);
        params.put("uid", uid);
        params.put("date", date);
		
		Map<String, String> request = new HashMap<String, String>();
		request.put("action", "query_sign_history_list_by_date");
		request.put("data", GsonUtil.getJson(params));
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(request);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_SIGNPOINTS, entity, "application/json", callback);
		
	}

	/**
	 * @param signHistory 
	 * @param callback
	 */
	public void saveSignHistory(SignHistory signHistory,
			AjaxCallBack<Object> callback) {
		Logger.d(TAG, 
                "query_sign_point_list:companyCode="
                );
		Map<String, Object> params = new HashMap<String, Object>();
        // A fixed version code text is sent here rather than AppApplication.mVersionCode.
        params.put("apk_version_code", "32");
        params.put("sign_history", signHistory);
		
		Map<String, String> request = new HashMap<String, String>();
		request.put("action", "sign_history_add");
		request.put("data", GsonUtil.getJson(params));
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(request);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_SIGNPOINTS, entity, "application/json", callback);
		
	}
	
	/**
	 * @param signHistory 
	 * @param callback
	 */
	public void saveSignHistoryNew(SignHistoryNew signHistory,
			AjaxCallBack<Object> callback) {
		Logger.d(TAG, 
                "saveSignHistoryNew=");
		Map<String, Object> params = new HashMap<String, Object>();
        // Only the SignHistoryNew bean is sent, nested as an object inside the data string with no
        // version field, and it goes to URL_SIGNPOINTS2.
        params.put("sign_history", signHistory);
       
		
		Map<String, String> request = new HashMap<String, String>();
		request.put("action", "sign_history_add_new");
		request.put("data", GsonUtil.getJson(params));
		StringEntity entity = null;
		
		try {
			String temp = GsonUtil.getJson(request);
			Logger.i(TAG, "-------saveSignHistoryNew");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_SIGNPOINTS2, entity, "application/json", callback);
		
	}
	/**
	 * @param patrol 
	 * @param callback
	 */
	public void savePatrol(List<PatrolNewBean> patrol,
			AjaxCallBack<Object> callback) {
		Logger.d(TAG, 
                "query_sign_point_list:companyCode="
               );
		StringEntity entity = null;
		try {
			// The list itself is the body, with no envelope or extra fields: Gson writes a JSON
			// array of the beans, and an empty list gives "[]".
			String temp = GsonUtil.getJson(patrol);
			Logger.i(TAG, "----------posttoservice---xunluo----data");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_XULUOSHANGBAO2, entity, "application/json", callback);
		
	}
	

	/**
	 * 提交意见反馈
	 * @param uid
	 * @param companyCode
	 * @param content
	 * @param callback
	 */
	public void submitFeedBack(String uid, String companyCode, String content,
			AjaxCallBack<Object> callback) {
		Logger.d(TAG, 
                "query_sign_point_list:companyCode="
               );
		// uid, company code, content and a fixed version text form a flat body with no envelope.
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("apk_version_code", "32");
        params.put("uid", uid);
        params.put("companyCode",companyCode);
        params.put("content", content);
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post("", entity, "application/json", callback);
		
	
	}

	/**
	 * @param members
	 * @param gname
	 * @param callback
	 */
	public void addNewGroup(ArrayList<GroupMemberBean> members, String gname,
			AjaxCallBack<Object> callback) {
		Logger.d(TAG, 
                "addNewGroup=" + Common.URL_ADDGROUP);
	
		Map<String, Object> params = new HashMap<String, Object>();
        // The timestamp is read once and reused, so gid and gcreatetime always match; e.g. account
        // "u1" and time text T give gid "u1_T".
        String time=DateUtil.getCurrentDateString();
		params.put("gid", AppApplication.im_preferenceProvider.getXmppAccount()+"_"+time);
		// Members are nested as JSON objects, not as a string.
		params.put("gmembers", members);
		params.put("gname", gname);
		// The creator is always the stored XMPP account, with its stored display name as
		// ownername.
		params.put("gcreator", AppApplication.im_preferenceProvider.getXmppAccount());
		params.put("ownername", AppApplication.im_preferenceProvider.getXmppname());
		params.put("gcreatetime", time);
        
       
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_ADDGROUP, entity, "application/json", callback);
		
	}

	/**
	 * @param xmppid
	 * @param callback
	 */
	public void getChatGroups(String xmppid,
			AjaxCallBack<Object> callback) {
		Logger.d(TAG, 
                "getChatGroups=" + Common.URL_GETGROUPS);
		
		Map<String, Object> params = new HashMap<String, Object>();
        DateUtil.getCurrentDateString();
		// Only the XMPP user name given by the caller is sent.
		params.put("xmppUserName", xmppid);
		
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_GETGROUPS, entity, "application/json", callback);
	}

	/**
	 * @param code
	 * @param callback
	 */
	public void getWeather(String code, AjaxCallBack<Object> callback) {
		Logger.d(TAG, 
                "code="+code);
		// The only GET call here: there is no body, and the whole address comes from
		// Common.getWeatherAPI(code).
		FinalHttp fh = new FinalHttp();
		fh.get(Common.getWeatherAPI(code), callback);

	}

	/**
	 * @param me
	 * @param callback
	 */
	public void updateMe(ContactBean me, AjaxCallBack<Object> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
        // The contact is serialized to a JSON string and placed in data, so the body holds escaped
        // JSON as with the other action envelopes.
        params.put("action", "action_update_user");
        params.put("data",GsonUtil.getJson(me));

       
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_UPDATEME, entity, "application/json", callback);
		
	}

	/**
	 * Same envelope as updateMe, but with the leader-update action and URL_UPDATEMYSUPER.
	 */
	public void updateMySuper(ContactBean me, AjaxCallBack<Object> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "action_update_userLeader");
        params.put("data",GsonUtil.getJson(me));

       
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_UPDATEMYSUPER, entity, "application/json", callback);
	}


	/**
	 * @param gid
	 * @param callback
	 */
	public void getChatGroupDetailByGid(String gid,
			AjaxCallBack<Object> callback) {
		Logger.d(TAG, 
                "getChatGroupDetailByGid="+gid);
		// The requesting user is the stored XMPP account, not a parameter.
		Map<String, String> params = new HashMap<String, String>();
	    params.put("gid", gid);
	    params.put("xmppUserName", AppApplication.im_preferenceProvider.getXmppAccount());
	    
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_GETGROUPDETAIL, entity, "application/json",
				callback);

	}

	/**
	 * @param cgb
	 * @param xmppid
	 * @param callback
	 */
	public void exitChatGroup(GroupBean cgb, String xmppid,
			AjaxCallBack<Object> callback) {
		// cgb must not be null: getGid() is read for this log line before the body is built.
		Logger.d(TAG,
				"exitChatGroup=" + cgb.getGid());
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", cgb.getGid());

		// The leaving member is taken from im_preferenceProvider.
		params.put("xmppUserName", AppApplication.im_preferenceProvider.getXmppAccount());
		
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_EXITGROUP, entity, "application/json",
				callback);

	}

	/**
	 * @param cgb
	 * @param callback
	 */
	public void updateChatGroup(GroupBean cgb,
			AjaxCallBack<Object> callback) {
		Logger.d(TAG, 
                "updateChatGroup="+cgb.getGid());
		StringEntity entity = null;
		try {
			// The GroupBean itself is the body, so its field names become the top-level JSON keys.
			String temp =  GsonUtil.getJson(cgb);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_UPDATECAHTGROUP, entity, "application/json",
				callback);

	}

	/**
	 * @param gid
	 * @param creator
	 * @param callback
	 */
	public void deleteChatGroup(String gid, String creator,
			AjaxCallBack<Object> callback) {
		Logger.d(TAG, 
                "deleteChatGroup="+gid);
		// The creator argument is sent under "xmppUserName".
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("gid", gid);
				params.put("xmppUserName", creator);
		
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "-------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_DELETECAHTGROUP, entity, "application/json",
				callback);

	}

	/**
	 * @param gid
	 * @param pageNo
	 * @param page_size
	 * @param callback
	 */
	public void getMultiFilesByGid(String gid, int pageNo, int page_size, AjaxCallBack<Object> callback) {
		// Paged by page_num and page_size only; no page_command is sent, unlike the other paged
		// calls.
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", gid);
		params.put("page_size", String.valueOf(page_size));
		params.put("page_num", String.valueOf(pageNo));
		
		StringEntity entity = null;
		try {
			String temp = GsonUtil.getJson(params);
			Logger.i(TAG, "---------------");
			Logger.i(TAG, temp);
			entity = new StringEntity(temp,
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Common.URL_MULTIFILESLIST, entity, "application/json", callback);
	}

}
