/*
 * App-wide constants: message codes built from one base value, server and provider identifiers,
 * preference keys, result codes, and broadcast actions with their timer intervals. It also has a
 * helper that reads the installed package's version code.
 */
package com.dordatix.chatxmpp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Common
{
	/**
	 * The status codes below are BASEINT plus a small offset, so they stay distinct. The declared
	 * order differs from the numeric order: SUCCESS is +4 and REFRESH is +5.
	 */
	public static final int BASEINT = 111222333;
	public static final int SHOWPROGRESS = BASEINT + 1;
	public static final int HIDEPROGRESS = BASEINT + 2;
	public static final int ERROR = BASEINT + 3;
	public static final int REFRESH = BASEINT + 5;
	public static final int SUCCESS = BASEINT + 4;
	

	/**
	 * 打开调试日志
	 */
	public static final boolean openlog = true;

	public static final String HOST = "203.0.113.9:9099";// 服务器地址
	public static final String CONTENTPROVIDER_AUTHORITY = "com.dordatix.chatxmpp.db";
	public static final String SERVER = "xysms";// 服务器域名

	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_ISLOGIN = "isLogin";
	public static final String RESULT_CODE_OK = "1";
	public static final String RESULT_CODE_FAILED = "123454645";// 此值为未定义值


	public static final String ACTION_HEARTBEAT = "actiontosendheartbeat_baseline";
	public static final int HEARTBEAT_UNINUM = 10010;// 唯一的请求号
	/**
	 * 3 * 60 * 1000 = 180000 ms, so a heartbeat goes out every three minutes.
	 */
	public static final long HEARTBEAT_INTERVAL = 3 * 60 * 1000;// 心跳间隔
	
	public static final String ACTION_CHECKMSGCACHE = "actiontocheckmsgcache";
	public static final long MESSAGECHECK_INTERVAL = 5000;//消息检测间隔时间
	
	
	public static final String ACTION_CLICKNOTIFICATION = "com.dordatix.chatxmpp.chatnotification";
	/**
	 * This is a literal rather than BASEINT plus an offset; it is 75 above BASEINT, so it does not
	 * collide with the codes above.
	 */
	public static final int MSGTYPE_MSG_REFRESH = 111222408;
	public static final String XMPP_REFRESH_ACTION = "xmpprefreshaction";//刷新UI的消息

	/**
	 * Any failure is logged and the method falls through with 0, so callers get 0 when the version
	 * cannot be read.
	 */
	public static int getAppVersionCode(Context context)
	{
		int versionCode = 0;
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e)
		{
			Log.e("", e.getMessage());
		}

		return versionCode;
	}
}
