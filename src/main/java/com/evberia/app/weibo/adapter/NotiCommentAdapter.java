/*
 * Shows comments from notifications, each with the commenter's avatar and name, the comment time
 * and the comment text with emoticons. setData looks up every commenter in the local contact
 * database and caches the result by user id, so getView only reads that map when binding rows.
 * Rows whose commenter has no contact fall back to the default avatar and show the raw user id.
 * getTime shortens the stored timestamp for display.
 */
package com.evberia.app.weibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.NotificationCommentBean;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.ImageDownloader;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.view.CircularImageView;
import com.dordatix.chatxmpp.ui.bottom.EmoticonsTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NotiCommentAdapter extends BaseAdapter {
    
	private ArrayList<NotificationCommentBean> data;
	
	/**
	 * Maps each commenter uid to a contact; it is filled in setData and read in getView. It
	 * persists across setData calls, so entries from earlier lists stay and a repeated uid is
	 * overwritten by the latest lookup. A uid with no contact maps to null.
	 */
	private HashMap<String,ContactBean> userdata;
	
	private LayoutInflater li;
	
	private Context context;
	private ImageDownloader imageDownloader;
	private ContactDBUtils contactDBUtils;

	public NotiCommentAdapter(Context context){
		this.context = context;
		li = LayoutInflater.from(context);
		this.data = new ArrayList<NotificationCommentBean>();
		imageDownloader = new ImageDownloader(context);
	}
	
	public void setData(ArrayList<NotificationCommentBean> data){
		if(data!=null){
			this.data=data;	
			// A new database helper is opened for each setData call and released after the loop,
			// so lookups happen only here and never while scrolling.
			contactDBUtils = new ContactDBUtils(context);
			if (userdata == null) {
				userdata = new HashMap<String, ContactBean>();
			}
			for (NotificationCommentBean notificationCommentBean : data) {
				if (notificationCommentBean != null) {
					userdata.put(notificationCommentBean.getCreateUid(), contactDBUtils.getContactByUid(notificationCommentBean.getCreateUid()));
				}
			}
			contactDBUtils.release();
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		NotificationCommentBean notificationCommentBean = data.get(position);
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView = li.inflate(R.layout.item_notification_comment,null);
			holder.tv_from=(TextView) convertView.findViewById(R.id.tv_from);
			holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			holder.news_content = (EmoticonsTextView)convertView.findViewById(R.id.news_content);
			holder.iv_icon = (CircularImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Null comes back both for a uid never looked up and for one whose lookup stored null, and
		// both take the fallback branch.
		ContactBean userBean = userdata.get(notificationCommentBean.getCreateUid());
		if (userBean != null) {
			imageDownloader.download(Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode()) + userBean.getIcon(), holder.iv_icon, ImageDownloader.DefaultImageType.FACEICON);
			holder.tv_from.setText(userBean.getName());
		} else {
			// 默认头像, 不留复用行上一条评论的头像
			imageDownloader.download(null, holder.iv_icon, ImageDownloader.DefaultImageType.FACEICON);
			// With no contact, the name shows the uid itself, or the word for unknown when the uid
			// is null or empty.
			holder.tv_from.setText(StringUtil.isNullOrEmpty(notificationCommentBean.getCreateUid())?"未知":notificationCommentBean.getCreateUid());
		}
		holder.tv_time.setText(getTime(notificationCommentBean.getCreateTime()));
		holder.news_content.setText(notificationCommentBean.getCommentContent());
		return convertView;
	}
	
	 class ViewHolder{
		TextView tv_from,tv_time;
		CircularImageView iv_icon;
		EmoticonsTextView news_content;
	  }
	 /**
	  * Reparses a "yyyy-MM-dd HH:mm:ss" timestamp and prints it as "MM-dd HH:mm", dropping the
	  * year and the seconds. Both formatters use the default locale and time zone, so the shown
	  * clock time matches the stored one.
	  */
	 public String getTime(String date) {
	        String pattern = "MM-dd HH:mm";  
	        SimpleDateFormat simdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        Date date2 = null;
			try {
				date2 = simdate.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// unparseable input is shown as it came
			if (date2 == null) {
				return date;
			}
	            SimpleDateFormat format = new SimpleDateFormat(pattern);  
	        return  format.format(date2);
	    }  

}
