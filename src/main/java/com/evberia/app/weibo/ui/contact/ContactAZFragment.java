/*
 * Shows the phone contacts as a pinyin-sorted, checkable list with a side index bar, and reports
 * checks and unchecks to an onAzContactListener. initData reads contacts from ContactDBUtils on a
 * worker thread and posts the sorted array to the handler. handleMsg installs that array, rebuilds
 * check states from MainContactFragment.al_selected through getCbData and pushes both to
 * ContactAZAdapter. onResume repeats the check-state rebuild so selections made elsewhere show up.
 * Row icons open SMS, contact info, single chat or dialing; the side bar's letter popup is a
 * separate window added to WindowManager and removed in onDestroy.
 */
package com.evberia.app.weibo.ui.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseFragment;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.ContactAZAdapter;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.PinyinComparator;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.util.UriUtil;
import com.evberia.app.weibo.view.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 移动通讯录
 * 
 */
public class ContactAZFragment extends MyBaseFragment implements AdapterView.OnItemClickListener {
	private final String TAG = "ContactAZFragment";
	private ContactAZAdapter adapter;
	private ListView lv;
	private Context context;
	private TextView tv_tempView;
	/**
	 * Contacts sorted by PinyinComparator; list positions index into this array, and al_cb holds
	 * one check state per element in the same order.
	 */
	private ContactBean[] paixu_contact;
	private SideBar indexBar;
	private WindowManager mWindowManager;
	private ArrayList<Boolean> al_cb;
	private View rootView = null;
	/**
	 * While null, checks still update the adapter but no one is told about them.
	 */
	private onAzContactListener mOnAzContactListener = null;
	private AlertDialog ad_choosedial = null;

	interface onAzContactListener {
		void addContactClick(ContactBean tempContact);

		void deleteContactClick(ContactBean tempContact);
	}

