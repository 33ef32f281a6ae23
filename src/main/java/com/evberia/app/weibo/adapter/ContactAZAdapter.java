/*
 * Binds an array of contacts to list rows showing a letter header, name, title, mobile number,
 * avatar, checkbox and a slide-out icon menu, and maps a section letter to the first matching row.
 * Each row shows a header only when the first pinyin letter of its contact differs from the
 * previous row's, so headers group contacts only when the array is ordered by that letter.
 * Checkbox state lives in a separate list indexed by position, and openoptionposition records the
 * single row whose icon menu is open. Checkbox and icon clicks go to the registered listeners; the
 * adapter does not handle them itself.
 */
package com.evberia.app.weibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dordatix.chatxmpp.util.Logger;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.ui.contact.ContactChoiceAnimView;
import com.evberia.app.weibo.ui.contact.ContactItemViewHolder;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.ImageDownloader;

import java.util.ArrayList;

public class ContactAZAdapter extends BaseAdapter implements SectionIndexer {

	private final String TAG = "ContactAZAdapter";
	
	private ContactBean[] data;
	private Context context;
	/**
	 * Parallel to data: getView calls cbstate.get(position) for every row, so this list must hold
	 * at least as many entries as data.
	 */
	private ArrayList<Boolean> cbstate;//存储联系人复选框状态
	private LayoutInflater li;
	private ImageDownloader loader;
	/**
	 * Position of the row whose icon menu is open, or -1 when none is.
	 */
	private int openoptionposition = -1;
	
	private CBClickListener cblistener;
	
	public interface CBClickListener{
		public void onCBClick(CompoundButton cbtn,int position);
	}
	
	private IconChoiceClickListener iconlistener;
	
	public interface IconChoiceClickListener{
		public void onIconInfoClick(ContactBean contact);
		public void onIconDialClick(ContactBean contact);
		public void onIconSmsClick(ContactBean contact);
		public void onIconChatClick(ContactBean contact);
		public void onIconWorkClick(ContactBean contact);
	}
	
	public void setOnIconChoiceClickListener(IconChoiceClickListener listener){
		this.iconlistener = listener;
	}
	
	private void setOpenPosition(int position){
		this.openoptionposition = position;
	}
	
	/**
	 * Only stores the flag; the checkbox on screen changes when the row is next bound.
	 */
	public void setCheckStateAtPosition(int position,boolean flag){
		
		cbstate.set(position, flag);
		
	}
	
	public void setOnContactCBClickListener(CBClickListener listener) {
		
		this.cblistener = listener;
		
	}
	
	/**
	 * Returns true only when a listener is registered. A click never updates cbstate here, so the
	 * listener must keep it in step through setCheckStateAtPosition.
	 */
	public boolean performCBClick(CompoundButton cbtn,int position) {
		
		boolean handled = false;
		if (cblistener != null) {
			cblistener.onCBClick(cbtn,position);
			handled = true;
		}

		return handled;
		
		
	}
	
	public ContactAZAdapter(Context con) {
		this.context = con;
		this.data = new ContactBean[]{};
		this.cbstate = new ArrayList<Boolean>();
		li = LayoutInflater.from(con);
		
		this.loader = new ImageDownloader(con);
	}

