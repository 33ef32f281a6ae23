/*
 * Handles the "actiontocheckmsgcache" broadcast by sweeping BaseApplication.msgCache, a map from
 * key to pending outgoing Message. When a network connection exists, a background thread parses
 * each message body into a MessageModel and measures the delay since that model's time. Entries
 * whose delay exceeds 5000 get history status "3" through ContactUtils.updateHistory and are
 * removed. Without a connection, every cached entry is marked "3" and removed at once. When the
 * cache is empty afterwards, the check alarm with request code 10011 is cancelled.
 */
package com.dordatix.chatxmpp.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dordatix.chatxmpp.AppApplication;
import com.dordatix.chatxmpp.BaseApplication;
import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.util.ContactUtils;
import com.dordatix.chatxmpp.util.DateUtil;
import com.dordatix.chatxmpp.util.GsonUtil;
import com.dordatix.chatxmpp.util.Logger;
import com.dordatix.chatxmpp.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.Message;

public class CheckMsgInCacheReceiver extends BroadcastReceiver {
	private Context context;
	public static final String TAG = "CheckMsgInCacheReceiver"; 
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Kept in a field so cancelCheckMsgAlarm can reach the alarm service.
		this.context = context;
		if("actiontocheckmsgcache".equals(action)){
			Log.d(TAG, "check cache msg");
			if(NetworkUtils.checkConnection(context)){
				new Thread() {
					@Override
					public void run() {

						Set<Map.Entry<String, Message>> data = BaseApplication.msgCache.entrySet();

						Iterator<Map.Entry<String, Message>> it = data.iterator();

						// Keys are collected and removed after the loop because removing from the
						// map, other than through the iterator, while iterating its entry set
						// would break the iteration.
						ArrayList<String> deletedKey = new ArrayList<String>();
						int index = 0;
						while (it != null && it.hasNext()) {
							Map.Entry<String, Message> entry = it.next();
							
							Message entry_value = entry.getValue();
							
							String msgTime = "";
																	
							// The body must be JSON for a MessageModel; its time field is taken as
							// the send time used for the delay.
							MessageModel model = (MessageModel) GsonUtil
									.getObject(entry_value.getBody(), MessageModel.class);
							msgTime = model.getTime();
							model.setContent(entry_value.getBody());
							model.setHistoryid(entry_value.getPacketID());
							model.setSender(AppApplication.im_preferenceProvider.getXmppAccount());
							
							long delay = DateUtil.get2TimeDelay(msgTime,
									DateUtil.getCurrentDateString());
							Log.i(TAG, "delay" + index + "=" + delay);

							if (delay > 5000) {// 如果超过5s未收到回执 则发送失败
								Logger.e(TAG, "发送短信失败");
								deletedKey.add(entry.getKey());
								ContactUtils.updateHistory(context,model,"3");
							}
							index++;
						}

						for (int i = 0; i < deletedKey.size(); i++) {

							BaseApplication.msgCache.remove(deletedKey.get(i));
						}
						deletedKey.clear();

					}
				}.start();

			}
			else{ //no  net work
				// keySet() is a view of the map, so keyit.remove() drops each entry from msgCache
				// itself.
				Set<String> keyset = BaseApplication.msgCache.keySet();
				Iterator<String> keyit = keyset.iterator();
				
				while(keyit != null && keyit.hasNext()){ 
					String key = keyit.next();
					// The model carries only the history id, which is all the status update is
					// given for this entry.
					MessageModel mm = new MessageModel();
					mm.setHistoryid(key);
					ContactUtils.updateHistory(context, mm, "3");
					keyit.remove();
				}
				
			}
			
			// This check runs right after the sweeping thread is started, not after it finishes.
			if(BaseApplication.msgCache.isEmpty()){
	   			cancelCheckMsgAlarm();
	   			Log.v(TAG, "cancel checkcache alarm");
				// unset check msg cache next alarm
				AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				
				mAlarmManager.cancel(PendingIntent.getBroadcast(context,
						10011, new Intent(
								"actiontocheckmsgcache"), PendingIntent.FLAG_UPDATE_CURRENT));		
			}
		}
	}
	public void cancelCheckMsgAlarm() {
		// 销毁闹钟服务
		AlarmManager mAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// cancel removes alarms whose PendingIntent equals this one, i.e. the same action and
		// request code 10011.
		PendingIntent mMsgCheckPendingIntent = PendingIntent.getBroadcast(
				context,
				10011,
				new Intent("actiontocheckmsgcache"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (mAlarmManager != null && mMsgCheckPendingIntent != null) {
			mAlarmManager.cancel(mMsgCheckPendingIntent);
		}
	}
}
