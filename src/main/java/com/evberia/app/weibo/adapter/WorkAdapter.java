/*
 * Turns a list of work items into list rows, each showing a description, title, owner name and
 * face, progress and participant counts, a formatted time and an unread badge. setData does the
 * database work up front: for each non-null item it looks up the owner's contact and the unread
 * count of the item's session, caches them in userdata and unreadMap keyed by owner id and item
 * uid, then releases both database helpers. getView reads only those caches, so setData must run
 * for a list before its rows are drawn. Each row view is inflated once and then reused through a
 * ViewHolder kept in its tag.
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
import com.evberia.app.weibo.bean.WorkBean;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.db.InboxDBUtils;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.ImageDownloader;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.view.CircularImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class WorkAdapter extends BaseAdapter {
	/**
	 * Child views of one row, found once when the row is inflated and stored in the row's tag so a
	 * reused row skips the lookups.
	 */
	class ViewHolder {
		TextView tv_content;
		TextView tv_title;
		TextView tv_from;
		TextView tv_time;
		TextView tv_proce;// 进展
		TextView tv_joiner;// 参与
		CircularImageView iv_icon;
		TextView tv_unread;// 未查看
	}
	private ImageDownloader imageDownloader;

	private Context context;
	private LayoutInflater li;
	private ArrayList<WorkBean> data;
	private ContactDBUtils contactDBUtils;
	private InboxDBUtils inboxDBUtils;
	/**
	 * Owner id to contact, filled by setData; a value can be null when the contact lookup finds
	 * nothing, which getView treats as an unknown owner.
	 */
	private HashMap<String, ContactBean> userdata;
	/**
	 * Item uid to the unread count of that item's session, filled by setData and read by getView.
	 */
	private HashMap<String,Integer> unreadMap;

	public WorkAdapter(Context context) {
		this.context = context;
		this.li = LayoutInflater.from(context);

		this.data = new ArrayList<WorkBean>();
		userdata = new HashMap<String, ContactBean>();
		unreadMap = new HashMap<String, Integer>();
		imageDownloader = new ImageDownloader(context);
	}

	/**
	 * A null list is ignored and the current one kept. Both maps are added to, not cleared, so
	 * entries from earlier lists stay; the database helpers are opened and released within each
	 * call.
	 */
	public void setData(ArrayList<WorkBean> data) {
		if (data == null) {
			return;
		}
		this.data = data;
		contactDBUtils = new ContactDBUtils(context);
		inboxDBUtils = new InboxDBUtils(context);
		if (userdata == null) {
			userdata = new HashMap<String, ContactBean>();
		}
		for (WorkBean wBean : data) {
			// Null entries get no contact or unread lookup.
			if (wBean == null) {
				continue;
			}
			ContactBean user = contactDBUtils.getContactByUid(wBean
					.getOwnerId());
			userdata.put(wBean.getOwnerId(), user);
			
			int num = inboxDBUtils.getUnreadNumBySessionid(wBean.getUid());
			
			unreadMap.put(wBean.getUid(), num);
		}
		contactDBUtils.release();
		inboxDBUtils.release();
		contactDBUtils = null;
		inboxDBUtils = null;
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
		WorkBean workBean = data.get(position);
		ViewHolder holder;
		
		// The first use of a row inflates item_work and looks up its views; later binds take the
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = li.inflate(R.layout.item_work, null);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_proce = (TextView) convertView
					.findViewById(R.id.tv_proce);
			holder.tv_joiner = (TextView) convertView
					.findViewById(R.id.tv_joiner);
			holder.iv_icon = (CircularImageView) convertView
					.findViewById(R.id.iv_icon);
			
			holder.tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Fields are bound only when Common.debug is false.
		if (!Common.debug) {
			holder.tv_content
					.setText(StringUtil.isNullOrEmpty(workBean.getDescribe()) ? "未知"
							: workBean.getDescribe());  
			ContactBean cBean = userdata.get(workBean.getOwnerId());
			if (cBean != null) {
				holder.tv_from.setText("负责人:" + cBean.getName());
				imageDownloader.download(Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode())
						+ cBean.getIcon(), holder.iv_icon, ImageDownloader.DefaultImageType.FACEICON);
			} else {
				// An owner missing from the contacts shows no name and the default face, not those of
				// the row this view showed before.
				holder.tv_from.setText("");
				imageDownloader.download(null, holder.iv_icon, ImageDownloader.DefaultImageType.FACEICON);
			}
			// A null join id list counts as zero participants, so the label reads (0).
			int joiners = 0;
			if (workBean.getJoinIds() != null) {
				joiners = workBean.getJoinIds().size();
			}
			// A null or empty nums string shows (0); otherwise the value is wrapped in
			// parentheses, so "5" shows as (5).
			holder.tv_proce
					.setText(StringUtil.isNullOrEmpty(workBean.getNums()) ? "(0)"
							: ("(" + workBean.getNums()) + ")");
			holder.tv_joiner.setText("("
					+ String.valueOf((joiners == 0 ? 0 : joiners)) + ")");
			holder.tv_title.setText(StringUtil.isNullOrEmpty(workBean.getTitle()) ? "未知" : workBean.getTitle());
			// The raw datetime string is parsed into a Date and shown as month, day, hour and
			// minute.
			Date date = DateUtil
					.getDateFromFriendManageTimeString(workBean.getDatetime());
			holder.tv_time.setText(DateUtil.getMMDDHHmmTime(date));
			
			// The count setData cached for this uid; a non-zero value is shown in the badge, and
			// zero hides it with INVISIBLE so the badge keeps its space in the row.
			int num = unreadMap.get(workBean.getUid());
			
			if(num != 0){
				holder.tv_unread.setText(num + "");
				holder.tv_unread.setVisibility(View.VISIBLE);
			}else{
				holder.tv_unread.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}
}
