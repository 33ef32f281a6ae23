/*
 * Tracks the active network type in a static lastType shared by all receiver instances. When an
 * active network exists, background data is allowed and the type differs from lastType, a
 * connected network triggers an "actiontosendheartbeat_baseline" broadcast. lastType then takes
 * the new type whether or not the network is connected. With no active network, lastType resets to
 * -1, so the next network of any type counts as a change.
 */
package com.dordatix.chatxmpp.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetChangeReceiver extends BroadcastReceiver {

	private static final String TAG = "NetChangeReceiver";
	
	/**
	 * 历史网络类型 在所有网络断链后复位 -1
	 */
	private static int lastType = -1;
	private Context context;
	private Thread reliveThread = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		// 网络状态发生改变
		// 网络类型变化且已连接时 发送心跳广播
		
		this.context = context;
		String action = intent.getAction();

		Log.i(TAG, "网络状态改变" +" action="+action +" lastType="+lastType);
		
		ConnectivityManager connManager = (ConnectivityManager) 	context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();

		if (info != null && connManager.getBackgroundDataSetting()) {
			
			// 判断网络类型
			int netType = info.getType(); 
			Log.i(TAG, "还连着，lastType="+lastType +" netType="+netType);
			if (netType != lastType) { // 网络类型发生了改变

				if (info.isConnected()) {// 网络状态已经连接
					Log.i(TAG, "new connection was create........."+"type:" + info.getTypeName() + " status"+ info.getDetailedState());
					context.sendBroadcast(new Intent("actiontosendheartbeat_baseline"));
				} else {// 当前网络未连接
					Log.i(TAG, "the connection was broken..........."+"type:" + info.getTypeName() + " status"+ info.getDetailedState());
				}
				// Later broadcasts for the same type send nothing until the type changes or the
				// network drops.
				lastType = netType;
			}
		} else {
			// 当前未连接网络
			Log.i(TAG, "您的网络连接已中断");
			lastType = -1;
		}
	}

}
