/*
 * Receives the repeating broadcasts scheduled for the reminder slots and posts a notification with
 * a fixed title and text. Tapping it opens MainActivity and clears it. The notification id is
 * always 1, so a newer reminder replaces one still showing instead of stacking. The PendingIntent
 * uses request code 1 with FLAG_UPDATE_CURRENT, so its extras are refreshed on each post.
 */
package com.evberia.app.weibo.ui.other;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.evberia.app.weibo.R;
import com.evberia.app.weibo.ui.MainActivity;

public class MyAlarmReceiver extends BroadcastReceiver{
    private NotificationManager manager;  
    @Override  
    public void onReceive(Context context, Intent intent) {  
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
        //创建一个跳转到活动页面的意图  
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("id", "");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,  
                mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
  
        NotificationCompat.Builder builder = new NotificationCompat.Builder(  
                context);  
        // 设置通知的标题和内容  
        builder.setContentTitle("签到提醒").setContentText("签到提醒")  
                // 设置通知图标  
                .setSmallIcon(R.drawable.ic_launcher)  
                .setDefaults(Notification.DEFAULT_ALL).setContentIntent(pendingIntent)  
                .setAutoCancel(true).setSubText("签到提醒2");  

        // 发出通知  
        manager.notify(1, builder.build());  
    }  
}
