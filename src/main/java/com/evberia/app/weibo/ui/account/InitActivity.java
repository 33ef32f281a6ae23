/*
 * Routes app launch: a first run opens WelcomeActivity, a logged-in user gets push, update check,
 * location and heartbeat alarms, local database setup and a server sync before MainActivity opens,
 * and anyone else is sent to the login screen after a short pause. The four database helper fields
 * are created in onCreate and used from the async callbacks, which release the contact and group
 * helpers. Contact sync takes one of two paths: a full download when the local contact table is
 * empty, or a change-only request keyed by stored last-update times. Both success and failure of
 * that contact request open MainActivity and finish this activity, so the app moves on even when
 * the server cannot be reached.
 */
package com.evberia.app.weibo.ui.account;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.baidu.android.pushservice.PushManager;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.GroupBean;
import com.evberia.app.weibo.bean.InboxBean;
import com.evberia.app.weibo.bean.LastTime;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.bean.SignPoint;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.db.GroupDBUtils;
import com.evberia.app.weibo.db.InboxDBUtils;
import com.evberia.app.weibo.db.PointDBUtils;
import com.evberia.app.weibo.push.Utils;
import com.evberia.app.weibo.ui.MainActivity;
import com.evberia.app.weibo.ui.signin.GetLocationService;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.PingYinUtil;
import com.evberia.app.weibo.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import static com.dordatix.chatxmpp.util.Common.HEARTBEAT_INTERVAL;
import static com.dordatix.chatxmpp.util.Common.HEARTBEAT_UNINUM;

public class InitActivity extends Activity {

    private Context context;

    private final String TAG = "InitActivity";
   
