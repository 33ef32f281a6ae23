/*
 * Adapter for a list of chat groups; each row shows the group name, the creator's name found in
 * the local contact database by the creator's XMPP id, a formatted creation time, and one icon
 * built from up to four members' locally stored face images. The group list is kept by reference,
 * and a null list passed to setData is ignored.
 */
package com.evberia.app.weibo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordatix.chatxmpp.util.CommonUtils;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.ChatGroupBean;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.ImageUtil;
import com.evberia.app.weibo.util.UriUtil;

import java.util.ArrayList;

public class IM_GroupListAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<ChatGroupBean> data;
	private LayoutInflater li;
	/**
	 * Icon width and height in pixels; the default 50 is replaced in the constructor by 50dp
	 * converted for the screen density.
	 */
	private int w_h = 50;
	private ContactDBUtils contactdbutils;
	public IM_GroupListAdapter(Context context){
		this.context = context;
		li = LayoutInflater.from(this.context);
		this.data = new ArrayList<ChatGroupBean>();
		w_h=CommonUtils.dip2px(context, 50.0F);
		contactdbutils = new ContactDBUtils(context);
	}
	/**
	 * A null list leaves the previous list in place; the list view refreshes only after
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<ChatGroupBean> data){
		if (data!=null) {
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
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = li.inflate(R.layout.im_item_grouplist, null);
			
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		} 
		// For a null entry the row is returned unchanged, so a recycled view keeps the last
		// group's contents.
		if (data.get(position)!=null) {
			holder.tv_title.setText(data.get(position).getGname());
			// The creator lookup runs against the contact database each time the row is bound;
			// with no match the unknown placeholder follows the creator label.
			ContactBean tempcontact = contactdbutils.getContactByXmppid(data.get(position).getGcreator());
			holder.tv_content.setText(new StringBuilder("创建人：").append(tempcontact==null?"未知":""+tempcontact.getName()).toString());
			holder.tv_time.setText(DateUtil.getFormatTimeByDate(context, DateUtil.getDate(data.get(position).getGcreatetime())));
			// When there is no member list the icon is not set, so a recycled row keeps its
			// previous image.
			if (data.get(position).getGmembers()!=null) {
				ArrayList<Drawable> drawables=new ArrayList<Drawable>();
				// At most four members are drawn: a group of 7 members uses only the first 4.
				for (int i = 0; i < (data.get(position).getGmembers().size()>4?4:data.get(position).getGmembers().size()); i++) {
					// Each member's face path is the local face directory followed by the member's
					// icon name, loaded with 50 as the size.
					drawables.add(new BitmapDrawable(ImageUtil.getFittestBitmap(UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.FACE)+data.get(position).getGmembers().get(i).getIcon(), 50)));
				}
				// The member images are combined on the white background into one w_h by w_h
				// bitmap.
				Bitmap bitmap = ImageUtil.createChatBarBitmap(R.drawable.bg_white_element, drawables,w_h, w_h, context);
				holder.icon.setImageBitmap(bitmap);
			}
		}
		return convertView;
	}
	class ViewHolder{
		ImageView icon;
		TextView tv_title;
		TextView tv_content;
		TextView tv_time;
		TextView tv_unread;
	}
}
