/*
 * Lets the user pick contacts, singly or a whole group at a time, and returns them to the caller
 * as an ArrayList under "contacts". ContactGroupChoiceFragment reports clicks through four
 * listener callbacks, which route to addContact, deleteContact, addGroup and deleteGroup. These
 * methods keep al_selected, keyed by uid, in step with a strip of icons in ll. Icon tags encode
 * what each icon stands for: a group icon holds the group's Lxid and a contact icon holds dept +
 * "_" + yhid + "-". Prefix checks between tags and depts decide which icons cover which contacts,
 * and tapping an icon removes its contact or group and refreshes the fragment.
 */
package com.evberia.app.weibo.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.GroupBean;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.db.GroupDBUtils;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.view.ImageTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ContactMultiChooseActivity extends MyBaseActivity implements
		ContactGroupChoiceFragment.onGroupContactListener, View.OnClickListener {
	private final String TAG = "ContactMultiChooseActivity";

	public HorizontalScrollView sv = null;
	public LinearLayout svcontainer = null;

	public LinearLayout ll = null;
	private TextView btn_post;

	public ArrayList<String> exist = null;
	/**
	 * Selected contacts keyed by uid, so choosing the same contact twice keeps one entry. It is
	 * public and static, and initViews replaces it with an empty map each time the activity is
	 * created.
	 */
	public static HashMap<String, ContactBean> al_selected = null;

	private ContactGroupChoiceFragment frag;

	/******************* 联系人数据的数据库工具 *************/
	private ContactDBUtils contactutil;

	/**
	 * Created on first use and released in onDestroy; initViews reaches it through here when
	 * preloading the "exist" uids.
	 */
	protected ContactDBUtils getContactDButils() {
		if (contactutil == null) {
			contactutil = new ContactDBUtils(context);
		}
		return contactutil;
	}

	/******************* 组织架构数据的数据库工具 ***********/
	private GroupDBUtils grouputil;

	/**
	 * Used only by the icon click listener, to look up a group from its tag.
	 */
	protected GroupDBUtils getGroupDBUtils() {
		if (grouputil == null) {
			grouputil = new GroupDBUtils(context);
		}
		return grouputil;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_multichoice);

		// Uids the caller already has selected; when this is null, nothing is preselected.
		exist = getIntent().getStringArrayListExtra(
				"exist");
		initTitle();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contactutil != null) {
			contactutil.release();
		}
		if (grouputil != null) {
			grouputil.release();
		}

	}

	@Override
	protected void initData() {

	}

	private MyIconListener myiconlistener;

	@Override
	protected void initViews() {

		myiconlistener = new MyIconListener();

		al_selected = new HashMap<String, ContactBean>();

		svcontainer = (LinearLayout) this
				.findViewById(R.id.contact_base_selected_ll);
		ll = (LinearLayout) this.findViewById(R.id.contact_group_ll_icons);
		sv = (HorizontalScrollView) this
				.findViewById(R.id.contact_group_scrollview);
		btn_post = (TextView) this.findViewById(R.id.btn_post);

		// Preselects each uid in exist that the database knows, and silently skips unknown uids.
		// addContact then puts the bean again under the same key and draws its icon unless an
		// existing icon already covers it.
		if (exist != null) {
			for (int i = 0; i < exist.size(); i++) {
				ContactBean bean = getContactDButils().getContactByUid(
						exist.get(i));
				if (bean != null) {
					al_selected.put(exist.get(i), bean);
					addContact(bean);
				}
			}
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		frag = new ContactGroupChoiceFragment();
		frag.setOnGroupContactListener(this);

		fragmentTransaction.add(R.id.frag, frag);
		fragmentTransaction.commit();

		btn_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent data = new Intent();
				ArrayList<ContactBean> result = null;
				// With nothing selected, result stays null, so the caller receives a null
				// "contacts" extra. Otherwise the list follows HashMap iteration order, not the
				// order of selection.
				if (al_selected != null && al_selected.size() > 0) {
					result = new ArrayList<ContactBean>();
					Iterator<ContactBean> it = al_selected.values().iterator();
					while (it != null && it.hasNext()) {
						result.add(it.next());
					}
				}

				data.putExtra("contacts", result);
				setResult(RESULT_OK, data);
				finish();

			}
		});

	}

	@Override
	protected void onLeftClick(View view) {
		setResult(RESULT_CANCELED);
		finish();

	}

	@Override
	protected void onRightClick(View view) {

	}

	@Override
	protected void handleMsg(Message msg) {

	}

	@Override
	protected void registObserver() {

	}

	@Override
	protected void unRegistObserver() {

	}

	/**
	 * Shows or hides the selection strip and the confirm button from the selected count. At zero
	 * they are hidden only when sv and svcontainer are both currently shown. Any other count shows
	 * them and relabels the button, so 3 selected gives "确定(3)".
	 */
	public void checkView(int num) {
		if (num == 0) {
			if (sv != null && sv.isShown() && svcontainer.isShown()) {
				svcontainer.setVisibility(View.GONE);
				sv.setVisibility(View.GONE);
				btn_post.setVisibility(View.GONE);
			}
		} else {
			if (sv != null) {
				svcontainer.setVisibility(View.VISIBLE);
				sv.setVisibility(View.VISIBLE);
				btn_post.setVisibility(View.VISIBLE);
			}
			btn_post.setText("确定" + "(" + num + ")");
		}
	}

	/**
	 * 将一个组里的所有联系人加入到已选列表中
	 * 
	 * @param bean
	 */
	public void addGroup(GroupBean bean) {

		// Reveals the strip before a group is added; checkView at the end then sets the label.
		if (sv != null && !sv.isShown()) {
			svcontainer.setVisibility(View.VISIBLE);
			sv.setVisibility(View.VISIBLE);
			btn_post.setVisibility(View.VISIBLE);
		}

		// Every contact returned for the group's Lxid goes into al_selected. put returns the bean
		// it replaced, so contacts that were already selected are logged, not duplicated.
		ArrayList<ContactBean> childbeans = getContactDButils()
				.getContactsBySuoshuBM(bean.getLxid());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < childbeans.size(); i++) {
			ContactBean temp = al_selected.put(childbeans.get(i).getUid(),
					childbeans.get(i));
			if (temp != null) {// 被替换的数据
				sb.append(temp.getUid()).append("-");
				Logger.v(TAG, temp.getUid());
			}
		}
		sb.toString();

		// When icons already exist, the group icon is added only if no icon carries the same Lxid.
		// Icons whose tag starts with that Lxid but differs from it, such as contact icons under
		// the group, are then dropped because the group icon covers them.
		if (ll.getChildCount() != 0) {

			boolean isExists = false;
			// 1、看看父部门是否已经存在，如果存在就不在添加即可
			for (int i = 0; i < ll.getChildCount(); i++) {
				if (((String) ll.getChildAt(i).getTag()).equals(bean.getLxid())) {
					isExists = true;
				}
			}
			if (isExists == false) {
				ImageTextView tempview = new ImageTextView(context,
						R.drawable.contact_group_icon, bean.getName());
				tempview.setTag(bean.getLxid());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tempview.setOnClickListener(myiconlistener);
				ll.addView(tempview, params);
			}

			// 2、删除子部门
			String[] tempal = bean.getSubuserids().split("-");
			// Each pass over tempal removes at most one such icon and restarts the scan, so no
			// more icons go than subuserids has "-"-separated pieces.
			for (int i = 0; i < tempal.length; i++) {
				for (int j = 0; j < ll.getChildCount(); j++) {
					String tag = (String) ll.getChildAt(j).getTag();

					if (tag.startsWith(bean.getLxid())
							&& (!tag.equals(bean.getLxid()))) {// 表示子部门
						ll.removeViewAt(j);
						break;
					}
				}
			}

		} else {
			ImageTextView tempview = new ImageTextView(context,
					R.drawable.contact_group_icon, bean.getName());
			tempview.setTag(bean.getLxid());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tempview.setOnClickListener(myiconlistener);
			ll.addView(tempview, params);
		}

		checkView(al_selected.size());
		Logger.v(TAG, "set group tag = " + bean.getLxid());
	}

	/**
	 * Removes every selected contact whose dept starts with the group's Lxid, then every icon
	 * whose tag starts with it: the group icon and the contact icons whose dept-based tags begin
	 * with it. For Lxid "A01", a contact with dept "A0103" and its icon "A0103_7-" both go.
	 */
	public void deleteGroup(GroupBean bean) {
		String uids = bean.getSubuserids();

		// 删除
		Iterator<String> it = al_selected.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (al_selected.get(key).getDept().startsWith(bean.getLxid())) {
				// The iterator's own remove lets the map shrink while it is being walked.
				it.remove();
			}
		}

		for (int i = 0; i < ll.getChildCount(); i++) {
			ImageTextView iv = (ImageTextView) ll.getChildAt(i);
			String tag = (String) iv.getTag();
			if (tag.startsWith(bean.getLxid())) {
				ll.removeViewAt(i);
				// Stepping i back keeps the child that slid into slot i from being skipped.
				i--;
			}
		}

		checkView(al_selected.size());
	}

	/**
	 * Selects one contact. If an icon already covers it, meaning a tag that prefixes the contact's
	 * dept or a tag that starts with its uid, the contact is only added to al_selected; otherwise
	 * it also gets its own icon.
	 */
	public void addContact(ContactBean bean) {
		Logger.i(TAG, "----------addContact --------");
		if (sv != null && !sv.isShown() && !svcontainer.isShown()) {
			svcontainer.setVisibility(View.VISIBLE);
			sv.setVisibility(View.VISIBLE);
			btn_post.setVisibility(View.VISIBLE);
		}

		// 如果已经存在
		if (ll.getChildCount() != 0) {
			boolean isExists = false;
			for (int i = 0; i < ll.getChildCount(); i++) {
				// For example, a group icon tagged "A01" covers a contact with dept "A0105", so no
				// second icon appears.
				if (bean.getDept()
						.startsWith((String) ll.getChildAt(i).getTag())
						|| ((String) ll.getChildAt(i).getTag()).startsWith(bean
								.getUid())) {
					isExists = true;
				}
			}

			if (isExists == true) {// 该联系人已存在,不需要显示在滚动条中
				al_selected.put(bean.getUid(), bean);
			} else {
				ImageTextView tempview = new ImageTextView(context,
						bean.getIcon(), bean.getName());
				// The dept + "_" + yhid + "-" tag lets deleteGroup match the icon by dept prefix,
				// and lets the icon listener recognise a contact by the trailing "-" and read the
				// yhid back.
				tempview.setTag(bean.getDept() + "_" + bean.getYhid() + "-");
				Logger.v(TAG, "set taguid = " + bean.getUid() + "-");
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tempview.setOnClickListener(myiconlistener);
				ll.addView(tempview, params);
				al_selected.put(bean.getUid(), bean);
			}

		} else {
			Logger.v(TAG, "ll child = 0");
			ImageTextView tempview = new ImageTextView(context, bean.getIcon(),
					bean.getName());
			tempview.setTag(bean.getDept() + "_" + bean.getYhid() + "-");
			Logger.v(TAG, "set taguid = " + bean.getUid() + "-");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tempview.setOnClickListener(myiconlistener);
			ll.addView(tempview, params);
			al_selected.put(bean.getUid(), bean);
		}

		checkView(al_selected.size());

	}

	/**
	 * Removes the contact from al_selected, then removes the first icon whose tag equals the
	 * contact's own tag. A contact shown only through a group icon has no such icon, so the group
	 * icon stays.
	 */
	public void deleteContact(ContactBean bean) {

		al_selected.remove(bean.getUid());

		Logger.v(TAG, "delete selected uid =" + bean.getUid());
		for (int i = 0; i < ll.getChildCount(); i++) {
			ImageTextView iv = (ImageTextView) ll.getChildAt(i);
			String tag = (String) iv.getTag();
			if (tag.equals(bean.getDept() + "_" + bean.getYhid() + "-")) {
				ll.removeViewAt(i);
				break;
			} else {// 该联系人不在这次选择的里面，所以不需要删除
				if (bean.getDept().startsWith(tag)) {// 如果存在部门的时候

				}
			}
		}

		// Once nothing is selected, any leftover icons, such as a group icon whose contacts were
		// all removed one by one, are cleared so the strip matches the empty selection.
		if (al_selected.size() == 0)
			ll.removeAllViews();
		checkView(al_selected.size());
	}

	/**
	 * Handles taps on strip icons. It tells contacts from groups by the tag's trailing "-",
	 * removes the match and refreshes the fragment so its checked state follows.
	 */
	class MyIconListener implements View.OnClickListener {
		public MyIconListener() {
			super();
		}

		@Override
		public void onClick(View v) {

			if (v.getTag() != null) {
				String tag = (String) v.getTag();

				if (tag.endsWith("-")) {// user

					// For tag "A01_77-", lastIndexOf("_") is 3 and the "-"-stripped string is
					// "A01_77", so substring(4) yields yhid "77".
					ContactBean user = getContactDButils().getContactByYhid(
							tag.replace("-", "").substring(
									tag.lastIndexOf("_") + 1));
					if (user != null) {
						al_selected.remove(user.getUid());
						deleteContact(user);

						frag.refreshAllView();

					} else {
						Toast.makeText(context,
								"somewrong tag=" + v.getTag() + ";type=user",
								Toast.LENGTH_SHORT).show();
					}

				} else {// group
					// A group tag is the group's Lxid, which is looked up through
					// getGroupBySelfBM.
					GroupBean organ = getGroupDBUtils().getGroupBySelfBM(tag);
					if (organ != null) {
						deleteGroup(organ);
						frag.refreshAllView();

					} else {
						Toast.makeText(context,
								"somewrong tag=" + v.getTag() + ";type=group",
								Toast.LENGTH_SHORT).show();
					}

				}

			} else {
				Toast.makeText(context, "tag==null", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * The fragment's four callbacks map one-to-one onto the add and delete methods above.
	 */
	@Override
	public void addGroupContactClick(ContactBean user) {
		addContact(user);
	}

	@Override
	public void deleteGroupContactClick(ContactBean user) {
		deleteContact(user);
	}

	@Override
	public void addGroupClick(GroupBean organ) {
		addGroup(organ);
	}

	@Override
	public void deleteGroupClick(GroupBean organ) {
		deleteGroup(organ);
	}

	@Override
	public void onClick(View v) {
	}

}
