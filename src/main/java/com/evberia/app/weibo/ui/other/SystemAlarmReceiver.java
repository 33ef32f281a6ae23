/*
 * Re-registers the enabled reminder slots after the screen is unlocked, the device boots or the
 * date changes. Each enabled slot goes through setRem, which rebuilds the PendingIntent
 * AlarmActivity uses for that slot and calls setRepeating again, so the existing alarm is
 * replaced, not duplicated. Disabled slots are skipped and nothing is cancelled here.
 */
package com.evberia.app.weibo.ui.other;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dordatix.chatxmpp.util.Logger;
import com.evberia.app.weibo.AppApplication;

import java.util.Calendar;

public class SystemAlarmReceiver extends BroadcastReceiver {
    private NotificationManager manager;
    private String TAG="SystemAlarmReceiver";
	public SystemAlarmReceiver() {
	}
	
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "-------22222222222222-------");
		// Kept in a field because setRem reads it, so it must be set before any setRem call.
		this.context=context;
		// Only these three actions reschedule; any other broadcast is ignored.
		if(intent.getAction().equals("android.intent.action.USER_PRESENT")||intent.getAction().equals("android.intent.action.BOOT_COMPLETED")
				||intent.getAction().equals("android.intent.action.DATE_CHANGED")){
			//用户开机、时间发生变化、解锁锁屏，通知AM，重置定时
			//需要重置的是四个时间
			if(AppApplication.preferenceProvider.getAlarm0Status()){
				// The status passed is the one just checked, so it is always true here and setRem
				// always takes the scheduling branch.
				setRem(0, AppApplication.preferenceProvider.getAlarm0Status(), ALARM_0);
			}
			if(AppApplication.preferenceProvider.getAlarm1Status()){
				setRem(1, AppApplication.preferenceProvider.getAlarm1Status(), ALARM_1);
			}
			if(AppApplication.preferenceProvider.getAlarm2Status()){
				setRem(2, AppApplication.preferenceProvider.getAlarm2Status(), ALARM_2);
			}
			if(AppApplication.preferenceProvider.getAlarm3Status()){
				setRem(3, AppApplication.preferenceProvider.getAlarm3Status(), ALARM_3);
			}
		}
	}
	
	/**
	 * These must stay equal to AlarmActivity's codes, or the alarms rescheduled here would no
	 * longer be the ones that screen cancels.
	 */
	public final int ALARM_0=1314, ALARM_1=1315,ALARM_2=1316, ALARM_3=1317;
	/**
	 * Same scheduling logic as AlarmActivity.setReminder, except that slot here is the slot
	 * index 0 to 3, not a view id.
	 */
	public void setRem(int slot,boolean on,int code) {
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, MyAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, code, intent, 0);

		if(on){
			Logger.v(TAG, "setReminder====开启");
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis()); 
			Logger.v(TAG, "c.getTimeInMillis()="+c.getTimeInMillis());
			c.set(Calendar.SECOND, 0); // 把秒和毫秒置0
			c.set(Calendar.MILLISECOND, 0);
			// A slot outside 0 to 3 leaves the hour and minute at the current time. c is then the
			// current minute with zero seconds, which is normally already past and so moves to
			// tomorrow.
			switch (slot) {
			case 0:
				c.set(Calendar.HOUR_OF_DAY, AppApplication.preferenceProvider.getAlarm0Hour());
				c.set(Calendar.MINUTE, AppApplication.preferenceProvider.getAlarm0Minute()); 
				break;
			case 1:
				c.set(Calendar.HOUR_OF_DAY, AppApplication.preferenceProvider.getAlarm1Hour());
				c.set(Calendar.MINUTE, AppApplication.preferenceProvider.getAlarm1Minute()); 
				break;
			case 2:
				c.set(Calendar.HOUR_OF_DAY, AppApplication.preferenceProvider.getAlarm2Hour());
				c.set(Calendar.MINUTE, AppApplication.preferenceProvider.getAlarm2Minute()); 
				break;
			case 3:
				c.set(Calendar.HOUR_OF_DAY, AppApplication.preferenceProvider.getAlarm3Hour());
				c.set(Calendar.MINUTE, AppApplication.preferenceProvider.getAlarm3Minute()); 
				break;
			}
			// A time that has already passed today rolls to tomorrow: unlocking at 22:10 with a
			// slot set to 08:00 gives tomorrow at 08:00.
			if(c.getTimeInMillis()<System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
			Logger.v(TAG, "c.getTimeInMillis()="+c.getTimeInMillis());
			// The first trigger is the next stored time, today or tomorrow, and the interval is
			// 86,400,000 ms, which is one day.
			am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 1000 * 60 * 60 * 24, pi);
		}else{
			Logger.v(TAG, "setReminder====关闭");
			am.cancel(pi);
		}
	}

}
