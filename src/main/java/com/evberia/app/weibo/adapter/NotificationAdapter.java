/*
 * Binds notification beans into item_notification rows, showing the title, the publisher's name
 * and the creation time exactly as the server sent it. A recycled convertView is reused, and the
 * child views are looked up again on each bind.
 */
package com.evberia.app.weibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.NotificationBean;

import java.util.ArrayList;

/**
 * 通知列表: 标题、发布人、发布时间
 */
public class NotificationAdapter extends BaseAdapter {

	private ArrayList<NotificationBean> data = new ArrayList<NotificationBean>();

	private LayoutInflater li;

	public NotificationAdapter(Context context) {
		li = LayoutInflater.from(context);
	}

	public void setData(ArrayList<NotificationBean> data) {
		// A null list is ignored and the old one kept. The list is held by reference, so later
		// changes appear only after notifyDataSetChanged.
		if (data != null) {
			this.data = data;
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
		if (convertView == null) {
			convertView = li.inflate(R.layout.item_notification, null);
		}
		// There is no null check, so every item in the list must be non-null.
		NotificationBean bean = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(bean.getNoticeTitle());
		((TextView) convertView.findViewById(R.id.tv_username)).setText(bean.getUsername());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(bean.getCreateTime());
		return convertView;
	}
}
