/*
 * Supplies the cells of a menu grid with seven fixed entries: version info, user manual, sign-in
 * statistics, file center, feedback, personal info and sign-in reminder. getView picks each cell's
 * label and top icon from its position alone, so the list passed to setData only decides how many
 * cells appear. Each cell also gets a minimum size from the screen metrics.
 */
package com.evberia.app.weibo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.BaseBean;

import java.util.ArrayList;

public class MoreAdapter extends BaseAdapter {
	
	private ArrayList<BaseBean> data;
	
	private LayoutInflater li;
	
	private Context context;
	
	private DisplayMetrics displayMetrics;
	
	public MoreAdapter(Context context){
		this.context = context;
		li = LayoutInflater.from(context);
		this.data = new ArrayList<BaseBean>();
		displayMetrics = context.getResources().getDisplayMetrics();
	}

	/**
	 * Null keeps the current list. The beans' contents are never read here; they only set the cell
	 * count and what getItem returns.
	 */
	public void setData(ArrayList<BaseBean> data) {
		if(data!=null){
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
		if(convertView==null){
			holder = new ViewHolder();
			convertView = li.inflate(R.layout.item_other_info,null);
			holder.tv = (TextView)convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Positions 0 to 6 map to fixed labels, and the last two both use the account icon.
		switch (position) {
		case 0:
			holder.tv.setText("版本信息");
			Drawable draw = context.getResources().getDrawable(R.drawable.more_icon_version);
			// setCompoundDrawables draws a drawable only within bounds already set on it, so each
			// icon first gets its intrinsic size; with empty bounds the icon would not appear.
			draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
			holder.tv.setCompoundDrawables(null, draw, null, null);
			break;
		case 1:
			holder.tv.setText("用户手册");
			draw = context.getResources().getDrawable(R.drawable.more_icon_help);
			draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
			holder.tv.setCompoundDrawables(null, draw, null, null);
			break;
		case 2:
			holder.tv.setText("签到统计");
			draw = context.getResources().getDrawable(R.drawable.more_icon_sign);
			draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
			holder.tv.setCompoundDrawables(null, draw, null, null);
			break;
		case 3:
			holder.tv.setText("文件中心");
			draw = context.getResources().getDrawable(R.drawable.more_icon_file);
			draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
			holder.tv.setCompoundDrawables(null, draw, null, null);
			break;
		case 4:
			holder.tv.setText("用户反馈");
			draw = context.getResources().getDrawable(R.drawable.more_icon_feedback);
			draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
			holder.tv.setCompoundDrawables(null, draw, null, null);
			break;
		case 5:
			holder.tv.setText("个人信息");
			draw = context.getResources().getDrawable(R.drawable.more_icon_account);
			draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
			holder.tv.setCompoundDrawables(null, draw, null, null);
			break;
		case 6:
			holder.tv.setText("签到提醒");
			draw = context.getResources().getDrawable(R.drawable.more_icon_account);
			draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
			holder.tv.setCompoundDrawables(null, draw, null, null);
			break;
		default:
			break;
		}
		
		// Minimum height is 96 dp in pixels, so density 3.0 gives 288 px. Minimum width is a third
		// of the screen width after subtracting 12 px, so a 1080 px screen gives (1080 − 12) / 3 =
		// 356 px.
		convertView.setMinimumHeight((int) (96.0F * displayMetrics.density));
		convertView.setMinimumWidth((displayMetrics.widthPixels - 12) / 3);
		return convertView;
	}
	
	class ViewHolder{
		TextView tv;
	}

}