	public void setOnAzContactListener(onAzContactListener tempListener) {
		// A null argument is ignored, so an earlier listener cannot be cleared this way.
		if (tempListener != null) {
			mOnAzContactListener = tempListener;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate ");
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView ");
		// The view tree is built once and reused; on later calls it is first detached from its
		// previous parent, because a view may have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_contact_az, null);
			al_cb = new ArrayList<Boolean>();
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			lv = (ListView) rootView.findViewById(R.id.lv);
			adapter = new ContactAZAdapter(context);
			adapter.setOnContactCBClickListener(new MyListener());
			adapter.setOnIconChoiceClickListener(new MyIconListener());
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
			indexBar = (SideBar) rootView.findViewById(R.id.sideBar);
			indexBar.setListView(lv);

			tv_tempView = ((TextView) inflater.inflate(R.layout.contact_sidebar_toast_position, null));
			tv_tempView.setVisibility(View.INVISIBLE);
			// The letter popup floats over the app as its own window that takes neither touches
			// nor focus, so the list beneath stays usable; it remains until onDestroy removes it.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			mWindowManager.addView(tv_tempView, lp);
			indexBar.setTextView(tv_tempView);
			initData();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshAllView();
	}

	public void refreshAllView() {
		// Until the first load reaches handleMsg, paixu_contact is null and nothing is refreshed;
		// after that the check states are rebuilt and an empty REFRESH re-binds the current array.
		if (paixu_contact == null || adapter == null) {
			Logger.i(TAG, "onResume ---az setcb 2222");
		} else {
			Logger.i(TAG, "onResume ---az setcb");
			getCbData(MainContactFragment.al_selected);
			handler.sendEmptyMessage(Common.REFRESH);
		}
	}

	@Override
	public void onDestroy() {
		if (tv_tempView != null) {
			mWindowManager.removeView(tv_tempView);
			tv_tempView = null;
		}
		if (ad_choosedial != null) {
			ad_choosedial.dismiss();
			ad_choosedial = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Contacts are read and sorted off the UI thread into a new array. The UI thread takes it
		// over, with its check states, only in handleMsg on the handler.
		new Thread() {
			@Override
			public void run() {
				Logger.i(TAG, "0000000000000000");
				ContactDBUtils dbutils = new ContactDBUtils(context);
				ArrayList<ContactBean> al_contacts = dbutils.getAllContacts();
				// Starts empty so that a null result from getAllContacts still posts an empty,
				// non-null array.
				ContactBean[] paixu_contact = new ContactBean[0];
				if (al_contacts != null) {
					Logger.i(TAG, "111111111111=" + al_contacts.size());
					paixu_contact = new ContactBean[al_contacts.size()];
					for (int i = 0; i < al_contacts.size(); i++) {
						paixu_contact[i] = al_contacts.get(i);
					}
					Arrays.sort(paixu_contact, new PinyinComparator());
				} else {
					Logger.e(TAG, "ArrayList<ContactBean> contacts = null");
				}
				if (al_contacts != null) {
					Logger.i(TAG, "2222222222222");
					// Clearing only empties the list; the array still holds the same bean
					// references.
					al_contacts.clear();
				}
				Logger.i(TAG, "3333333333333");
				handler.obtainMessage(Common.REFRESH, paixu_contact).sendToTarget();
			}
		}.start();
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
			case Common.REFRESH:
				// A load's array comes with the message and is swapped in here, on the UI thread.
				if (msg.obj != null) {
					paixu_contact = (ContactBean[]) msg.obj;
					getCbData(MainContactFragment.al_selected);
				}
				// An empty REFRESH from refreshAllView keeps the current array and the al_cb just
				// rebuilt there.
				adapter.setData(paixu_contact);
				adapter.setCBData(al_cb);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
		}
	}

	/**
	 * 获取复选框显示数据
	 */
	public void getCbData(HashMap<String, ContactBean> selected) {
		// Rebuilds al_cb to match paixu_contact, which must be non-null. Example: uids A, B, C in
		// sorted order with selected holding only B gives [false, true, false]; a null or empty
		// map gives all false.
		if (selected == null || selected.size() == 0) {
			al_cb.clear();
			Logger.v(TAG, "00000000000=" + paixu_contact.length);
			for (int i = 0; i < paixu_contact.length; i++) {
				al_cb.add(false);
			}
			return;
		}
		al_cb.clear();
		Logger.v(TAG, "11111111111=" + paixu_contact.length);
		for (int i = 0; i < paixu_contact.length; i++) {
			if (selected.containsKey(paixu_contact[i].getUid())) {
				al_cb.add(true);
			} else {
				al_cb.add(false);
			}
		}
	}

	/**
	 * 移动通讯录条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the row flips the checkbox held in its view holder, then hands the box and
		// position to adapter.performCBClick.
		ContactItemViewHolder viewHolder = (ContactItemViewHolder) view.getTag();
		viewHolder.cb.toggle();
		adapter.performCBClick(viewHolder.cb, position);
	}

	class MyListener implements ContactAZAdapter.CBClickListener {

		@Override
		public void onCBClick(CompoundButton view, int position) {
			if (view.isChecked()) {
				adapter.setCheckStateAtPosition(position, true);
				ContactBean bean = paixu_contact[position];
				if (mOnAzContactListener != null) {
					mOnAzContactListener.addContactClick(bean);
				}

			} else {
				adapter.setCheckStateAtPosition(position, false);
				ContactBean bean = paixu_contact[position];
				if (mOnAzContactListener != null) {
					mOnAzContactListener.deleteContactClick(bean);
				}

			}

		}
	}

	class MyIconListener implements ContactAZAdapter.IconChoiceClickListener {
		@Override
		public void onIconSmsClick(ContactBean bean) {
			if (bean != null && !StringUtil.isNullOrEmpty(bean.getMobile())) {
				MobclickAgent.onEvent(context, "onIconSmsClick");
				// Opens an SMS composer addressed to the contact's mobile number with an empty
				// body.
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
			if (bean != null) {
				Intent intent = new Intent(context, ContactInfoActivity.class);
				intent.putExtra("uid", bean == null ? "" : bean.getUid());
				startActivity(intent);
			} else {
				showCustomToast("此人信息未知");
			}

		}

		@Override
		public void onIconChatClick(ContactBean bean) {
			if (bean != null && !StringUtil.isNullOrEmpty(bean.getXmppid())) {
				Intent intent = new Intent(context, ContactSingleChatActivity.class);
				intent.putExtra("xmppid", bean.getXmppid());
				intent.putExtra("mobile", bean.getMobile());
				intent.putExtra("nickname", bean.getName());
				// The face URL is the company-specific image base from Common.getFACE_IMG_URL
				// followed by the contact's icon name.
				intent.putExtra("faceurl", Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode())
						+ bean.getIcon());
				intent.putExtra("facelocalpath", UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.IMAGE));
				startActivity(intent);
			} else {
				showCustomToast(bean.getName() + "没有分配即时聊天的账号");
			}

		}

		@Override
		public void onIconWorkClick(ContactBean bean) {
			showCustomToast("正在开发，稍等");
		}

		@Override
		public void onIconDialClick(ContactBean bean) {
			if (bean != null && !StringUtil.isNullOrEmpty(bean.getMobile())) {
				Uri uri;
				Intent itent;
				// With a second number in gjdh, the user picks one of the two from a dialog, where
				// which is 0 for the mobile and 1 for gjdh; otherwise the mobile is called
				// directly.
				if (!StringUtil.isNullOrEmpty(bean.getGjdh())) {
					final String[] strs = new String[] { bean.getMobile(), bean.getGjdh() };
					android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
					// The dialog is kept in ad_choosedial so onDestroy can dismiss it if it is
					// still showing.
					ad_choosedial = builder.setItems(strs, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("tel:" + strs[which]);
							// ACTION_CALL places the call at once, without the dialer asking for
							// confirmation.
							Intent itent = new Intent(Intent.ACTION_CALL);
							itent.setData(uri);
							startActivity(itent);
							ad_choosedial.dismiss();
						}
					}).setTitle("选择拨号").create();
					ad_choosedial.show();
				} else {
					uri = Uri.parse("tel:" + bean.getMobile());
					itent = new Intent(Intent.ACTION_CALL);
					itent.setData(uri);
					startActivity(itent);
				}
			} else {
				showCustomToast("手机号为空");
			}

		}

	}
}
