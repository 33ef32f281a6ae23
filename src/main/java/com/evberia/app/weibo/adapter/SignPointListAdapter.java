/*
 * Lists sign points by name and address, with a delete icon on each row that shows only in delete
 * mode. setData swaps the list, setDelete switches the mode, and a tap on a delete icon goes to
 * the registered OnClickCircleDeleteListener with that row's position. A new mode or list appears
 * only when the list redraws its rows.
 */
package com.evberia.app.weibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.SignPoint;
import com.evberia.app.weibo.util.StringUtil;

import java.util.ArrayList;

public class SignPointListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater li;
	private ArrayList<SignPoint> data;
	/**
	 * Read on every getView, so a change through setDelete reaches only rows bound after it.
	 */
	private boolean isDelete=false;

	public SignPointListAdapter(Context context) {
		this.context = context;
		li = LayoutInflater.from(context);
		this.data = new ArrayList<SignPoint>();
	}

	public void setData(ArrayList<SignPoint> data) {
		// A null list is ignored and the previous list stays shown.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		SignPoint signPoint = data.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = li.inflate(R.layout.item_signin_point_list, null);
			holder.tv_pointlist_address = (TextView) convertView
					.findViewById(R.id.tv_pointlist_address);
			holder.tv_signpoint_name = (TextView) convertView
					.findViewById(R.id.tv_signpoint_name);
			holder.iv_icon_delete = (ImageView) convertView.findViewById(R.id.iv_icon_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(isDelete){
			holder.iv_icon_delete.setVisibility(View.VISIBLE);
		}else{
			holder.iv_icon_delete.setVisibility(View.GONE);
		}
		// The listener is set on every bind because a recycled row moves to a new position; the
		// captured final position is the one this row now shows.
		holder.iv_icon_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before a listener is registered do nothing.
				if(onClickCircleDeleteListener!=null){
					onClickCircleDeleteListener.OnClickCircleDelete(v, position);
				}
			}
		});
		// A missing name or address is written as empty text, so a recycled row never keeps the
		// previous point's text.
		holder.tv_signpoint_name.setText(StringUtil.isNullOrEmpty(signPoint
				.getPointName()) ? "" : signPoint.getPointName());
		holder.tv_pointlist_address
				.setText(StringUtil.isNullOrEmpty(signPoint.getAddressName()) ? ""
						: signPoint.getAddressName());
		return convertView;
	}
	public void setDelete(boolean isDelete){
		this.isDelete=isDelete;
	}
	public boolean isDelete(){
		return isDelete;
	}
	
	private OnClickCircleDeleteListener onClickCircleDeleteListener;
	public void setOnClickCircleDeleteListener(OnClickCircleDeleteListener onClickCircleDeleteListener) {
		this.onClickCircleDeleteListener = onClickCircleDeleteListener;
	}
	/**
	 * Callback for delete taps; position indexes the list last given to setData.
	 */
	public interface OnClickCircleDeleteListener {
		void OnClickCircleDelete(View v,int position);
	}
	class ViewHolder {
		TextView tv_pointlist_address;
		TextView tv_signpoint_name;
		ImageView iv_icon_delete;
	}
}
