/*
 * Shows each notice attachment's title, size and upload progress, and owns the uploads behind
 * them. Upload tasks live in the shared map Common.asyncMap, keyed by the attachment's local path.
 * getView hands a running task the row's fresh progress views, or draws the state of a finished or
 * waiting task itself. Uploads run on a static pool shared by every instance of this adapter.
 */
package com.evberia.app.weibo.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.NoticeAttachment;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.util.UploadAsyncTask;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each row shows one attachment's upload. Binding a row for a file path that is not yet tracked
 * starts its upload.
 */
public class NotificationAttachAdapter extends BaseAdapter {
	
    
	private ArrayList<NoticeAttachment> data;
	
	private LayoutInflater li;
	
	private Context context;
	
	/**
	 * The upload target, passed to every task as its second argument after the file path.
	 */
	private String url;
	
	/**
	 * Static, so all instances share three threads: at most three uploads run at once, and later
	 * ones wait in the queue as PENDING.
	 */
	private static ExecutorService LIMITED_TASK_EXECUTOR = Executors
			.newFixedThreadPool(3);
	 

	public NotificationAttachAdapter(Context context,String url){
		this.context = context;
		li = LayoutInflater.from(context);
		this.data = new ArrayList<NoticeAttachment>();
		this.url = url;
	}
	
	public void setData(ArrayList<NoticeAttachment> data){
		if(data!=null){
			this.data=data;
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        
		 View contentView = null;
		 
		 NoticeAttachment a = data.get(position);
		 // A new row is inflated on every call and convertView is never reused, so each bind
		 // creates new progress views.
		 contentView = li.inflate(R.layout.item_notification_attach, null);
		 ProgressBar pb_bar = (ProgressBar) contentView.findViewById(R.id.pb_bar);
		 TextView view = (TextView) contentView.findViewById(R.id.tv_date);
		 TextView tv_size = (TextView) contentView.findViewById(R.id.tv_size);
		 TextView tv_titile = (TextView) contentView.findViewById(R.id.tv_titile);
		 TextView tv_per = (TextView) contentView.findViewById(R.id.tv_per);
	     tv_titile.setText(a.getWjmc());
		 tv_size.setText(StringUtil.isNullOrEmpty(a.getWjkjxs())?"0KB":a.getWjkjxs());
		 
		 // Tasks are keyed by local file path, so two files of the same name each start their own
		 // upload.
		 if(Common.asyncMap.containsKey(a.getWjlj())){
			 UploadAsyncTask myTask = Common.asyncMap.get(a.getWjlj());
			 AsyncTask.Status status = myTask.getStatus();
			 // A running task is pointed at this row's bar and percent text, because the views it
			 // held came from an earlier inflation.
			 if(status == AsyncTask.Status.RUNNING){//执行中
				 myTask.setBar(pb_bar);
				 myTask.setTv_per(tv_per);
			 }else if(status == AsyncTask.Status.FINISHED){//执行完毕
				 // A finished task's outcome is read from the attachment's complete flag: 100%
				 // when it is set, otherwise 0%.
				 if(!a.isComplete()){
					 pb_bar.setVisibility(View.VISIBLE);
					 pb_bar.setProgress(0);
					 tv_per.setVisibility(View.VISIBLE);
					 tv_per.setText("0%");
				 }else{
					 pb_bar.setVisibility(View.VISIBLE);
					 pb_bar.setProgress(100);
					 tv_per.setVisibility(View.VISIBLE);
					 tv_per.setText("100%");
				 }
			 }else if(status == AsyncTask.Status.PENDING){//等待执行
				 pb_bar.setVisibility(View.VISIBLE);
				 pb_bar.setProgress(0);
				 tv_per.setVisibility(View.VISIBLE);
				 tv_per.setText("0%");
			 }
			
		 }else{
			 // Views are attached before execution so the task has them from its first progress
			 // update. The task is stored under its path so later binds find it instead of
			 // starting a second upload.
			 UploadAsyncTask task = new UploadAsyncTask(context,a);
			 task.setBar(pb_bar);
			 task.setTv_per(tv_per);
			 task.executeOnExecutor(LIMITED_TASK_EXECUTOR, a.getWjlj(),url);
			 Common.asyncMap.put(a.getWjlj(), task);
		 }
		 
		return contentView;
	}
	
	class ViewHolder{
		ProgressBar pb_bar;
		TextView tv_per,tv_size,tv_titile,tv_date;
	}
	


}
