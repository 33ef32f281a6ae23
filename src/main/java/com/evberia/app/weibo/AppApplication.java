/*
 * Application subclass that connects the chat base class to this app's settings and services when
 * the process starts. onCreate reads the package version, creates the static PreferenceProvider
 * and DataProvider that screens use, and installs a crash handler that chains to the previous one.
 * If the stored user status says the user is logged in, it also opens the IM database, initialises
 * IM preferences and schedules a repeating heartbeat broadcast. It then starts a location client
 * that stores the first fix in preferences and stops. The overridden getters build server
 * addresses from the stored company code and uid, so they rely on preferenceProvider having been
 * created in onCreate.
 */
package com.evberia.app.weibo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.dordatix.chatxmpp.BaseApplication;
import com.dordatix.chatxmpp.bean.User;
import com.dordatix.chatxmpp.db.ImDBHelper;
import com.dordatix.chatxmpp.util.Logger;
import com.dordatix.chatxmpp.util.StringUtil;
import com.evberia.app.weibo.provider.DataProvider;
import com.evberia.app.weibo.provider.PreferenceProvider;
import com.evberia.app.weibo.util.Common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import static com.dordatix.chatxmpp.util.Common.HEARTBEAT_INTERVAL;
import static com.dordatix.chatxmpp.util.Common.HEARTBEAT_UNINUM;

public class AppApplication extends BaseApplication{
	
	public static final String TAG="AppApplication";
	/**
	 * Filled by initLocalVersion from the package manager; they stay 0 and null if the lookup
	 * fails.
	 */
	public static int mVersionCode;
	public static String mVersionName;

	public LocationClient mLocationClient;
	public BDLocationListener mMyLocationListener;
	
	
	
	/**
	 * Static and assigned in onCreate, so any code that reads them before Application.onCreate
	 * sees null.
	 */
	public static PreferenceProvider preferenceProvider;
	public static DataProvider dataProvider;
	public static List tags=null;

