/*
 * Reacts to the chat-notification click broadcast by opening SingleChatActivity for that
 * conversation. It copies the xmppid and nickname extras from the broadcast into the activity
 * intent; missing extras arrive as null.
 */
package com.dordatix.chatxmpp.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dordatix.chatxmpp.SingleChatActivity;

/**
 * 点击通知弹出系统提示广播接受者
 *
 *
 */
public class NotificationClickReceiver extends BroadcastReceiver{
	public static final String TAG = "NotificationClickReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.dordatix.chatxmpp.chatnotification".equals(action)) {//点击通知弹出系统提示广播接受者
			Log.d(TAG, "clicknotifaction");
			Intent intent_notification = new Intent(context,SingleChatActivity.class);
			// The flag is needed because a receiver's context is not an activity, and starting an
			// activity from it without a new task fails.
			intent_notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_notification.putExtra("xmppid", intent.getStringExtra("xmppid"));
			intent_notification.putExtra("nickname", intent.getStringExtra("nickname"));
			context.startActivity(intent_notification);
			
			
		}
		
	}

}