	/**
	 * A null argument leaves the current array in place; neither setter calls
	 * notifyDataSetChanged.
	 */
	public void setData(ContactBean[] n) {
		
		if(n!=null){
			
			this.data = n;
			
		}
		
	}
	public void setCBData(ArrayList<Boolean> n) {
		
		if(n!=null){
			
			this.cbstate = n;
			
		}
		
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactItemViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_contact_az, null);
			holder = new ContactItemViewHolder();
			holder.contact_choice_container = (ContactChoiceAnimView) convertView.findViewById(R.id.contact_choice_container);
			holder.tvCatalog = (TextView) convertView
					.findViewById(R.id.contact_az_item_catalog);
			holder.tvNick = (TextView) convertView
					.findViewById(R.id.contact_az_item_nick);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.contact_az_item_title);
			holder.tvMobile = (TextView) convertView
					.findViewById(R.id.contact_az_item_phone);
			holder.cb = (CheckBox) convertView
					.findViewById(R.id.contact_az_item_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ContactItemViewHolder) convertView.getTag();
		}

		holder.cb.setVisibility(View.VISIBLE);	
		// Each contact needs a non-empty pinyin, since substring(0, 1) throws on an empty string.
		// For example, "wang" after "li" shows header W, while "wu" after "wang" hides it.
		String catalog = data[position].getPinyin().substring(0, 1);
		if (position == 0) {
			holder.tvCatalog.setVisibility(View.VISIBLE);
			holder.tvCatalog.setText(catalog.toUpperCase());
		} else {
			String lastCatalog = data[position - 1].getPinyin().substring(0, 1);
			if (catalog.equals(lastCatalog)) {
				holder.tvCatalog.setVisibility(View.GONE);
			} else {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				holder.tvCatalog.setText(catalog.toUpperCase());
			}
		}
		
		// Every bind sets the menu state explicitly, so a recycled view that was open for another
		// contact closes at once.
		if(position == openoptionposition){
			Logger.i(TAG, "1111111111111==="+openoptionposition+"==="+position);
			holder.contact_choice_container.performOpenQuickly(true);
		}else{
			holder.contact_choice_container.performCloseQuickly();
		}
		
		holder.contact_choice_container.setOnIconClickListener(new ContactChoiceAnimView.OnIconClickListener(){

			@Override
			public void onIconClick(View view, final int icon) {
				
				if(iconlistener!=null){
					
					// 0:详情 1:拨号 2:短信 3:聊天 4:工作
					switch(icon){
					case 0:
						iconlistener.onIconInfoClick(data[position]);
						break;
					case 1:
						iconlistener.onIconDialClick(data[position]);
						break;
					case 2:
						iconlistener.onIconSmsClick(data[position]);
						break;
					case 3:
						iconlistener.onIconChatClick(data[position]);
						break;
					case 4:
						iconlistener.onIconWorkClick(data[position]);
						break;
					default:
						break;
					
					}
					
				}
			
				
			}
			
			@Override
			public void onIconsOpen() {
				
			}

			@Override
			public void onIconsClose() {
				
			}

			@Override
			public void onIconMenuClick() {
				// Toggles the open row: tapping the menu of row 3 while row 3 is open sets -1,
				// otherwise it makes 3 the open row. The previously open row closes when getView
				// next binds it.
				if(openoptionposition==position){
					openoptionposition = -1;
					Logger.i(TAG, "0000000000000===="+openoptionposition);
				}else {
					openoptionposition = position;
					Logger.i(TAG, "0000000000000===="+openoptionposition);
				}
			}

			});
		
		// The avatar URL is the company's face-image base plus the contact's icon name; the image
		// is loaded into the menu view's icon.
		loader.download(Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode())+this.data[position].getIcon(), holder.contact_choice_container.getIconView(), ImageDownloader.DefaultImageType.FACEICON);

		holder.tvNick.setText(data[position].getName());
		holder.tvTitle.setText(data[position].getTitle()==null?"":data[position].getTitle());
		holder.tvMobile.setText(data[position].getMobile());
		// The checked state comes from cbstate on each bind, so a recycled checkbox does not keep
		// another row's tick.
		holder.cb.setChecked(cbstate.get(position));
		holder.cb.setVisibility(View.VISIBLE);
		
		holder.cb.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// position is captured at each bind, so a recycled checkbox reports the row it
				// currently shows.
				performCBClick((CompoundButton)v,position);
				
				
			}
			
		});

		return convertView;
	}

	
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// The section is compared as a character code: 'C' (67) returns the first row whose pinyin
		// starts with c or C, and -1 means no such row exists.
		for (int i = 0; i < data.length; i++) {
			String l = data[i].getPinyin().substring(0, 1);
			char firstChar = l.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
