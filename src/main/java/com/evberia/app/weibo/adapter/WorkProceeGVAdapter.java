/*
 * Fills a work item's participant grid. Each cell shows a contact's name and avatar, and the
 * avatar address is the company's face-image base followed by the contact's icon file name. A
 * ViewHolder kept in each cell's tag saves the child lookups when the grid recycles cells. Null
 * contacts get a fixed icon and "未知".
 */
package com.evberia.app.weibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.ImageDownloader;

import java.util.ArrayList;

/**
 * 工作任务详情的参与人网格: 头像和名字, 不在通讯录里的参与人(null)显示默认头像和"未知"
 */
public class WorkProceeGVAdapter extends BaseAdapter {

	private ArrayList<ContactBean> data;

	private LayoutInflater li;

	private ImageDownloader loader;

	public WorkProceeGVAdapter(Context context) {
		li = LayoutInflater.from(context);
		this.data = new ArrayList<ContactBean>();
		this.loader = new ImageDownloader(context);
	}

	public void setData(ArrayList<ContactBean> data) {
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
		ViewHolder holder = null;
		// The holder travels with the recycled view through its tag, so findViewById runs only
		// when a cell is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = li.inflate(R.layout.item_work_detail_attendpeople, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_workdetail_attendpeople);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactBean bean = data.get(position);
		if (bean != null) {
			holder.name.setText(bean.getName());
			// The base comes from Common, keyed by the company code stored in preferences, and the
			// icon file name is appended as is.
			loader.download(Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode()) + bean.getIcon(),
					holder.icon, ImageDownloader.DefaultImageType.FACEICON);
		} else {
			// Both views are reset so that a recycled cell shows nothing of the previous person.
			holder.icon.setImageResource(R.drawable.icon_men);
			holder.name.setText("未知");
		}
		return convertView;
	}

	/**
	 * Holds the two child views of one grid cell.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
	}

}
