/*
 * Shows one list with contacts first and groups after them, marking one chosen contact by uid.
 * Positions below the contact count map to contacts and the rest to groups, offset by that count;
 * getItemViewType, getItem, getView and performCBClick all split positions this way. A contact's
 * checkbox is checked only when its uid equals that of the contact passed to setSelected, and a
 * tap goes through performCBClick to the ContactCBClickListener. Group rows show a name and fixed
 * icon with their checkbox hidden.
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

public class SingleContactGroupAdapter extends BaseAdapter
{
	/**
	 * Receives checkbox taps; while unset, performCBClick returns false and taps have no effect.
	 */
	ContactCBClickListener cblistener;
    
    private boolean showcb = true;
    
    private Context context = null;
    private LayoutInflater mInflater = null;
    private ArrayList<GroupBean> al_groups = null;
    private ArrayList<ContactBean> al_contacts = null;
    private ImageDownloader loader = null;
    private IconChoiceClickListener iconlistener;
    public final String TAG = "ContactGroupAdapter2";
    
    /**
     * Only its uid is compared; setSelected doesn't redraw rows, so the list must be refreshed to
     * show the new choice.
     */
    private ContactBean selectedContact = null;
    
    
    public void setSelected(ContactBean bean) {
    	selectedContact = bean;
    }
    
    public SingleContactGroupAdapter(Context context, ArrayList<GroupBean> al_groups, ArrayList<ContactBean> al_contacts)
    {
        if (al_groups != null) {
        	this.al_groups = al_groups;
        } else {
        	this.al_groups = new ArrayList<GroupBean>();
        }
        // Null lists become empty lists, so getCount and the position split never meet null.
        this.al_contacts = al_contacts != null ? al_contacts : new ArrayList<ContactBean>();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        loader = new ImageDownloader(context);
    }
    public SingleContactGroupAdapter(Context context) {
    	al_contacts = new ArrayList<ContactBean>();
        al_groups = new ArrayList<GroupBean>();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        loader = new ImageDownloader(context);
    }
    public void setOnIconChoiceClickListener(IconChoiceClickListener listener)
    {
    	this.iconlistener = listener;
    }
    /**
     * A null list is ignored and the current groups stay.
     */
    public void setGroupsData(ArrayList<GroupBean> al_groups)
    {
        if (al_groups != null) {
        	this.al_groups = al_groups;
        }
    }
    public void setContactsData(ArrayList<ContactBean> al_contacts)
    {
    	if (al_contacts != null) {
    		this.al_contacts = al_contacts;
    	}
    }
    
    final private int ITEM_TYPE_CONTACT = 0;
    final private int ITEM_TYPE_GROUP = 1;
    @Override
    public int getItemViewType(int position)
    {
        // With 3 contacts and 2 groups, positions 0 to 2 are contacts and 3 and 4 are groups, and
        // getItem(4) returns group index 1.
        return position < al_contacts.size() ? ITEM_TYPE_CONTACT : ITEM_TYPE_GROUP;
    }
    
    @Override
    public int getViewTypeCount()
    {
        // Matches the two type constants so the list keeps a separate recycle pool per type and
        // never hands a group row to a contact position.
        return 2;
    }
    
    @Override
    public int getCount()
    {
        // Contacts plus groups; 3 and 2 give 5 rows.
        return al_contacts.size() + al_groups.size();
    }
    
    @Override
    public Object getItem(int position)
    {
    	if(position < al_contacts.size()) {
    		return al_contacts.get(position);
    	} else {
    		return al_groups.get(position - al_contacts.size());    		
    	}
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ContactItemViewHolder holder_contact = null;
        ContactGroupViewHolder holder_group = null;
        int type = getItemViewType(position);

        // The list only recycles views of the same type, so a reused view's tag holds the holder
        // class matching type.
        if (convertView == null)
        {
            switch (type)
            {
                case ITEM_TYPE_CONTACT:
                    convertView = mInflater.inflate(R.layout.item_contact_az_radio, null);
                    holder_contact = new ContactItemViewHolder();
                    holder_contact.contact_choice_container = (ContactChoiceAnimView) convertView.findViewById(R.id.contact_choice_container);
                    holder_contact.tvNick = (TextView) convertView.findViewById(R.id.contact_az_item_nick);
                    holder_contact.tvMobile = (TextView) convertView.findViewById(R.id.contact_az_item_phone);
                    holder_contact.tvCatalog = (TextView) convertView.findViewById(R.id.contact_az_item_catalog);
                    holder_contact.tvTitle = (TextView) convertView.findViewById(R.id.contact_az_item_title);
                    holder_contact.cb = (CheckBox) convertView.findViewById(R.id.contact_az_item_checkbox);
                    // Taps are handled by the click listener attached in getView.
                    holder_contact.cb.setClickable(true);
                    convertView.setTag(holder_contact);
                    break;
                case ITEM_TYPE_GROUP:
                    convertView = mInflater.inflate(R.layout.item_contact_group_parent, null);
                    holder_group = new ContactGroupViewHolder();
                    holder_group.tv = (TextView) convertView.findViewById(R.id.contact_group_parent_cata);
                    holder_group.iv = (ImageView) convertView.findViewById(R.id.contact_group_parent_icon);
                    holder_group.cb = (CheckBox) convertView.findViewById(R.id.contact_group_parent_checkbox);
                    convertView.setTag(holder_group);
                    break;
            }
        }
        else
        {
            switch (type)
            {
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
			{
				// The avatar URL is the company face-image base from Common followed by the
				// contact's icon value.
				loader.download(Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode())+al_contacts.get(position).getIcon(), holder_contact.contact_choice_container.getIconView(),
		                ImageDownloader.DefaultImageType.FACEICON);
		        holder_contact.tvNick.setText(al_contacts.get(position).getName());
				holder_contact.tvMobile.setText(al_contacts.get(position).getMobile());
		        holder_contact.tvTitle.setText(al_contacts.get(position).getTitle());
		        holder_contact.tvCatalog.setVisibility(View.GONE);
		        // Comparing uids rather than objects keeps the mark right when contacts are
		        // reloaded; with no selection every box is cleared so recycled rows lose old
		        // checks.
		        if (selectedContact != null) {
		        	holder_contact.cb.setChecked(al_contacts.get(position).getUid().equals(selectedContact.getUid()));
		        } else {
			        holder_contact.cb.setChecked(false);
		        }
		        holder_contact.cb.setVisibility(View.VISIBLE);
		        // Attached on each bind so the captured position matches the row after recycling.
		        holder_contact.cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Logger.v(TAG, "perform position=" + position);
						performCBClick((CompoundButton) v, position);
					}
				});
				break;
			}
			case ITEM_TYPE_GROUP:
			{
		        // The group index is the position minus the contact count, as in getItem.
		        holder_group.tv.setText(al_groups.get(position - al_contacts.size()).getName());
		        holder_group.iv.setImageResource(R.drawable.contact_group_icon);
		        // INVISIBLE rather than GONE keeps the checkbox's space in the group row layout.
		        holder_group.cb.setVisibility(View.INVISIBLE);
		        break;
			}
		}
                
        return convertView;
    }
    
    class ContactGroupViewHolder
    { //组别ViewHolder
        public TextView tv;//组别名称
        public ImageView iv;//组别图标
        public CheckBox cb;
    }
    
    /**
     * Dispatches by the same position split as getItemViewType and passes the full list position,
     * not the group index, to onGroupCBClick; returns true only when a listener is set.
     */
    public boolean performCBClick(CompoundButton view, int position) {
    	if (cblistener != null) {
    		if (position < al_contacts.size()) {
        		cblistener.onContactCBClick(view, position);
        	} else {
        		cblistener.onGroupCBClick(view, position);
        	}
    		
    		return true;
    	} else {
    		return false;
    	}
    }
	
	public interface ContactCBClickListener {
		public void onContactCBClick(CompoundButton view, int position);
		public void onGroupCBClick(CompoundButton view, int position);
	}
    public void setOnContactCBClickListener(ContactCBClickListener l) {
    	cblistener = l;
    }
    
    /**
     * Only stores the flag in showcb.
     */
    public void setCheckStatus(boolean visibility)
    {
    	showcb = visibility;
    }
    
    /**
     * Callbacks for per-contact actions, registered through setOnIconChoiceClickListener.
     */
    public static interface IconChoiceClickListener
    {
        void onIconDialClick(ContactBean contact);
        
        void onIconChatClick(ContactBean contact);
        
        void onIconInfoClick(ContactBean contact);
        
        void onIconSmsClick(ContactBean contact);
        
        void onIconWorkClick(ContactBean contact);
    }

}
