/*
 * Handles the heartbeat broadcast. On the matching action it starts a background thread. If the
 * network check passes, that thread gets the shared connection from XmppTool, which may reconnect
 * and log in. When the connection is connected and authenticated, it sends a Ping from the
 * logged-in user to the service. Every other case is only logged.
 */
package com.dordatix.chatxmpp.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dordatix.chatxmpp.util.Logger;
import com.dordatix.chatxmpp.util.NetworkUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ping.packet.Ping;

/**
 * 定时发心跳广播的接受者， 判断socket是否连接着，没，重连
 *
 *
 */
public class HearBeatReceiver extends BroadcastReceiver{
	public static final String TAG = "HearBeatReceiver";
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if("actiontosendheartbeat_baseline".equals(action)) {
			Log.d(TAG, "hearbeat");
			// A separate thread is used because getConnection can connect and log in over the
			// network, and Android rejects network work on the main thread that runs onReceive.
			new Thread() {
				@Override
				public void run() {
					if (NetworkUtils.checkConnection(context)) {
						XMPPConnection con = XmppTool.getConnection(context);
						if(con != null && con.isConnected() && con.isAuthenticated()) {
							Ping ping = new Ping(con.getUser(), con.getServiceName());
							Logger.i(TAG, "Ping=" + ping.toXML());
							con.sendPacket(ping);
						}else {
							Logger.i(TAG, "xmppconnection 有问题，不能发送ping");
						}
					}else{
						Logger.i(TAG, "网络不通，不发心跳了");
					}
				}
			}.start();
		}
	}

}
