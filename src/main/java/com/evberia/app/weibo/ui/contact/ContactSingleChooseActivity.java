/*
 * Lets the user pick one contact as a superior while browsing an organization tree kept in the
 * local database. Each load runs getData on a worker thread, which reads the subgroups and
 * contacts under a department id and records a display name for it. The lists reach the activity
 * and adapter only through handleMsg. Row taps move up through the header, descend into a group,
 * or toggle a contact's checkbox, which routes through MyListener to set selectPerson. The right
 * title button returns selectPerson with RESULT_OK, and the left one cancels.
 */
package com.evberia.app.weibo.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.SingleContactGroupAdapter;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.GroupBean;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.db.GroupDBUtils;
import com.evberia.app.weibo.util.Common;

import java.util.ArrayList;

/**
 * 单选上级联系人界面
 */
public class ContactSingleChooseActivity extends MyBaseActivity implements
		OnItemClickListener {

	public String TAG = "ContactSingleChooseActivity";

	private ListView lv = null;
	private SingleContactGroupAdapter adapter = null;

	private ArrayList<GroupBean> al_groups = null;
	private ArrayList<ContactBean> al_contacts = null;
	private ContactBean selectPerson = null;

	/**
	 * Department currently browsed; getData overwrites it on the worker thread, so the header's
	 * move-up step reads the last requested id.
	 */
	private String currentBmId = "";
	private LinearLayout ll_header_backup;
	private ContactDBUtils contactutil;
	private GroupDBUtils grouputil;
	private String currentBMName = "";
	private TextView tv_groupname;

	/**
	 * Created on first use and released in onDestroy; the group getter below follows the same
	 * pattern.
	 */
	protected ContactDBUtils getContactDButils() {
		if (contactutil == null) {
			contactutil = new ContactDBUtils(context);
		}
		return contactutil;
	}

	protected GroupDBUtils getGroupDBUtils() {
		if (grouputil == null) {
			grouputil = new GroupDBUtils(context);
		}
		return grouputil;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_singlechoose);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Missing extras give null here; the incoming selectedPerson is kept so confirming without
		// changes returns the earlier choice.
		currentBmId = getIntent().getStringExtra("bmid");
		selectPerson = (ContactBean) getIntent().getSerializableExtra("selectedPerson");
		Log.v(TAG, "currentBMID = " + currentBmId);
		
		initTitle();
		showTitleRight();
		
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the lists and releases both database helpers; the getters would create new
		// helpers if called afterwards.
		if (al_groups != null) {
			al_groups.clear();
			al_groups = null;
		}
		if (al_contacts != null) {
			al_contacts.clear();
			al_contacts = null;
		}
		if (contactutil != null) {
			contactutil.release();
			contactutil = null;
		}
		if (grouputil != null) {
			grouputil.release();
			grouputil = null;
		}
	}

	@Override
	protected void initViews() {
		lv = (ListView) findViewById(R.id.contact_group_lv2);
		adapter = new SingleContactGroupAdapter(context);
		adapter.setOnContactCBClickListener(new MyListener());

		ll_header_backup = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.item_contact_backup_header, null);

		// Header is added before setAdapter, so adapter rows start at list position 1 and
		// onItemClick subtracts getHeaderViewsCount.
		lv.addHeaderView(ll_header_backup);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		refreshData(currentBmId);
	}

	/**
	 * Returns the new lists { groups, contacts }, for the UI thread to take over in handleMsg.
	 */
	public Object[] getData(String currentBM) {
		// Assigned on the worker thread that refreshData starts, not on the UI thread.
		currentBmId = currentBM;

		ArrayList<GroupBean> groups = getGroupDBUtils().getGroupsBySuoshuBM(currentBM);
		ArrayList<ContactBean> contacts = getContactDButils().getContactsBySuoshuBM(currentBM);

		GroupBean organ = getGroupDBUtils().getGroupBySelfBM(currentBM);

		// No group has this id as its own department, so the company name from preferences is used
		// instead.
		if (organ == null) {
			Log.v("--------", currentBM);
			currentBMName = AppApplication.preferenceProvider.getCompanyName();
		} else {
			currentBMName = organ.getName();
		}
		return new Object[] { groups, contacts };
	}

	@Override
	protected void onLeftClick(View v) {
		// Leaves without result data; the caller keeps whatever selection it had.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	@Override
	protected void onRightClick(View v) {
		Intent intent = new Intent();
		// selectPerson can be null here when the user cleared the checkbox, which returns an empty
		// choice.
		intent.putExtra("selectedPerson", selectPerson);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case Common.REFRESH:
			// Runs on the handler: the lists a load brings with the message replace the shown ones
			// here, so the UI thread never reads lists a load is still replacing.
			al_groups = (ArrayList<GroupBean>) ((Object[]) msg.obj)[0];
			al_contacts = (ArrayList<ContactBean>) ((Object[]) msg.obj)[1];
			adapter.setContactsData(al_contacts);
			adapter.setGroupsData(al_groups);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	@Override
	protected void registObserver() {
	}

	@Override
	protected void unRegistObserver() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 第一项为返回上级的表头
		if (position == 0) {
			// Parent department id; null or empty marks the top of the tree, and the list stays as
			// it is.
			String temp = getGroupDBUtils().getShangjiBMID(currentBmId);
			if (temp == null || temp.equals("")) {
				showCustomToast("已经是顶级目录");
				return;
			} else {
				refreshData(temp);
			}
		} else if ((position - lv.getHeaderViewsCount()) >= al_contacts.size()) {
			refreshData(al_groups.get(
					position - lv.getHeaderViewsCount() - al_contacts.size())
					.getLxid());
		} else {

			 // A row tap toggles the checkbox itself and then takes the same adapter path as a
			 // direct checkbox tap.
			 ContactItemViewHolder viewHolder = (ContactItemViewHolder)
			 view.getTag();
			 viewHolder.cb.toggle();
			 adapter.performCBClick(viewHolder.cb, position -
			 lv.getHeaderViewsCount());
		}
	}

	class MyListener implements SingleContactGroupAdapter.ContactCBClickListener {

		@Override
		public void onContactCBClick(CompoundButton view, int position) {
			// position is an index into al_contacts without the header; checking picks that
			// contact, unchecking clears the choice.
			if (view.isChecked()) {
				selectPerson = al_contacts.get(position);
				setTitleMid("上级为 "+selectPerson.getName());
			} else {
				selectPerson = null;
				setTitleMid("上级为空");
			}
			// Hands the new selection to the adapter and redraws the list.
			adapter.setSelected(selectPerson);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onGroupCBClick(CompoundButton view, int position) {
		}

	}

	/**
	 * Loads on a worker thread; the lists reach the activity and the adapter only in handleMsg,
	 * with REFRESH, which is sent once getData has returned.
	 */
	public void refreshData(final String bmid) {
		new Thread() {
			public void run() {

				// The handler processes these messages in order, so the progress indicator is
				// hidden before REFRESH swaps the lists.
				handler.sendEmptyMessage(Common.SHOWPROGRESS);
				Object[] lists = getData(bmid);
				handler.sendEmptyMessage(Common.HIDEPROGRESS);
				handler.obtainMessage(Common.REFRESH, lists).sendToTarget();

			};
		}.start();
	}
}