	public static final String OS = "android";
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.e(TAG, "-----AppApplication-----"+"onCreate");
		initLocalVersion();
		preferenceProvider=new PreferenceProvider(getApplicationContext());	
		dataProvider=new DataProvider(getApplicationContext());
		// The old default must be read before setDefaultUncaughtExceptionHandler runs; otherwise
		// handler would forward each error to itself.
		previousHandler=Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);


		// The heartbeat setup runs only for a stored logged-in user; without one, onCreate goes
		// straight to the location setup.
		if(preferenceProvider.checkUserStatus()){
			//用户是已经登录的状态
	        ImDBHelper.getInstance(getApplicationContext()).open();
			Logger.i(TAG,"App创建 初始化IM和连接");
			initImPreference();

			Intent intentAction = new Intent("actiontosendheartbeat_baseline");
			// The fixed request code HEARTBEAT_UNINUM with FLAG_UPDATE_CURRENT yields an equal
			// PendingIntent on every process start, so setInexactRepeating replaces the earlier
			// alarm instead of adding another.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), HEARTBEAT_UNINUM, intentAction, PendingIntent.FLAG_UPDATE_CURRENT);
			// ELAPSED_REALTIME counts from boot and does not wake the device. The first alarm
			// fires one interval from now, and the direct broadcast below covers startup.
			long triggerAtTime = SystemClock.elapsedRealtime();
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			//每3分钟发送一个心跳包
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime+HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, pendingIntent);
			//启动时候也执行一个心跳包
			sendBroadcast(new Intent("actiontosendheartbeat_baseline"));
		}

		SDKInitializer.initialize(getApplicationContext());
		mLocationClient = new LocationClient(getApplicationContext());

		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A 5000 ms scan span asks for repeated fixes, but the listener stops the client after the
		// first one, so in effect one location is stored per start.
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		mMyLocationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdlocation) {
				preferenceProvider.setLocation(bdlocation);
				mLocationClient.stop();
			}
		};
		mLocationClient.registerLocationListener(mMyLocationListener);
		mLocationClient.start();
	}

	// the default handler that handler replaces (the system's, which ends the process); handler hands each error on to it
	Thread.UncaughtExceptionHandler previousHandler;
	/**
	 * @see Thread.UncaughtExceptionHandler
	 */
	Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			reportError(getApplicationContext(),ex);
			if(previousHandler!=null) previousHandler.uncaughtException(thread, ex);
		}
	};
	/**
	 * 上报错误日志
	 * @param context Application对象
	 * @param msg 错误信息
	 */
	public static void reportError(Context context, final String msg) {
	}
	/**
	 * 上报错误日志
	 * @param context Application对象
	 * @param e 错误异常对象
	 */
	public static void reportError(Context context, final Throwable e) {
	}
	
	/**
	 * 初始化App版本
	 */
	public void initLocalVersion(){
		try {
			PackageInfo pinfo=getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			mVersionCode=pinfo.versionCode;
			mVersionName=pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers two emoticon sets in the base class's lists and map: "[zem1]" to "[zem63]" and
	 * "[zemoji_e01]" to "[zemoji_e58]". Each maps to the drawable with the same name without
	 * brackets; getIdentifier gives 0 when no such drawable exists, and that 0 is stored as the
	 * id.
	 */
	public void initEmotion(){
		for(int i=1;i<64;i++){
			String emoticonsName="[zem"+i+"]";
			String drawableName="zem"+i;
			int resId=getResources().getIdentifier(drawableName, "drawable", getPackageName());
			mEmoticons.add(emoticonsName);
			mEmoticons_Zem.add(emoticonsName);
			mEmoticonsId.put(emoticonsName, resId);
		}
		for(int i=1;i<59;i++){
			String drawableName;
			String emoticonsName;
			int resId;
			// Numbers below 10 are zero-padded, so i=5 gives "[zemoji_e05]" and i=12 gives
			// "[zemoji_e12]".
			if(i<10){
				emoticonsName="[zemoji_e0"+i+"]";
				drawableName="zemoji_e0"+i;
			}else{
				emoticonsName="[zemoji_e"+i+"]";
				drawableName="zemoji_e"+i;
			}
			resId=getResources().getIdentifier(drawableName, "drawable", getPackageName());
			mEmoticons.add(emoticonsName);
			mEmoticons_Zemoji.add(emoticonsName);
			mEmoticonsId.put(emoticonsName, resId);
		}
	}

	/**
	 * Falls back to Settings.Secure.ANDROID_ID when the telephony device ID is null or empty.
	 */
	public static String getDeviceID(Context context){
		TelephonyManager telephonemanage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Logger.i("AppApplication","0000=getDeviceID");
		String imei=telephonemanage.getDeviceId();
		Logger.i("AppApplication","0000=getDeviceID="+imei);
		if(StringUtil.isNullOrEmpty(imei)){
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			Logger.i("AppApplication","1111=getDeviceID="+imei);
		}
		return imei;
	}
	@Override
	public User getContactByUid(String uid) {
		
		return null;
	}
	@Override
	public String getAppPackageName() {
		return null;
	}

	@Override
	public String getAppName() {
		return "unicomwork";
	}
	@Override
	public String getCpnCode() {
		return preferenceProvider.getCompanyCode();
	}

	@Override
	public String getUPLOAD_ATTACH_URL() {
		// Base attachment URL built from the stored company code, the literal "im" and the stored
		// uid.
		return Common.getURL_DOWNLOAD_ROOTURL(preferenceProvider.getCompanyCode(), "im", preferenceProvider.getUid());
	}

	@Override
	public String getUPLOAD_FILE_URL() {
		return Common.getURL_DOWNLOAD_FILE_ROOTURL(preferenceProvider.getCompanyCode(), "needtoreplacebygid", preferenceProvider.getUid());
	}

	//上传图片的地址
	@Override
	public String getUploadServiceIp() {
		// The image and file upload URLs differ only in the type parameter, 2 here and 6 in
		// getUploadFileServiceIp. Both go to URL_SWFUPLOAD with the company code and uid.
		Map<String, Object> param = new HashMap<>();
		param.put("companyCode", preferenceProvider.getCompanyCode());
		param.put("uid", preferenceProvider.getUid());
		param.put("type", 2);
		return Common.getHttpAddress(Common.URL_SWFUPLOAD, param);
	}
	//上传文件的地址
	@Override
	public String getUploadFileServiceIp() {
		Map<String, Object> param = new HashMap<>();
		param.put("companyCode", preferenceProvider.getCompanyCode());
		param.put("uid", preferenceProvider.getUid());
		param.put("type", 6);
		return Common.getHttpAddress(Common.URL_SWFUPLOAD, param);
	}
	//群聊发送
	@Override
	public String getGroupChatUrl() {
		return Common.URL_SENDGROUP;
	}
	@Override
	public String getXmppServicePort() {
		return "5222";
	}
	@Override
	public String getXmppServiceName() {
		return "usmep-voip-1";
	}
	@Override
	public String getXmppServiceIp() {
		return Common.XMPPHOST_DEFAULT;
	}

}
