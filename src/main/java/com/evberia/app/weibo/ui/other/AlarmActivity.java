/*
 * Lets the user manage four daily reminder slots, each with an on/off status and an hour and
 * minute kept in AppApplication.preferenceProvider. Tapping an icon flips that slot's status;
 * setReminder then schedules or cancels a repeating AlarmManager broadcast to MyAlarmReceiver, and
 * refreshIV redraws the icons and times from the stored values. Long-pressing an icon opens one
 * shared time-picker dialog, and confirming stores the new time through setNewAlarmTime, which
 * also switches the slot off. Slot N is tied to iv N, tv N and request code ALARM_N throughout, so
 * the view-id switches in onClick, setReminder and setNewAlarmTime must stay in step.
 */
package com.evberia.app.weibo.ui.other;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dordatix.chatxmpp.util.Logger;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;

import java.util.Calendar;

public class AlarmActivity  extends MyBaseActivity implements View.OnClickListener, View.OnLongClickListener {

	private Context context;
	/**
	 * Index N in both the icon and the text names belongs to slot N: the icon shows the slot's
	 * on/off state and the text shows its stored time.
	 */
	private ImageView iv0,iv1,iv2,iv3;
	private TextView tv0,tv1,tv2,tv3;
	
	private final String TAG="AlarmActivity";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		
		context=this;
		iv0=(ImageView)findViewById(R.id.iv0);
		iv0.setOnClickListener(this);
		iv0.setOnLongClickListener(this);
		
		iv1=(ImageView)findViewById(R.id.iv1);
		iv1.setOnClickListener(this);
		iv1.setOnLongClickListener(this);
		
		iv2=(ImageView)findViewById(R.id.iv2);
		iv2.setOnClickListener(this);
		iv2.setOnLongClickListener(this);
		
		iv3=(ImageView)findViewById(R.id.iv3);
		iv3.setOnClickListener(this);
		iv3.setOnLongClickListener(this);
		
		tv0=(TextView)findViewById(R.id.tv0);
		tv1=(TextView)findViewById(R.id.tv1);
		tv2=(TextView)findViewById(R.id.tv2);
		tv3=(TextView)findViewById(R.id.tv3);
		
