/*
 * Shows one department of the organisation as a list of its contacts followed by its
 * sub-departments, with check boxes that mirror the shared selection map
 * MainContactFragment.al_selected. A background thread loads a department's lists through getData,
 * and a REFRESH message carries them to handleMsg on the UI thread, which swaps them in, rebuilds
 * the check states with getCbData and rebinds the adapter. Tapping a department row or the back
 * header reloads through refreshData; tapping a contact row toggles its box, and box changes are
 * reported to the registered onGroupContactListener. Icon taps on a contact open SMS, detail, chat
 * or call screens.
 */
package com.evberia.app.weibo.ui.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseFragment;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.ContactGroupAdapter;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.GroupBean;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.db.GroupDBUtils;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.util.UriUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 组织结构fragment
 */

public class ContactGroupFragment extends MyBaseFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * The ArrayLists below are replaced by handleMsg with the lists getData loads, not changed in
	 * place, and handleMsg passes them to the adapter with setData.
	 */
	private final String TAG = "ContactGroupFragment";
	private Context context;
	private View rootView = null;
	private ListView lv;
	private LinearLayout ll_header_backup;
	private TextView tv_backup;
	/**
	 * Also set by getData on each load, so the back header always climbs from the department
	 * loaded last.
	 */
	public String currentBmId = ""; // 当前部门id
	private ContactGroupAdapter adapter = null;
	private ArrayList<GroupBean> al_groups = null;
	private ArrayList<ContactBean> al_contacts = null;
	/**
	 * Parallel to the adapter rows: contacts first, then groups, so with 2 contacts and 1 group
	 * index 2 holds the state of group 0.
	 */
	private ArrayList<Boolean> al_cb = null; // 所有部门和人员的选中状态

	private String currentBMName = ""; // 当前部门名称
	private ContactDBUtils contactutil = null;
	private GroupDBUtils grouputil = null;

	private MyListener mlistener;

	// 选择拨打的电话
	private AlertDialog ad_choosedial = null;

	// 外部监听接口
	interface onGroupContactListener {
		/**
		 * Called with the contact whose box was just checked; the remove and group variants mirror
		 * this for unchecking and for department boxes.
		 */
		public void addGroupContactClick(ContactBean bean);

		public void deleteGroupContactClick(ContactBean bean);

		public void addGroupClick(GroupBean bean);

		public void deleteGroupClick(GroupBean bean);
	}

	/**
	 * Stays null until a listener is set; every callback site checks for null before calling it.
	 */
	private onGroupContactListener mOnGroupContactListener = null;

	// contact db utils
	protected ContactDBUtils getContactDButils() {
		// Created lazily so the helpers can be rebuilt on demand after onDestroy releases them and
		// sets them to null.
		if (contactutil == null) {
			contactutil = new ContactDBUtils(context);
		}
		return contactutil;
	}

	// group db utils
	protected GroupDBUtils getGroupDBUtils() {
		if (grouputil == null) {
			grouputil = new GroupDBUtils(context);
		}
		return grouputil;
	}

	public void setOnGroupContactListener(onGroupContactListener tempListener) {
		// A null argument is ignored, so a listener once set cannot be cleared through this
		// method.
		if (tempListener != null) {
			mOnGroupContactListener = tempListener;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.v(TAG, "onCreate ");
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		// The starting department is the signed-in user's own department when their contact record
		// exists, otherwise the company's top-level department id.
		ContactBean me = getContactDButils().getContactByUid(
				AppApplication.preferenceProvider.getUid());
		currentBmId = me == null ? AppApplication.preferenceProvider
				.getCompanyBmid() : me.getDept();
		Logger.i(TAG, "me==null?" + (me == null) + "   currentBmId="
				+ currentBmId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.v(TAG, "onCreateView ");
		// The view is built and the first load started only once; later calls reuse the cached
		// view and its current lists.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_contact_group, null);
			lv = (ListView) rootView.findViewById(R.id.lv);
			ll_header_backup = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.item_contact_backup_header, null);
			tv_backup = (TextView) ll_header_backup
					.findViewById(R.id.tv_backup);
			// The header takes list position 0, so item positions must subtract
			// getHeaderViewsCount to index the data lists.
			lv.addHeaderView(ll_header_backup);
			al_groups = new ArrayList<GroupBean>();
			al_contacts = new ArrayList<ContactBean>();
			al_cb = new ArrayList<Boolean>();
			mlistener = new MyListener();
			adapter = new ContactGroupAdapter(context, al_groups, al_contacts,
					al_cb);
			adapter.setOnContactCBClickListener(mlistener);
			adapter.setOnIconChoiceClickListener(new MyIconListener());
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);

			tv_backup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 获取该部门的上级部门
					String temp = getGroupDBUtils().getShangjiBMID(
							currentBmId);
					// An empty or null parent id means the current department is the top level, so
					// no reload happens.
					if (temp != null && !temp.equals("")) {
						refreshData(temp, MainContactFragment.al_selected);
					} else {
						showCustomToast("已经是顶级目录");
					}
				}
			});
			// With no department id there is nothing to load and the list stays empty.
			if (currentBmId != null && !currentBmId.equals("")) {
				new Thread() {

					@Override
					public void run() {

						handler.sendEmptyMessage(Common.SHOWPROGRESS);
						Object[] lists = getData(currentBmId);
						// The selection map travels with the lists so handleMsg builds the check
						// states against the same lists it installs.
						handler.obtainMessage(Common.REFRESH, new Object[] { lists[0], lists[1], MainContactFragment.al_selected }).sendToTarget();
						handler.sendEmptyMessage(Common.HIDEPROGRESS);
					};
				}.start();
			} else {
				Logger.e(TAG, "currentBmId == null || currentBmId.equals");
			}

		}
		// 缓存的rootView需要判断是否已经被加过parent,
		// 如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		Logger.v(TAG, "onResume");
		// Re-syncs the check boxes with the shared selection, which may have changed while this
		// fragment was hidden.
		refreshAllView();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Each helper is released and nulled so a later getter call creates a fresh one instead of
		// reusing a released one.
		if (contactutil != null) {
			contactutil.release();
			contactutil = null;
		}
		if (grouputil != null) {
			grouputil.release();
			grouputil = null;
		}
		// Dismissed here so the dial chooser does not outlive the fragment.
		if (ad_choosedial != null) {
			ad_choosedial.dismiss();
			ad_choosedial = null;
		}
		super.onDestroy();
	}

	/**
	 * 根据部门id，加载本部门的下级部门和人员
	 * 
	 * @param currentBM
	 * @return the new lists { groups, contacts }, for the UI thread to take over in handleMsg
	 */
	public Object[] getData(String currentBM) {
		// Runs on a worker thread; it only reads the database and returns new lists, leaving the
		// lists shown in the adapter untouched.
		currentBmId = currentBM;
		ArrayList<GroupBean> groups = getGroupDBUtils().getGroupsBySuoshuBM(currentBM);
		ArrayList<ContactBean> contacts = getContactDButils().getContactsBySuoshuBM(currentBM);
		GroupBean organ = getGroupDBUtils().getGroupBySelfBM(currentBM);
		// No group row for the id itself happens at the company root; the name then falls back to
		// the company name or to "未知" when that is empty.
		if (organ == null) {
			Logger.v(TAG, currentBM);
			currentBMName = StringUtil.isNullOrEmpty(AppApplication.preferenceProvider.getCompanyName()) ?
					"未知" :	AppApplication.preferenceProvider.getCompanyName(); 
			Logger.v(TAG, currentBMName);
		} else {
			currentBMName = organ.getName();
		}
		return new Object[] { groups, contacts };
	}

	/**
	 * 建立对应的cb状态
	 * 
	 * @param selected
	 */
	public void getCbData(HashMap<String, ContactBean> selected) {
		if (selected == null) {
			// With no selection map every row is unchecked, one false per contact and group.
			for (int i = 0; i < al_groups.size() + al_contacts.size(); i++) {
				al_cb.add(false);
			}
			return;
		}
		al_cb.clear();
		for (int i = 0; i < al_groups.size() + al_contacts.size(); i++) {
			// Indexes below the contact count are contacts; the rest map to groups at i minus that
			// count, matching the adapter order.
			if (i < al_contacts.size()) { // 人员
				if (selected.containsKey(al_contacts.get(i).getUid())) {
					al_cb.add(true);
				} else {
					al_cb.add(false);
				}
			} else { // 部门
				ArrayList<ContactBean> members = getContactDButils()
						.getContactsBySuoshuBM(
								al_groups.get(i - al_contacts.size()).getLxid());
				// A department with more members than selected entries cannot be fully selected,
				// so the per-member lookups are skipped; for example, 3 members against 2
				// selections is false at once.
				if (members.size() <= selected.size()) {// 选中集合大于或等于部门人数时再去一一比对
					boolean allin = true;
					for (int j = 0; j < members.size(); j++) {
						if (!selected.containsKey(members.get(j).getUid())) {
							allin = false;
							break;
						}
					}
					// An empty department is never shown as checked, even though the loop above
					// would leave allin true.
					if (members.size() == 0) {
						allin = false;
					}
					al_cb.add(allin);
				} else {
					al_cb.add(false);
				}
			}
		}
		// 遍历结束
	}

	/**
	 * 刷新所有ui控件状态
	 */
	public void refreshAllView() {
		// The lists and adapter exist only after onCreateView, so an earlier call just skips the
		// rebuild.
		if (al_contacts != null && al_groups != null && adapter != null) {
			Logger.i(TAG, "onResume ---group setcb");
			getCbData(MainContactFragment.al_selected);
			// Sent without an object, so handleMsg only rebinds the adapter with the current lists
			// and the states rebuilt here.
			handler.sendEmptyMessage(Common.REFRESH);
		} else {
			Logger.i(TAG, "onResume ---group setcb 2222");
		}
		checkHeader();

	}

	@Override
	@SuppressWarnings("unchecked")
	protected void handleMsg(Message msg) {

		switch (msg.what) {
		case Common.REFRESH:

			// A load's lists and selection come with the message: they replace the lists here, on
			// the UI thread, and the check states are built from them.
			if (msg.obj != null) {
				Object[] load = (Object[]) msg.obj;
				al_groups = (ArrayList<GroupBean>) load[0];
				al_contacts = (ArrayList<ContactBean>) load[1];
				getCbData((HashMap<String, ContactBean>) load[2]);
			}
			// This rebinds the adapter to the lists that were just replaced. Without it, the
			// adapter keeps showing the previous department.
			adapter.setData(al_contacts, al_groups, al_cb);
			adapter.setCheckStatus(true);
			adapter.notifyDataSetChanged();
			checkHeader();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查返回头部的状态，目前为空实现
	 */
	public void checkHeader() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position 0 is the back header, which handles its own click through tv_backup.
		if (position != 0) {
			// With one header and 2 contacts, position 3 gives index 2, which is at least the
			// contact count, so group 0 is opened.
			if (position - lv.getHeaderViewsCount() >= al_contacts.size()) {
				refreshData(
						al_groups.get(
								position - lv.getHeaderViewsCount()
										- al_contacts.size()).getLxid(),
						MainContactFragment.al_selected);
			} else {
				// Toggling the box by hand and forwarding the click keeps a row tap equal to a tap
				// on the box itself.
				ContactItemViewHolder viewHolder = (ContactItemViewHolder) view
						.getTag();
				viewHolder.cb.toggle();
				adapter.performCBClick(viewHolder.cb, position
						- lv.getHeaderViewsCount());
			}
		}

	}

	/**
	 * 更新view
	 */
	public void refreshData(final String bmid,
			final HashMap<String, ContactBean> selected) {
		new Thread() {

			@Override
			public void run() {

				// Loading runs off the main thread. handleMsg builds the checkbox states from the
				// lists getData loads once it has taken them over.
				handler.sendEmptyMessage(Common.SHOWPROGRESS);
				Object[] lists = getData(bmid);
				handler.obtainMessage(Common.REFRESH, new Object[] { lists[0], lists[1], selected }).sendToTarget();
				handler.sendEmptyMessage(Common.HIDEPROGRESS);
			};
		}.start();

	}

	/**
	 * 处理对联系人选中，同时做对应的更改
	 */

	class MyListener implements ContactGroupAdapter.ContactCBClickListener {

		/**
		 * Here position indexes al_contacts directly, since contacts come first in the rows.
		 */
		@Override
		public void onContactCBClick(CompoundButton view, int position) {
			Logger.v(TAG, "contact cb is click");
			// The adapter's state is updated before the outer listener is told, so the row shows
			// the new state whatever the listener does.
			if (view.isChecked()) {
				adapter.setCheckStateAtPosition(position, true);
				ContactBean bean = al_contacts.get(position);
				if (mOnGroupContactListener != null) {
					mOnGroupContactListener.addGroupContactClick(bean);
				}
			} else {
				adapter.setCheckStateAtPosition(position, false);
				ContactBean bean = al_contacts.get(position);
				if (mOnGroupContactListener != null) {
					mOnGroupContactListener.deleteGroupContactClick(bean);
				}
			}
		}

		@Override
		public void onGroupCBClick(CompoundButton view, int position) {
			Logger.v(TAG, "group cb is click");
			if (view.isChecked()) {
				adapter.setCheckStateAtPosition(position, true);
				GroupBean bean = al_groups.get(position - al_contacts.size());
				if (mOnGroupContactListener != null) {
					mOnGroupContactListener.addGroupClick(bean);
				}
			} else {
				adapter.setCheckStateAtPosition(position, false);
				GroupBean bean = al_groups.get(position - al_contacts.size());
				if (mOnGroupContactListener != null) {
					mOnGroupContactListener.deleteGroupClick(bean);
				}
				// 遍历已选人员，直到遇到不属于此部门的人员为止
				Iterator<String> it = MainContactFragment.al_selected.keySet()
						.iterator();
				while (it.hasNext() && bean.getSubuserids().contains(it.next())) {
				}
			}
		}

	}

	/**
	 * 处理对联系人点击图标之后的action
	 */
	class MyIconListener implements ContactGroupAdapter.IconChoiceClickListener {
		@Override
		public void onIconSmsClick(ContactBean bean) {
			// A contact without a mobile number gets a toast instead of an SMS screen.
			if (bean != null && !StringUtil.isNullOrEmpty(bean.getMobile())) {
				MobclickAgent.onEvent(context, "onIconSmsClick");
				Uri uri = Uri.parse("smsto://" + bean.getMobile());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.putExtra("address", bean.getMobile());
				it.putExtra("sms_body", "");
				it.setType("vnd.android-dir/mms-sms");
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			} else {
				showCustomToast("手机号为空");
			}
		}

		@Override
		public void onIconInfoClick(ContactBean bean) {
			MobclickAgent.onEvent(context, "onIconInfoClick");
			if (bean != null) {
				Intent intent = new Intent(context, ContactInfoActivity.class);
				// ContactInfoActivity receives only the uid and looks up the rest itself.
				intent.putExtra("uid",
						bean == null ? "" : bean.getUid());
				startActivity(intent);
			} else {
				showCustomToast("此人信息未知");
			}
		}

		@Override
		public void onIconChatClick(ContactBean bean) {
			MobclickAgent.onEvent(context, "onIconChatClick");
			// Chat needs an xmpp id; without one the toast names the contact, or shows just the
			// message when the bean is null.
			if (bean != null
					&& !StringUtil.isNullOrEmpty(bean.getXmppid())) {
				Intent intent = new Intent(context,
						ContactSingleChatActivity.class);
				intent.putExtra("xmppid",
						bean.getXmppid());
				intent.putExtra("mobile",
						bean.getMobile());
				intent.putExtra("nickname",
						bean.getName());
				// The face URL is the company's image base address from Common followed by the
				// contact's icon name.
				intent.putExtra(
						"faceurl",
						Common.getFACE_IMG_URL(AppApplication.preferenceProvider
								.getCompanyCode())
								+ bean.getIcon());
				intent.putExtra("facelocalpath", UriUtil
						.getLocalStorageDir(null, UriUtil.LocalDirType.IMAGE));
				startActivity(intent);
			} else {
				showCustomToast((bean == null ? "" : bean.getName())
						+ "没有分配即时聊天的账号");
			}
		}

		@Override
		public void onIconDialClick(ContactBean bean) {
			MobclickAgent.onEvent(context, "onIconDialClick");
			if (bean != null && !StringUtil.isNullOrEmpty(bean.getMobile())) {
				// With a second number in gjdh the user picks between the mobile and that number;
				// otherwise the mobile is dialled at once.
				if (!StringUtil.isNullOrEmpty(bean.getGjdh())) {
					final String[] strs = new String[] { bean.getMobile(),
							bean.getGjdh() };
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					// The dialog is kept in a field so onDestroy can dismiss it; which indexes
					// strs, so 0 dials the mobile and 1 dials gjdh.
					ad_choosedial = builder.setItems(strs,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									Uri uri = Uri.parse("tel:"
											+ strs[which]);
									Intent itent = new Intent(
											Intent.ACTION_CALL);
									itent.setData(uri);
									startActivity(itent);
									ad_choosedial.dismiss();
								}
							}).setTitle("选择拨号").create();
					ad_choosedial.show();
				} else {
					Intent it = new Intent();
					Uri uri = Uri.parse("tel:" + bean.getMobile());
					it = new Intent(Intent.ACTION_CALL);
					it.setData(uri);
					startActivity(it);
				}
			} else {
				showCustomToast("手机号为空");
			}
		}

		@Override
		public void onIconWorkClick(ContactBean bean) {
			// Only a toast is shown; no work screen is opened.
			showCustomToast("正在开发，稍等");
		}
	}
}
