package com.evberia.app.weibo.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evberia.app.weibo.ui.contact.ContactSingleChatActivity;
import com.evberia.app.weibo.util.Logger;

/**
 * 当点击通知之后，指向对应的窗口
 *
 */
public class NotificationClickReceiver extends BroadcastReceiver
{
	public static final String TAG = "NotificationClickReceiver";
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Logger.i(TAG, "clicknotifaction＝" + action);
        if ("com.dordatix.chatxmpp.chatnotification".equals(action))
        {
            Intent intentTemp = new Intent(context, ContactSingleChatActivity.class);
            intentTemp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentTemp.putExtra("xmppid", intent.getStringExtra("xmppid"));
            intentTemp.putExtra("nickname", intent.getStringExtra("nickname"));
            context.startActivity(intentTemp);
            return;
        }
    }
}