		// Runs once the views are bound, so the screen opens showing the stored statuses and
		// times.
		refreshIV();
	}
	
	/**
	 * Reads every slot from preferenceProvider on each call, so it can follow any change and
	 * redraw the whole screen. The hour is printed as stored and only the minute is padded to two
	 * digits: hour 9 and minute 5 give "9:05", and hour 14 and minute 30 give "14:30".
	 */
	public void refreshIV(){
		if(AppApplication.preferenceProvider.getAlarm0Status()){
			iv0.setImageResource(R.drawable.ic_alarm_open); 
		}else{
			iv0.setImageResource(R.drawable.ic_alarm_close);
		}
		
		if(AppApplication.preferenceProvider.getAlarm1Status()){
			iv1.setImageResource(R.drawable.ic_alarm_open); 
		}else{
			iv1.setImageResource(R.drawable.ic_alarm_close);
		}
		
		
		if(AppApplication.preferenceProvider.getAlarm2Status()){
			iv2.setImageResource(R.drawable.ic_alarm_open); 
		}else{
			iv2.setImageResource(R.drawable.ic_alarm_close);
		}
		
		
		if(AppApplication.preferenceProvider.getAlarm3Status()){
			iv3.setImageResource(R.drawable.ic_alarm_open); 
		}else{
			iv3.setImageResource(R.drawable.ic_alarm_close);
		}
		
		
		
		tv0.setText(AppApplication.preferenceProvider.getAlarm0Hour()+":"+
						(AppApplication.preferenceProvider.getAlarm0Minute()<10
						?("0"+AppApplication.preferenceProvider.getAlarm0Minute())
						:(""+AppApplication.preferenceProvider.getAlarm0Minute())));
		
		tv1.setText(AppApplication.preferenceProvider.getAlarm1Hour()+":"+
				(AppApplication.preferenceProvider.getAlarm1Minute()<10
				?("0"+AppApplication.preferenceProvider.getAlarm1Minute())
				:(""+AppApplication.preferenceProvider.getAlarm1Minute())));
		
		tv2.setText(AppApplication.preferenceProvider.getAlarm2Hour()+":"+
				(AppApplication.preferenceProvider.getAlarm2Minute()<10
				?("0"+AppApplication.preferenceProvider.getAlarm2Minute())
				:(""+AppApplication.preferenceProvider.getAlarm2Minute())));
		
		tv3.setText(AppApplication.preferenceProvider.getAlarm3Hour()+":"+
				(AppApplication.preferenceProvider.getAlarm3Minute()<10
				?("0"+AppApplication.preferenceProvider.getAlarm3Minute())
				:(""+AppApplication.preferenceProvider.getAlarm3Minute())));
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onLeftClick(View v) {

	}

	@Override
	protected void onRightClick(View v) {

	}

	@Override
	protected void handleMsg(Message msg) {

	}

	@Override
	protected void registObserver() {

	}

	@Override
	protected void unRegistObserver() {

	}

	@Override
	public void onClick(View v) {
		// The new status is written before setReminder reads it back, so the alarm is scheduled
		// when the slot goes from off to on and cancelled when it goes from on to off; refreshIV
		// then swaps the icon.
		switch (v.getId()) {
		case R.id.iv0:
			AppApplication.preferenceProvider.setAlarm0Status(!AppApplication.preferenceProvider.getAlarm0Status());
			setReminder(v.getId(), AppApplication.preferenceProvider.getAlarm0Status(), ALARM_0);
			refreshIV();
			break;
		case R.id.iv1:
			AppApplication.preferenceProvider.setAlarm1Status(!AppApplication.preferenceProvider.getAlarm1Status());
			setReminder(v.getId(), AppApplication.preferenceProvider.getAlarm1Status(), ALARM_1);
			refreshIV();
			break;
		case R.id.iv2:
			AppApplication.preferenceProvider.setAlarm2Status(!AppApplication.preferenceProvider.getAlarm2Status());
			setReminder(v.getId(), AppApplication.preferenceProvider.getAlarm2Status(), ALARM_2);
			refreshIV();
			break;
		case R.id.iv3:
			AppApplication.preferenceProvider.setAlarm3Status(!AppApplication.preferenceProvider.getAlarm3Status());
			setReminder(v.getId(), AppApplication.preferenceProvider.getAlarm3Status(), ALARM_3);
			refreshIV();
			break;
		}
	}
	
	/**
	 * These request codes give each slot its own PendingIntent, since the Intent is the same for
	 * all four. SystemAlarmReceiver uses the same four values, so an alarm it reschedules is the
	 * one this screen later cancels or replaces.
	 */
	public final int ALARM_0=1314, ALARM_1=1315,ALARM_2=1316, ALARM_3=1317;
	/**
	 * Schedules or cancels the daily alarm for one slot. viewid is the R.id of an icon, on is the
	 * slot's new status and code is the slot's request code.
	 */
	private void setReminder(int viewid,boolean on,int code) {
		
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, MyAlarmReceiver.class);
		// The PendingIntent is built the same way for on and off. AlarmManager matches alarms by
		// PendingIntent, so cancel finds the alarm set earlier with this code, and a new
		// setRepeating replaces that alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, code, intent, 0);

		if(on){
			Logger.v(TAG, "setReminder====开启");
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis()); 
			Logger.v(TAG, "c.getTimeInMillis()="+c.getTimeInMillis());
			c.set(Calendar.SECOND, 0); // 把秒和毫秒置0
			c.set(Calendar.MILLISECOND, 0);
			// The trigger is the stored hour and minute, today or, if that has passed, tomorrow. For
			// example, at 14:30 with a stored 09:00, c becomes tomorrow 09:00:00.000.
			switch (viewid) {
			case R.id.iv0:
				c.set(Calendar.HOUR_OF_DAY, AppApplication.preferenceProvider.getAlarm0Hour());
				c.set(Calendar.MINUTE, AppApplication.preferenceProvider.getAlarm0Minute()); 
				break;
			case R.id.iv1:
				c.set(Calendar.HOUR_OF_DAY, AppApplication.preferenceProvider.getAlarm1Hour());
				c.set(Calendar.MINUTE, AppApplication.preferenceProvider.getAlarm1Minute()); 
				break;
			case R.id.iv2:
				c.set(Calendar.HOUR_OF_DAY, AppApplication.preferenceProvider.getAlarm2Hour());
				c.set(Calendar.MINUTE, AppApplication.preferenceProvider.getAlarm2Minute()); 
				break;
			case R.id.iv3:
				c.set(Calendar.HOUR_OF_DAY, AppApplication.preferenceProvider.getAlarm3Hour());
				c.set(Calendar.MINUTE, AppApplication.preferenceProvider.getAlarm3Minute()); 
				break;
			}
			// Seconds are already zero, so choosing the current minute counts as past: at 09:00:30
			// with a stored 09:00, c is 09:00:00.000, which is earlier than now, and the first
			// trigger moves to tomorrow.
			if(c.getTimeInMillis()<System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
			Logger.v(TAG, "c.getTimeInMillis()="+c.getTimeInMillis());
			// RTC_WAKEUP fires on wall-clock time and wakes the device, and the alarm repeats
			// every 24 hours.
			am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 1000 * 60 * 60 * 24, pi);
		}else{
			Logger.v(TAG, "setReminder====关闭");
			am.cancel(pi);
		}
	}

	/**
	 * The dialog, its inflated layout and the picker are created on the first long press and
	 * reused afterwards, so all four slots share one dialog.
	 */
	AlertDialog ad_TimePicker=null;
	View view_timepicker=null;
	TimePicker mTimePicker = null;
	// id of the view whose alarm time the shared dialog edits
	private int pickedViewId;
	@Override
	public boolean onLongClick(final View v) {
		// This is updated on every long press because the confirm listener is built only once and
		// reads the field when tapped, so the time goes to the slot pressed last.
		pickedViewId = v.getId();
		if(ad_TimePicker==null){
			view_timepicker = LayoutInflater.from(context).inflate(R.layout.view_timepicker, null);
			mTimePicker=(TimePicker)view_timepicker.findViewById(R.id.timepicker);  
			// 24-hour mode matches the HOUR_OF_DAY field, 0 to 23, that setReminder fills from the
			// stored hour.
			mTimePicker.setIs24HourView(true);
			ad_TimePicker = new AlertDialog.Builder(context, R.style.Translucent_NoTitle)
					.setTitle("设置定时").setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							ad_TimePicker.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							ad_TimePicker.dismiss();
							setNewAlarmTime(pickedViewId,mTimePicker.getCurrentHour(),mTimePicker.getCurrentMinute());
						}
					}).setView(view_timepicker).create();
		}
		ad_TimePicker.show();
		// Returning true consumes the long press, so the tap handler does not also run and flip
		// the slot's status.
		return true;
	}
    
	/**
	 * Stores the new time and forces the slot off: setReminder is called with false, which cancels
	 * any alarm for that slot, and refreshIV shows the closed icon with the new time. The alarm is
	 * scheduled at the new time once the user taps the icon again. An id other than iv0 to iv3
	 * changes nothing.
	 */
	public void setNewAlarmTime(int vid,int hour,int minute ){
		switch (vid) {
		case R.id.iv0:
			AppApplication.preferenceProvider.setAlarm0Hour(hour);
			AppApplication.preferenceProvider.setAlarm0Minute(minute);
			AppApplication.preferenceProvider.setAlarm0Status(false);
			setReminder(vid, AppApplication.preferenceProvider.getAlarm0Status(), ALARM_0);
			refreshIV();
			break;
		case R.id.iv1:
			AppApplication.preferenceProvider.setAlarm1Hour(hour);
			AppApplication.preferenceProvider.setAlarm1Minute(minute);
			AppApplication.preferenceProvider.setAlarm1Status(false);
			setReminder(vid, AppApplication.preferenceProvider.getAlarm1Status(), ALARM_1);
			refreshIV();
			break;
		case R.id.iv2:
			AppApplication.preferenceProvider.setAlarm2Hour(hour);
			AppApplication.preferenceProvider.setAlarm2Minute(minute);
			AppApplication.preferenceProvider.setAlarm2Status(false);
			setReminder(vid, AppApplication.preferenceProvider.getAlarm2Status(), ALARM_2);
			refreshIV();
			break;
		case R.id.iv3:
			AppApplication.preferenceProvider.setAlarm3Hour(hour);
			AppApplication.preferenceProvider.setAlarm3Minute(minute);
			AppApplication.preferenceProvider.setAlarm3Status(false);
			setReminder(vid, AppApplication.preferenceProvider.getAlarm3Status(), ALARM_3);
			refreshIV();
			break;
		}
		
	}
}
