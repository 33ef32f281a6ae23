/*
 * Feeds a grid of contacts followed by two action cells, an add cell and a remove cell, each
 * showing an icon above a name. setData supplies the contacts, and setDeleteState switches the
 * grid into a mode where contact cells show a delete badge and the two action cells are hidden.
 * Taps and long presses on any icon go to the registered OnItemPicClickListener. Contact icons
 * load through ImageDownloader from the company's face-image base URL joined with each contact's
 * icon name.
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

public class JoinersViewAdapter extends BaseAdapter {
	
	private ArrayList<ContactBean> data;
	
	private LayoutInflater li;
	
	private Context context;
	
	private OnItemPicClickListener listener;
	
	private ImageDownloader loader;
	
	private boolean delete_state = false;
	private boolean meisowner_state = false;
	
	
	public JoinersViewAdapter(Context context){
		this.context = context;
		li = LayoutInflater.from(context);
		this.data = new ArrayList<ContactBean>();
		this.loader = new ImageDownloader(context);
	}

	
	/**
	 * A null or empty list is ignored, so the contacts set earlier stay shown; a non-empty list is
	 * kept as given rather than copied.
	 */
	public void setData(ArrayList<ContactBean> data) {
		if(data!=null&&data.size()>0){
			this.data = data;
		}
	}

	public void setDeleteState(boolean state){
		this.delete_state = state;
	}
	
	public boolean getDeleteState(){
		return delete_state;
	}
	
	public void setMeisowner(boolean state){
		this.meisowner_state = state;
	}
	
	public boolean getMeisowner(){
		return meisowner_state;
	}
	
	public void setItemPicClickListener(OnItemPicClickListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Both branches give the same count: one position per contact plus the add and remove
		// cells. For example, 3 contacts give 5 positions, where 0 to 2 are contacts, 3 is add and
		// 4 is remove.
		if(meisowner_state){
			return data.size()+2;
		}else{
			return data.size()+2;
		}
	}

	@Override
	public Object getItem(int position) {
		// The two action positions have no bean and return null; getItemId likewise reports 0 for
		// both.
		return position<data.size()?data.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position<data.size()?position:0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = li.inflate(R.layout.contact_ivup_tvdown_withcorner,null);
			holder.icon = (ImageView)convertView.findViewById(R.id.contact_ivup);
			holder.deleteicon = (ImageView)convertView.findViewById(R.id.delete_icon);
			holder.name = (TextView)convertView.findViewById(R.id.contact_tvdown);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if(position<data.size()){
			// A null entry still takes a position and is drawn with the default avatar and the
			// label for unknown.
			if(data.get(position)!=null){
				holder.name.setText(data.get(position).getName());
				loader.download(Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode())+data.get(position).getIcon(), holder.icon, ImageDownloader.DefaultImageType.FACEICON);
			}else{
				holder.icon.setImageResource(R.drawable.icon_men);
				holder.name.setText("未知");
			}
			if(delete_state){
				holder.deleteicon.setVisibility(View.VISIBLE);
			}else{
				holder.deleteicon.setVisibility(View.INVISIBLE);
			}
 		}else{
 			// The position equal to the contact count is the add cell, and any position after it
 			// is the remove cell. Both hide their icon and name while delete state is on.
 			if(position==data.size()){//显示加号
 				holder.icon.setImageResource(R.drawable.groupdetail_add_btn);
 				holder.name.setText("");
 				holder.deleteicon.setVisibility(View.INVISIBLE);
 				if(delete_state){
 					holder.icon.setVisibility(View.INVISIBLE);
 					holder.name.setVisibility(View.INVISIBLE);
 				}else{
 					holder.icon.setVisibility(View.VISIBLE);
 					holder.name.setVisibility(View.VISIBLE);
 				}
 			}else{//显示减号
 				holder.icon.setImageResource(R.drawable.groupdetail_delete_btn);
 				holder.name.setText("");
 				holder.deleteicon.setVisibility(View.INVISIBLE);
 				if(delete_state){
 					holder.icon.setVisibility(View.INVISIBLE);
 					holder.name.setVisibility(View.INVISIBLE);
 				}else{
 					holder.icon.setVisibility(View.VISIBLE);
 					holder.name.setVisibility(View.VISIBLE);
 				}
 			}
 		}
		
		// Clicks pass the bean for contact cells and null for both action cells, so the listener
		// must compare the position with the contact count to tell add from remove.
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					if(position<data.size()){
						listener.onPicClick(position,data.get(position));
					}else{
						listener.onPicClick(position,null);
					}
				}
			}
		});
		
		holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(listener!=null){
					if(position<data.size()){
						listener.onPicLongClick(position,data.get(position));
					}else{
						listener.onPicLongClick(position,null);
					}
				}
				// Returning false leaves the long press unconsumed, so Android also delivers
				// onPicClick when the finger lifts.
				return false;
			}
		});
		
		return convertView;
	}
	
	public interface OnItemPicClickListener{
		public void onPicClick(int position,ContactBean bean);
		public void onPicLongClick(int position,ContactBean bean);
	}
	
	class ViewHolder{
		ImageView icon;
		ImageView deleteicon;
		TextView name;
	}

}
