/*
 * Adapter for one flat list that shows every contact first and then every group, so a row position
 * below the contact count is a contact and any other position is a group, offset by that count. A
 * parallel Boolean list holds one check state per row at the same flat positions, so it must have
 * at least getCount() entries before rows are drawn. Checkbox taps go through performCBClick to a
 * ContactCBClickListener, and choices in a contact row's icon menu go to an
 * IconChoiceClickListener with that row's ContactBean. The position of the one contact row whose
 * option icons are open is kept so recycled views can be opened or closed to match when drawn.
 */
package com.evberia.app.weibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.GroupBean;
import com.evberia.app.weibo.ui.contact.ContactChoiceAnimView;
import com.evberia.app.weibo.ui.contact.ContactItemViewHolder;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.ImageDownloader;
import com.evberia.app.weibo.util.Logger;

import java.util.ArrayList;

public class ContactGroupAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList<GroupBean> al_groups = null;	
	private ArrayList<ContactBean> al_contacts = null;	
	/**
	 * When null, checkbox taps are ignored and performCBClick returns false.
	 */
	ContactCBClickListener cblistener;
	private boolean showcb = true;
	private LayoutInflater mInflater = null;
	private ImageDownloader loader=null;
	public final String TAG = "ContactGroupAdapter2";
	/**
	 * One entry per flat row, contacts first and then groups, read by getView with the row
	 * position.
	 */
	private ArrayList<Boolean> al_cb = null;
	/**
	 * All lists start empty, so getCount() is 0 until setData supplies rows.
	 */
	public ContactGroupAdapter(Context context) {
		al_cb = new ArrayList<Boolean>();
		al_contacts = new ArrayList<ContactBean>();
		al_groups = new ArrayList<GroupBean>();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		loader=new ImageDownloader(context);
	}
	
	/**
	 * Null lists become empty lists, and a null check list one false per row. Non-null lists are
	 * kept by reference, so later changes by the caller show up after notifyDataSetChanged.
	 */
	public ContactGroupAdapter(Context context,ArrayList<GroupBean> al_groups,
			ArrayList<ContactBean> al_contacts, ArrayList<Boolean> al_cb) {
		if (al_groups != null) {
			this.al_groups = al_groups;
		} else {
			this.al_groups = new ArrayList<GroupBean>();
		}
		if (al_contacts != null) {
			this.al_contacts = al_contacts;
		} else {
			this.al_contacts = new ArrayList<ContactBean>();
		}

		if (al_cb != null) {
			this.al_cb = al_cb;
		} else {
			this.al_cb = new ArrayList<Boolean>();
			resetCheckState();
		}
		this.context = context;
		mInflater = LayoutInflater.from(context);
		loader=new ImageDownloader(context);
	}
	/**
	 * When al_cb is null, resetCheckState refills the current check list with one false per row.
	 */
	public void setData(ArrayList<ContactBean> al_contacts,ArrayList<GroupBean> al_groups,ArrayList<Boolean> al_cb) {
		if (al_groups!=null) {
			this.al_groups = al_groups;
		}else {
			this.al_groups = new ArrayList<GroupBean>();
		}
		if (al_contacts!=null) {
			this.al_contacts = al_contacts;
		}else {
			this.al_contacts = new ArrayList<ContactBean>();
		}
		
		// A supplied check list replaces the old one without a length check; getView reads it at
		// every row position, so it must be at least as long as the new row count.
		if (al_cb!=null) {
			this.al_cb = al_cb;
		}else {
			resetCheckState();
		}
	}
	/**
	 * Replaces only the groups; the check list is not resized, so the check state must be reset if
	 * the row count changes.
	 */
	private void setGroupsData(ArrayList<GroupBean> al_groups) {
		if (al_groups!=null) {
			this.al_groups = al_groups;
		}else {
			this.al_groups = new ArrayList<GroupBean>();
		}
	}
	
	private void setContactsData(ArrayList<ContactBean> al_contacts) {
		if (al_contacts!=null) {
			this.al_contacts = al_contacts;
		}else {
			this.al_contacts = new ArrayList<ContactBean>();
		}
	}
	/**
	 * The two type values are 0 and 1, the range BaseAdapter expects for getViewTypeCount() of 2.
	 */
	private final int ITEM_TYPE_CONTACT = 0;
	private final int ITEM_TYPE_GROUP = 1;

	@Override
	public int getItemViewType(int position) {
		// With 3 contacts and 2 groups, positions 0 to 2 are contacts and 3 to 4 are groups.
		if (position < al_contacts.size())
			return ITEM_TYPE_CONTACT;
		else
			return ITEM_TYPE_GROUP;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return al_contacts.size() + al_groups.size();
	}

	@Override
	public Object getItem(int position) {
		// With 3 contacts, position 4 returns al_groups.get(1).
		return position < al_contacts.size() ? al_contacts
				.get(position) : al_groups.get(position - al_contacts.size());
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it changes whenever rows are added or removed before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContactItemViewHolder holder_contact = null;
		ContactGroupViewHolder holder_group = null;
		int type = getItemViewType(position);
		// Because getItemViewType keeps the two layouts apart, a recycled convertView always
		// carries the holder type matching this row.
		if (convertView == null) {
			switch (type) {
			case ITEM_TYPE_CONTACT:
				convertView = mInflater.inflate(R.layout.item_contact_az, null);
				holder_contact = new ContactItemViewHolder();
				holder_contact.contact_choice_container=(ContactChoiceAnimView) convertView.findViewById(R.id.contact_choice_container);
				holder_contact.tvNick = (TextView) convertView
						.findViewById(R.id.contact_az_item_nick);
				holder_contact.tvMobile = (TextView) convertView
						.findViewById(R.id.contact_az_item_phone);
				holder_contact.tvCatalog = (TextView) convertView
						.findViewById(R.id.contact_az_item_catalog);
				holder_contact.tvTitle = (TextView) convertView
						.findViewById(R.id.contact_az_item_title);
				holder_contact.cb = (CheckBox) convertView
						.findViewById(R.id.contact_az_item_checkbox);
				holder_contact.cb.setClickable(true);
				convertView.setTag(holder_contact);
				break;
			case ITEM_TYPE_GROUP:
				convertView = mInflater.inflate(R.layout.item_contact_group_parent, null);
				holder_group = new ContactGroupViewHolder();
				holder_group.tv = (TextView) convertView
						.findViewById(R.id.contact_group_parent_cata);
				holder_group.iv = (ImageView) convertView
						.findViewById(R.id.contact_group_parent_icon);
				holder_group.cb = (CheckBox) convertView
						.findViewById(R.id.contact_group_parent_checkbox);
				convertView.setTag(holder_group);
				break;
			}
		} else {
			switch (type) {
			case ITEM_TYPE_CONTACT:
				holder_contact = (ContactItemViewHolder) convertView.getTag();
				break;
			case ITEM_TYPE_GROUP:
				holder_group = (ContactGroupViewHolder) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case ITEM_TYPE_CONTACT:
			// A recycled row may still be open from another position, so each bind opens or closes
			// it quickly to match openoptionposition.
			if (position==openoptionposition) {
				Logger.i(TAG,"1111111111111==="+openoptionposition+"==="+position);
				holder_contact.contact_choice_container.performOpenQuickly(true);
			}else {
				holder_contact.contact_choice_container.performCloseQuickly();
			}
			// The avatar URL is the face image base URL for the current company code followed by
			// the contact's icon name.
			loader.download(new StringBuilder(String.valueOf(Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode()))).append(al_contacts.get(position).getIcon()).toString(), 
					holder_contact.contact_choice_container.getIconView(), ImageDownloader.DefaultImageType.FACEICON);
			holder_contact.tvNick.setText(al_contacts.get(position).getName());
			holder_contact.tvMobile.setText(al_contacts.get(position).getMobile());
			holder_contact.tvTitle.setText(al_contacts.get(position).getTitle());
			holder_contact.tvCatalog.setVisibility(View.GONE);
			// The check state comes from the check list at the flat position.
			holder_contact.cb.setChecked(al_cb.get(position));
			holder_contact.cb.setVisibility(View.VISIBLE);
			// A new listener is set on every bind so the tap reports this row's position rather
			// than the one the recycled view was last drawn for.
			holder_contact.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.v(TAG, "perform position=" + position);
					performCBClick((CompoundButton) v, position);
				}
			});
			holder_contact.contact_choice_container.setOnIconClickListener(new ContactChoiceAnimView.OnIconClickListener() {
				@Override
				public void onIconsOpen() {
				}
				@Override
				public void onIconsClose() {
				}
				@Override
				public void onIconMenuClick() {
					// Tapping the menu of the row that is already open clears it to -1; any other
					// row becomes the only open one. Other rows pick up the change only when they
					// are next drawn.
					if (openoptionposition==position) {
						openoptionposition=-1;
						Logger.i(TAG,"0000000000000===="+openoptionposition);
					}else {
						openoptionposition=position;
						Logger.i(TAG,"0000000000000===="+openoptionposition);
					}
				}
				@Override
				public void onIconClick(View v,int id) {
					if(iconlistener!=null){
						// Icon ids 0 to 4 map to info, dial, SMS, chat and work; other ids and a
						// null listener do nothing.
						switch (id) {
						case 0:
							iconlistener.onIconInfoClick(al_contacts.get(position));
							break;
						case 1:
							iconlistener.onIconDialClick(al_contacts.get(position));
							break;
						case 2:
							iconlistener.onIconSmsClick(al_contacts.get(position));
							break;
						case 3:
							iconlistener.onIconChatClick(al_contacts.get(position));
							break;
						case 4:
							iconlistener.onIconWorkClick(al_contacts.get(position));
							break;
						default:
							break;
						}
					}
				}
			});
			break;
		case ITEM_TYPE_GROUP:
			// A group's index is its position minus the contact count, e.g. position 3 with 3
			// contacts is group 0.
			holder_group.tv.setText(al_groups.get(position
					- al_contacts.size()).getName());
			holder_group.iv.setImageResource(R.drawable.contact_group_icon);
			holder_group.cb.setChecked(al_cb.get(position));
			holder_group.cb.setVisibility(View.VISIBLE);
			holder_group.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.v(TAG, "perform group position=" + position);
					performCBClick((CompoundButton) v, position);
				}
			});
			break;
		}
		
		return convertView;
	}

	/**
	 * Both callbacks receive the flat position, so a group listener must subtract the contact
	 * count itself: with 3 contacts, position 3 calls onGroupCBClick(view, 3) for group 0.
	 */
	public boolean performCBClick(CompoundButton view, int position) {
		if (cblistener != null) {
			if (position < al_contacts.size())
				cblistener.onContactCBClick(view, position);
			else
				cblistener.onGroupCBClick(view, position);

			return true;
		}

		return false;
	}

	public void setOnContactCBClickListener(ContactCBClickListener cblistener) {
		this.cblistener = cblistener;
	}

	public interface ContactCBClickListener {

		public void onGroupCBClick(CompoundButton cb, int position);

		public void onContactCBClick(CompoundButton cb, int position);
	}
	/**
	 * The position is a flat row index; ArrayList.set throws IndexOutOfBoundsException outside the
	 * list, and the checkbox shows the new state only after the rows are redrawn.
	 */
	public void setCheckStateAtPosition(int position, boolean state) {
		al_cb.set(position, state);
	}
	/**
	 * Clears the list in place and refills it with one false per row, e.g. 3 contacts and 2 groups
	 * give 5 entries.
	 */
	public void resetCheckState() {
		al_cb.clear();
		for (int i = 0; i < al_groups.size() + al_contacts.size(); i++) {
			al_cb.add(false);
		}
	}
	public void setCheckStatus(boolean showcb) {
		this.showcb = showcb;
	}
	/**
	 * Holds the views of a group row so a recycled row skips findViewById.
	 */
	class ContactGroupViewHolder {
		public ImageView iv;
		public TextView tv;
		public CheckBox cb;
	}
	/**
	 * When null, taps in the icon menu are ignored.
	 */
	private IconChoiceClickListener iconlistener;
	public static interface IconChoiceClickListener{
		public void onIconInfoClick(ContactBean bean);
		public void onIconDialClick(ContactBean bean);
		public void onIconSmsClick(ContactBean bean);
		public void onIconChatClick(ContactBean bean);
		public void onIconWorkClick(ContactBean bean);
	}
	public void setOnIconChoiceClickListener(IconChoiceClickListener iconlistener) {
		this.iconlistener = iconlistener;
	}
	
	/**点击选项的索引*/
	private int openoptionposition=-1;
}