    private ContactDBUtils contactdbutils=null;
    private GroupDBUtils groupdbutils=null;
    private PointDBUtils pointdbutils=null;
    private InboxDBUtils inboxdbutils=null;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.activity_init);

	context = this;
	// The first-run branch finishes before any push, alarm or database work, so none of that
	// happens until a later launch.
	if (AppApplication.preferenceProvider.getFirstTime()) {// 如果是第一次使用本程序
	    Intent intent = new Intent(this, WelcomeActivity.class);
	    startActivity(intent);
	    finish();
	} else {

	    // 此处执行onCreate其他内容
	    initBDWithApiKey();
	    initBDNotificationBuilder();
	    initUmengAPI();
	    
	    // This check alone decides between the sync-then-main path and the delayed login path.
	    if(AppApplication.preferenceProvider.checkUserStatus()){//已经登陆
	    	
	    	
			// Location alarm state is set from preferences on every logged-in launch, so turning
			// the preference off takes effect here.
			initXunLuoInfo();
			
			((AppApplication)this.getApplication()).initImPreference();//初始化Im通信
			
			//alarm mgr 保活 定时任务 180s		
			
			//注册alarm mgr
			PendingIntent pi=PendingIntent.getBroadcast(context, HEARTBEAT_UNINUM, new Intent("actiontosendheartbeat_baseline"), PendingIntent.FLAG_UPDATE_CURRENT);

			// The PendingIntent keeps the same action and request code HEARTBEAT_UNINUM, so AlarmManager
			// replaces the earlier alarm on each launch instead of adding another.
			AlarmManager mgr=(AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
			mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, pi);
			// The repeating alarm first fires only after HEARTBEAT_INTERVAL has elapsed, so one
			// heartbeat broadcast is sent right away to cover the gap.
			sendBroadcast(new Intent("actiontosendheartbeat_baseline"));
			
			// Helpers are created before either request starts, because the callbacks below read
			// these fields and would see null otherwise.
			contactdbutils=new ContactDBUtils(this);// 初始化dbutils
			groupdbutils=new GroupDBUtils(this);			
			pointdbutils=new PointDBUtils(this);
	    	inboxdbutils=new InboxDBUtils(this);
	    	// Seeding only an empty inbox gives one system notice row (session id "admin", type
	    	// "1") on the first logged-in launch; later launches see a non-zero count and add
	    	// nothing.
	    	if (inboxdbutils.getCountSize()==0) {//没有插入过数据
	    			    InboxBean systeminbox=new InboxBean();
	    			    systeminbox.setSessionid("admin");
	    			    systeminbox.setTitle("系统通知");
	    			    systeminbox.setContent("新发布的通知公告，系统通知会显示在这里～");
	    			    systeminbox.setType("1");
	    			    systeminbox.setTime(DateUtil.getCurrentDateString());
	    			    inboxdbutils.inboxCreateUpdate(systeminbox);
	    		}
	    					
			// The sign point request runs alongside the contact request and nothing waits for it;
			// MainActivity may open before it completes.
			AppApplication.dataProvider.getSignPointsList(AppApplication.preferenceProvider.getCompanyCode(), AppApplication.preferenceProvider.getSjid(), new AjaxCallBack<Object>(){

				@Override
				public void onStart() {
				    super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					Logger.i(TAG, "========签到点==========");
				    Logger.i(TAG, t.toString());
				    ResultBaseBean rb = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
				    if((rb!=null)&&rb.getCode().equals("000")){
				    	Type type = new TypeToken<List<SignPoint>>(){}.getType();
						ArrayList<SignPoint> pointdata = (ArrayList<SignPoint>)GsonUtil.getGson().fromJson(rb.getData(), type);
						// The stored points are cleared only when the server returns at least one
						// point, so an empty or unparsable list keeps the existing ones.
						if(pointdata!=null&&pointdata.size()>0){
							pointdbutils.clearAllPoint();
							pointdbutils.updatePoint(pointdata);
						}						
				    }
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				    super.onFailure(t, errorNo, strMsg);
				    Logger.e(TAG, "onFailure=" + strMsg);
				    pointdbutils.release();
				}

				});

			
	    	
			// A count of zero or less means nothing is cached yet, so everything is downloaded;
			// otherwise only changes are fetched.
			if(contactdbutils.getContactNum() <= 0){//本地数据知第一次刷新，还没有数据

		    AppApplication.dataProvider.getAllContacts(AppApplication.preferenceProvider.getCompanyCode(),
		    new AjaxCallBack<Object>() {
	
				@Override
				public void onStart() {
				    super.onStart();
				}
	
				@Override
				public void onSuccess(Object t) {
					Logger.i(TAG, t.toString());
				    ResultBaseBean rb = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
				    if((rb!=null)&&rb.getCode().equals("000")){
					// The data field is read as a map whose "group" and "user" values are JSON
					// array strings parsed separately below.
					Map<String,String> mp = GsonUtil.getMap(rb.getData());
					if((mp!=null)&&(mp.size()>0)){
					    String group = mp.get("group");
					    String user = mp.get("user");
					    if((group!=null) && (group.length()>0)){
						Logger.v(TAG, "------------group");
						Logger.v(TAG, group);
						JSONArray g;
						// One try covers the whole loop: guid, sjbmid, lxid, mc and subUserUids
						// are read with getString, so one item missing any of them throws and
						// refreshGroups is skipped for the entire list, while a missing updateTime
						// just becomes an empty string.
						try {
						    g = new JSONArray(group);
						    ArrayList<GroupBean> group_data = new ArrayList<GroupBean>();
						    for(int i=0;i<g.length();i++){
							JSONObject one = g.getJSONObject(i);
							GroupBean bean = new GroupBean();
							bean.setGuid(one.getString("guid"));
							bean.setSjbm_id(one.getString("sjbmid"));
							bean.setLxid(one.getString("lxid"));
							bean.setName(one.getString("mc"));
							bean.setSubuserids(one.getString("subUserUids"));
							bean.setUpdatetime(one.optString("updateTime"));
							group_data.add(bean);
						    }
						    groupdbutils.refreshGroups(group_data);
						} catch (JSONException e) {
						    e.printStackTrace();
						}
					    }
					    if((user!=null) && (user.length()>0)){
						Logger.v(TAG, "------------contact");
						Logger.v(TAG, user);
						JSONArray users;
						try {
						    users = new JSONArray(user);
						    ArrayList<ContactBean> contacts = new ArrayList<ContactBean>();
						    // mobile, dept, uid and username are required in the same way; a
						    // single contact missing one aborts the batch through the outer catch
						    // and refreshUsers is not called. The pinyin field is derived from
						    // username, not sent by the server.
						    for(int i=0;i<users.length();i++){
							ContactBean contact = new ContactBean();
							JSONObject one = users.getJSONObject(i);
							contact.setMobile(one.getString("mobile"));
							contact.setDept(one.getString("dept"));
							contact.setUid(one.getString("uid"));
							contact.setName(one.getString("username"));
							contact.setPinyin(PingYinUtil.getPingYin(one.getString("username")));
							contact.setSex(one.optString("sex"));
							contact.setTitle(one.optString("title"));
							contact.setUpdatetime(one.optString("updateTime"));
							contact.setXmppid(one.optString("xmppUserName"));
							contact.setXmpppw(one.optString("xmppPassword"));
							contact.setVoipid(one.optString("sipUserName"));						
							contact.setVoippw(one.optString("sipPassword"));						
							contact.setGjdh(one.optString("gjdh"));
							
							// yhid, icon and superId are set only when non-empty, so an absent
							// value leaves the bean's own default instead of an empty string.
							try
							{
								String yhid=one.optString("yhid");
								if (StringUtil.isNullOrEmpty(yhid)) {
									Logger.v(TAG, one.getString("uid")+" yhid ==null "+i);
								}else{
									contact.setYhid(yhid);
								}
								
								String icon=one.optString("icon");
								if (StringUtil.isNullOrEmpty(icon)) {
									Logger.v(TAG, one.getString("uid")+" icon ==null "+i);
								}else{
									contact.setIcon(icon);
								}
								String superId=one.optString("superId");
								if (StringUtil.isNullOrEmpty(superId)) {
								}else{
									contact.setSuperId(superId);
								}
								
							}catch (JSONException e) {
								e.printStackTrace();
							}
							
							contacts.add(contact);
						    }
						    contactdbutils.refreshUsers(contacts);
						} catch (JSONException e) {
						    e.printStackTrace();
						}
					    }
				    }else{
					Logger.v(TAG, "刷新数据的数据为空");
			    	}
				}
	
				// Reached whether or not the response parsed, so navigation never depends on the
				// data. CLEAR_TOP plus finish keeps this screen out of the back stack.
				contactdbutils.release();
		    	groupdbutils.release();
	
				Intent intent = new Intent(InitActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				}
	
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				    // Failure takes the same exit, so the app opens with whatever local contacts
				    // already exist.
				    super.onFailure(t, errorNo, strMsg);
				    Logger.e(TAG, "onFailure=" + strMsg);	
				    contactdbutils.release();
				    groupdbutils.release();
		
				    Intent intent = new Intent(InitActivity.this, MainActivity.class);
				    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    startActivity(intent);
				    finish();
				}
		
		    });
			}else{//只更新有变化的
				 Logger.v(TAG, "开始从服务器更新本地_内部通讯录_数据库--更新有变化的");
				 // The three times are the company update time from preferences and the newest
				 // group and contact times from the database; the server uses them to return only
				 // changes since then.
				 LastTime ltt=new LastTime();
				 ltt.setLastTime11(AppApplication.preferenceProvider.getCompanyUpdate());
				 ltt.setLastTime12(groupdbutils.getLastTime());
				 ltt.setLastTime13(contactdbutils.getLastTime());
				 AppApplication.dataProvider.getUpdateContacts(ltt, new AjaxCallBack<Object>() {
			        @Override
			        public void onStart() {
			            super.onStart();
			        }
	
			        @Override
			        public void onSuccess(Object t) {
				    Logger.v(TAG, "-------update-----");
			            Logger.i(TAG, t.toString());
			            ResultBaseBean rb = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
			            if((rb!=null)&&rb.getCode().equals("000")){
			                Map<String,String> newdata = GsonUtil.getMap(rb.getData());
			                if(newdata!=null){
			                    String company = newdata.get("company");
			                    String group = newdata.get("group");
			                    String user = newdata.get("user");
			                    // Only updatetime is kept; mc, nodeid, zzid and zzdlmc are read
			                    // with getString, so if one is missing the exception fires before
			                    // setCompanyUpdate and the old company time stays stored.
			                    if((company!=null)&&(company.length()>0)){
			                        Logger.v(TAG, "compnay changed, update :"+company);
			                        JSONObject c;
			                        try {
			                        c = new JSONObject(company);
			                        	String cMc = c.getString("mc");
			                        	String cNode = c.getString("nodeid");
			                        	String cZzid = c.getString("zzid");
			                        	String cZzdlmc = c.getString("zzdlmc");
			                        String cUpdatetime = c.optString("updatetime");
			                        AppApplication.preferenceProvider.setCompanyUpdate(cUpdatetime);
			                        	} catch (JSONException e) {
			                            e.printStackTrace();
			                            }
			                        }
						                         
			                if((group!=null)&&(group.length()>0)){
			                    Logger.v(TAG, "group changed, update :"+group);
			                    JSONArray g;
			                    try {
			                        g = new JSONArray(group);
			                        ArrayList<GroupBean> al = new ArrayList<GroupBean>();
			                        for(int i=0;i<g.length();i++){
			                            JSONObject one = g.getJSONObject(i);
			                            GroupBean bean = new GroupBean();
			                            bean.setGuid(one.getString("guid"));
			                            bean.setSjbm_id(one.getString("sjbmid"));
			                            bean.setName(one.getString("mc"));
			                            bean.setLxid(one.getString("lxid"));
			                            // Unlike the full download, subUserUids is optional here
			                            // and is only set when the key is present.
			                            if(one.has("subUserUids"))
			                            {
			                                bean.setSubuserids(""+one.getString("subUserUids"));
			                            }
			                            bean.setUpdatetime(one.optString("updateTime"));
			                            al.add(bean);
			                        }
			                        groupdbutils.refreshGroups(al);
			                    } catch (JSONException e) {
			                        e.printStackTrace();
			                    }
			                }
			                if((user!=null)&&(user.length()>0)){
			                    Logger.v(TAG, "user changed, update :"+user);
			                    JSONArray users;
			                    try{
			                        users = new JSONArray(user);
			                        ArrayList<ContactBean> contacts = new ArrayList<ContactBean>();
			                        for(int i=0;i<users.length();i++){
			                            ContactBean contact = new ContactBean();
			                            JSONObject one = users.getJSONObject(i);
			                            contact.setMobile(one.getString("mobile"));
			                            contact.setDept(one.getString("dept"));
			                            contact.setUid(one.getString("uid"));
			                            contact.setName(one.getString("username"));
			                            contact.setPinyin(PingYinUtil.getPingYin(one.getString("username")));
			                            contact.setSex(one.optString("sex"));
			                            contact.setTitle(one.optString("title"));
			                            contact.setUpdatetime(one.optString("updateTime"));
			                            contact.setXmppid(one.optString("xmppUserName"));
			                            contact.setXmpppw(one.optString("xmppPassword"));
			                            contact.setGjdh(one.optString("gjdh"));
							
							try
							{
								String yhid=one.optString("yhid");
								if (StringUtil.isNullOrEmpty(yhid)) {
									Logger.v(TAG, one.getString("uid")+" yhid ==null "+i);
								}else{
									contact.setYhid(yhid);
								}
								
								String icon=one.optString("icon");
								if (StringUtil.isNullOrEmpty(icon)) {
									Logger.v(TAG, one.getString("uid")+" icon ==null "+i);
								}else{
									contact.setIcon(icon);
								}
								
								String superId=one.optString("superId");
								if (StringUtil.isNullOrEmpty(superId)) {
								}else{
									contact.setSuperId(superId);
								}
							}catch (JSONException e) {
								e.printStackTrace();
							}							
							
			                            contacts.add(contact);
			                        }
			                        // refreshUsers receives only the changed contacts returned for
			                        // this update, not the whole directory.
			                        contactdbutils.refreshUsers(contacts);
			                    } catch (JSONException e) {
			                        e.printStackTrace();
			                    }
			                }
			            }
	             }

			// Runs after any success callback, including a non-"000" code or a null map, so the
			// exit matches the failure path.
			contactdbutils.release();
			groupdbutils.release();
			Intent intent = new Intent(InitActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
	         }

		        @Override
	        public void onFailure(Throwable t, int errorNo, String strMsg) {
	            super.onFailure(t, errorNo, strMsg);
	            Logger.e(TAG, "-------update-----"+strMsg);
	            contactdbutils.release();
	            groupdbutils.release();
	            Intent intent = new Intent(InitActivity.this, MainActivity.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            finish();
				}
			});
			}			
		}else{
		    // Not logged in: a background thread holds the init layout for 1500 ms, then starts
		    // the login screen and finishes this one.
		    new Thread() {
			public void run() {
			    try {
				Thread.sleep(1500);
				Intent intent = new Intent(InitActivity.this,LoginMobileActivity.class);
				startActivity(intent);
				finish();
			    } catch (Exception e) {

			    }
			}

		    }.start();
		}
	}
    }
    

    
    /**
     * 百度推送相关
     */
    private void initBDWithApiKey() {
       // Push: 以apikey的方式登录
	PushManager.startWork(getApplicationContext(),
		0,
		Utils.getMetaValue(this, "api_key"));
	// Tag listing is requested right after startWork with the activity context, not the
	// application context used above.
	PushManager.listTags(context);
    }
    
    public void initBDNotificationBuilder() {
    }
    
    /**
     * When enabled, a repeating alarm starts GetLocationService immediately and then every
     * interval minutes, converted to milliseconds (5 minutes gives 5*60*1000 = 300000 ms);
     * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for that service. When disabled,
     * FLAG_NO_CREATE returns null if no such PendingIntent exists, so cancel is only called when
     * an alarm was scheduled.
     */
    public void initXunLuoInfo(){
	   	//是否开启日常定位任务
		boolean openLocBefore=AppApplication.preferenceProvider.getOpenLocationService();
    	int xunluoBefore = AppApplication.preferenceProvider.getXunluoInterval();
    	if(openLocBefore){
    		Logger.v(TAG, "start alarm1");
    		AlarmManager am=(AlarmManager) getSystemService(ALARM_SERVICE);
    		PendingIntent collectSender=PendingIntent.getService(context, 0, new Intent(context,GetLocationService.class), PendingIntent.FLAG_CANCEL_CURRENT);
    		am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), xunluoBefore*60*1000, collectSender);
    		Logger.v(TAG, "start alarm2");
    	}else{
    		Logger.v(TAG, "stop alarm3");
    		AlarmManager am=(AlarmManager) getSystemService(ALARM_SERVICE);
    		PendingIntent collectSender=PendingIntent.getService(context, 0, new Intent(context,GetLocationService.class), PendingIntent.FLAG_NO_CREATE);
    		if(collectSender!=null){
    			am.cancel(collectSender);
    		}
    	}
    }
    
    public void initUmengAPI(){
	//umeng自动升级
	MobclickAgent.updateOnlineConfig(this);
	// Passing false lets the update prompt appear on mobile data as well as Wi-Fi.
	UmengUpdateAgent.setUpdateOnlyWifi(false);// 非Wi-Fi网络下也进行更新提醒
	UmengUpdateAgent.update(context);
    }
    
}
