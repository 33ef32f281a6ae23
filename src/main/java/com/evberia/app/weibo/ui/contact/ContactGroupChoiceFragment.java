/*
 * Lets the user browse a department tree from the local contact and group databases and tick
 * contacts or whole groups for a multi-choice selection. Each move to a department loads its
 * contacts and child groups on a worker thread, then posts them with REFRESH to handleMsg.
 * handleMsg swaps them into the adapter and rebuilds one check flag per row from the shared
 * selection map in ContactMultiChooseActivity. The list shows contacts first and groups after
 * them, and every index conversion here (row clicks, check flags, checkbox callbacks) relies on
 * that order. Checkbox changes go to an optional onGroupContactListener, and icon taps on a
 * contact start SMS, info, chat or call screens.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ContactGroupChoiceFragment extends MyBaseFragment implements AdapterView.OnItemClickListener {
    private final String TAG = "ContactGroupChoiceFragment";
    private View rootView = null;
    private MyListener mlistener;
    private ListView lv;
    /**
     * Department whose contents are shown; set in onCreate and replaced by every getData call, and
     * used by the header row to find the parent department.
     */
    public String currentBmId = "";
    private Context context;
    private ContactGroupAdapter adapter = null;
    private ArrayList<GroupBean> al_groups = null;
    private ArrayList<ContactBean> al_contacts = null;
    /**
     * One flag per list row, contacts first then groups, so after getCbData its size equals
     * al_contacts.size() + al_groups.size().
     */
    private ArrayList<Boolean> al_cb = null;
    private String currentBMName = "";
    private LinearLayout ll_header_backup;
    private LinearLayout ll_header_search;
    private TextView tv_groupname;

    private ContactDBUtils contactutil = null;
    private GroupDBUtils grouputil = null;
    /**
     * Kept in a field so the dial chooser can close itself after a pick and onDestroy can dismiss
     * it if it is still showing.
     */
    private AlertDialog ad_choosedial = null;

    /**
     * Created lazily with the context taken in onCreate, so it must not be called before onCreate;
     * onDestroy releases it and nulls the field, so a later call would open a new one.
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

    /**
     * On group contact listener.
     * 组织通讯录监听器
     * 
     */
    interface onGroupContactListener {
        /** Delete group contact click. 删除组织中的联系人 */
        public void deleteGroupContactClick(ContactBean tempBean);

        /** Add group contact click. 添加组织中的联系人 */
        public void addGroupContactClick(ContactBean tempBean);

        /** Delete group click. 删除组织中的组织 */
        public void deleteGroupClick(GroupBean tempBean);

        /** Add group click. 添加组织中的组织 */
        public void addGroupClick(GroupBean tempBean);
    }

    private onGroupContactListener mOnGroupContactListener = null;

    /**
     * A null argument is ignored, so an installed listener cannot be cleared through this method.
     */
    public void setOnGroupContactListener(onGroupContactListener tempListener) {
        if (tempListener != null) {
            mOnGroupContactListener = tempListener;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.v(TAG, "onCreate ");
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Starts at the signed-in user's own department; if the user is not found locally, falls
        // back to the company-level department id.
        ContactBean me = getContactDButils().getContactByUid(AppApplication.preferenceProvider.getUid());
        currentBmId = me != null ? me.getDept() : AppApplication.preferenceProvider.getCompanyBmid();
        Logger.i(TAG, "me==null?" + (me == null) + "   currentBmId=" + currentBmId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v(TAG, "onCreateView ");
        // The view is built only once and reused when the fragment's view is recreated, so the
        // list, adapter and first load are not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contact_group, null);
            lv = (ListView) rootView.findViewById(R.id.lv);
            ll_header_backup = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_contact_backup_header,
                    null);
            lv.addHeaderView(ll_header_backup);
            al_groups = new ArrayList<GroupBean>();
            al_contacts = new ArrayList<ContactBean>();
            al_cb = new ArrayList<Boolean>();
            mlistener = new MyListener();

            adapter = new ContactGroupAdapter(context, al_groups, al_contacts, al_cb);
            adapter.setOnContactCBClickListener(mlistener);
            adapter.setOnIconChoiceClickListener(new MyIconListener());
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(this);
            // With no department id nothing is loaded and the list stays empty.
            if (currentBmId == null || currentBmId.equals("")) {
                Logger.e(TAG, "currentBmId == null || currentBmId.equals");
            } else {
                // The lists are loaded off the main thread. They come with REFRESH to handleMsg,
                // which takes them over and builds the check states from them.
                new Thread() {
                    public void run() {
                        handler.sendEmptyMessage(Common.SHOWPROGRESS);
                        Object[] lists = getData(currentBmId);
                        handler.obtainMessage(Common.REFRESH, new Object[] { lists[0], lists[1], ContactMultiChooseActivity.al_selected }).sendToTarget();
                        handler.sendEmptyMessage(Common.HIDEPROGRESS);
                    }
                }.start();
            }

        }
        // A view can have only one parent, so the cached view is detached from its previous
        // container before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        Logger.v(TAG, "onResume");
        // Check flags are recomputed on every resume, since the shared selection may have changed
        // while this screen was hidden.
        refreshAllView();
        super.onResume();
    }

   
    @Override
    public void onDestroy() {
        if (contactutil != null) {
            contactutil.release();
            contactutil = null;
        }
        if (grouputil != null) {
            grouputil.release();
            grouputil = null;
        }
        // A dial chooser still open would otherwise outlive the fragment.
        if (ad_choosedial != null) {
            ad_choosedial.dismiss();
            ad_choosedial = null;
        }

        super.onDestroy();
    }

    /**
     * Also records the BM as current, which later decides where the header row navigates. Returns
     * the new lists { groups, contacts }, for the UI thread to take over in handleMsg.
     */
    public Object[] getData(String currentBM) {
        currentBmId = currentBM;

        ArrayList<GroupBean> groups = getGroupDBUtils().getGroupsBySuoshuBM(currentBM);
        ArrayList<ContactBean> contacts = getContactDButils().getContactsBySuoshuBM(currentBM);

        // The department's own group row supplies the displayed name; when there is none, the
        // company name is used, or "未知" if that is empty.
        GroupBean organ = getGroupDBUtils().getGroupBySelfBM(currentBM);
        if (organ == null) {
            Logger.v(TAG, currentBM);
            currentBMName = StringUtil.isNullOrEmpty(AppApplication.preferenceProvider.getCompanyName()) ? "未知"
                    : AppApplication.preferenceProvider.getCompanyName();
            Logger.v(TAG, currentBMName);
        } else {
            currentBMName = organ.getName();
        }
        return new Object[] { groups, contacts };
    }

    /**
     * Rebuilds al_cb from the current lists and a selection map keyed by uid. A contact row is
     * checked when its uid is in the map. A group row is checked only when the group has at least
     * one member and every member's uid is in the map; members are the contacts whose owning
     * department is the group's lxid, read from the database per group row. Example: with 2
     * contacts and 3 groups, indices 0–1 test contacts and 2–4 test al_groups 0–2. A null map
     * leaves every row unchecked.
     */
    public void getCbData(HashMap<String, ContactBean> selected) {
        if (selected == null) {
            al_cb.clear();
            for (int i = 0; i < al_groups.size() + al_contacts.size(); i++) {
                al_cb.add(false);
            }
        } else {
            al_cb.clear();
            for (int i = 0; i < al_groups.size() + al_contacts.size(); i++) {
                if (i < al_contacts.size()) {
                    if (selected.containsKey(al_contacts.get(i).getUid())) {
                        al_cb.add(true);
                    } else {
                        al_cb.add(false);
                    }
                } else {
                    ArrayList<ContactBean> members = getContactDButils().getContactsBySuoshuBM(
                            al_groups.get(i - al_contacts.size()).getLxid());
                    // A group with more members than there are selected entries cannot be fully
                    // selected, so the per-member check is skipped.
                    if (members.size() <= selected.size()) {
                        boolean allin = true;
                        for (int j = 0; j < members.size(); j++) {
                            if (!selected.containsKey(members.get(j).getUid())) {
                                allin = false;
                                break;
                            }
                        }
                        // An empty group would otherwise count as fully selected, since the loop
                        // finds no missing member.
                        if(members.size()==0){allin = false;}
                        al_cb.add(allin);
                    } else {
                        al_cb.add(false);
                    }
                }
            }
        }

    }

    /**
     * Sends REFRESH with no payload, so handleMsg keeps the current lists and only pushes the
     * rebuilt check flags to the adapter. Does nothing before onCreateView has created the lists
     * and adapter.
     */
    public void refreshAllView() {
        if (al_contacts != null && al_groups != null && adapter != null) {
            Logger.i(TAG, "onResume --- setcb");
            getCbData(ContactMultiChooseActivity.al_selected);
            handler.sendEmptyMessage(Common.REFRESH);
        }
        checkHeader();
    }
    @Override
    @SuppressWarnings("unchecked")
    protected void handleMsg(Message msg) {
        switch (msg.what) {
        // Replaces the adapter's lists, because a load brings new list objects instead of
        // filling the old ones. They are taken over here, on the UI thread.
        case Common.REFRESH:
            if (msg.obj != null) {
                Object[] load = (Object[]) msg.obj;
                al_groups = (ArrayList<GroupBean>) load[0];
                al_contacts = (ArrayList<ContactBean>) load[1];
                // Must run after both lists are replaced, because getCbData sizes and indexes
                // al_cb by them.
                getCbData((HashMap<String, ContactBean>) load[2]);
            }
            adapter.setData(al_contacts, al_groups, al_cb);
            adapter.setCheckStatus(true);
            adapter.notifyDataSetChanged();
            checkHeader();
            break;

        }
    }

    public void checkHeader() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the header added in onCreateView; it moves up to the parent department of
        // currentBmId, or shows a toast when there is none.
        if (position == 0) // 首个位置表示上级目录
        {
            String temp = getGroupDBUtils().getShangjiBMID(currentBmId);
            if (temp != null && !temp.equals("")) {
                refreshData(temp, ContactMultiChooseActivity.al_selected);
            } else {
                this.showCustomToast("已经是顶级目录");
                return;
            }
        } else if (position - lv.getHeaderViewsCount() >= al_contacts.size()) // 联系人之后为下级目录
        {
            refreshData(al_groups.get(position - lv.getHeaderViewsCount() - al_contacts.size()).getLxid(),
                    ContactMultiChooseActivity.al_selected);
        } else { // 点击联系人
            // A tap on a contact row toggles its checkbox and hands it to the adapter with the
            // contact's index, instead of opening anything.
            ContactItemViewHolder viewHolder = (ContactItemViewHolder) view.getTag();
            viewHolder.cb.toggle();
            adapter.performCBClick(viewHolder.cb, position - lv.getHeaderViewsCount());
        }
    }   

    /**
     * Loads the given department on a worker thread and posts the lists together with the supplied
     * selection map, so handleMsg rebuilds check flags against that map; getData also makes bmid
     * the current department.
     */
    public void refreshData(final String bmid, final HashMap<String, ContactBean> selected) {
        new Thread() {
            public void run() {
                handler.sendEmptyMessage(Common.SHOWPROGRESS);
                Object[] lists = getData(bmid);
                handler.obtainMessage(Common.REFRESH, new Object[] { lists[0], lists[1], selected }).sendToTarget();
                handler.sendEmptyMessage(Common.HIDEPROGRESS);
            }
        }.start();
    }

    /**
     * Receives checkbox changes from the adapter with indices in the combined list, contacts
     * first. It updates the adapter's flag and passes the matching bean to the group contact
     * listener if one is set.
     */
    class MyListener implements ContactGroupAdapter.ContactCBClickListener {
        @Override
        public void onContactCBClick(CompoundButton view, int position) {
            ContactBean bean = null;
            Logger.v(TAG, "contact cb is click");
            if (view.isChecked()) {
                adapter.setCheckStateAtPosition(position, true);
                bean = al_contacts.get(position);
                if (mOnGroupContactListener != null) {
                    mOnGroupContactListener.addGroupContactClick(bean);
                }
            } else {
                adapter.setCheckStateAtPosition(position, false);
                bean = al_contacts.get(position);
                if (mOnGroupContactListener != null) {
                    mOnGroupContactListener.deleteGroupContactClick(bean);
                }
            }
        }

        @Override
        public void onGroupCBClick(CompoundButton view, int position) {
            Logger.v(TAG, "group cb is click");
            GroupBean bean = null;
            if (view.isChecked()) {
                adapter.setCheckStateAtPosition(position, true);
                // Group indices follow the contacts, so the contact count is subtracted: with 2
                // contacts, position 3 is al_groups.get(1).
                bean = al_groups.get(position - al_contacts.size());
                if (mOnGroupContactListener != null) {
                    mOnGroupContactListener.addGroupClick(bean);
                }
            } else {
                adapter.setCheckStateAtPosition(position, false);
                bean = al_groups.get(position - al_contacts.size());
                if (mOnGroupContactListener != null) {
                    mOnGroupContactListener.deleteGroupClick(bean);
                }
                Iterator<String> it = ContactMultiChooseActivity.al_selected.keySet().iterator();
				while(it.hasNext() && bean.getSubuserids().contains(it.next()))
				{
				}

            }
        }
    }

    /**
     * Handles the per-contact icons; each checks that the bean and the field it needs are present,
     * and shows a toast instead of starting anything when they are not.
     */
    class MyIconListener implements ContactGroupAdapter.IconChoiceClickListener {

        @Override
        public void onIconSmsClick(ContactBean bean) {
			if (bean != null && !StringUtil.isNullOrEmpty(bean.getMobile())) {
				// The number goes into both the smsto URI and the address extra; the body extra is
				// empty, so the message starts blank.
				Uri uri = Uri.parse("smsto://" + bean.getMobile());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.putExtra("address", bean.getMobile()); // 电话号码
				it.putExtra("sms_body", ""); // 短信内容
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

				Intent intent = new Intent(context,
						ContactSingleChatActivity.class);
				intent.putExtra("xmppid", bean.getXmppid());
				intent.putExtra("mobile", bean.getMobile());
				intent.putExtra("nickname", bean.getName());
				// The face URL joins the company-specific image base with the contact's icon name,
				// and the local path is the app's image storage directory.
				intent.putExtra("faceurl",
						Common.getFACE_IMG_URL(AppApplication.preferenceProvider
								.getCompanyCode()) + bean.getIcon());
				intent.putExtra("facelocalpath",
						UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.IMAGE));
				startActivity(intent);
			} else {
				showCustomToast((bean == null ? "" : bean.getName()) + "没有分配即时聊天的账号");
			}
		}

        @Override
        public void onIconWorkClick(ContactBean bean) {
            showCustomToast("正在开发，稍等");
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onIconDialClick(final ContactBean bean) {
			// A mobile number is required even when a second number exists.
			if (bean == null || StringUtil.isNullOrEmpty(bean.getMobile())) {
				showCustomToast("手机号为空");
			} else {
				// When a second number (gjdh) is present, the user picks one of the two in a
				// dialog; which is the tapped index into strs, 0 for the mobile and 1 for the
				// other.
				if (!StringUtil.isNullOrEmpty(bean.getGjdh())) {
					final String[] strs = { bean.getMobile(), bean.getGjdh() };
					android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					ad_choosedial = builder
							.setItems(strs,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											Uri uri = Uri.parse("tel:"
													+ strs[which]);
											Intent itent = new Intent(
													Intent.ACTION_CALL, uri);
											// ACTION_CALL places the call directly rather than
											// opening the dialer, which needs the CALL_PHONE
											// permission.
											itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											// 启动
											startActivity(itent);
											ad_choosedial.dismiss();
										}
									}).setTitle("选择拨号").create();
					ad_choosedial.show();

				} else {
					Intent intent = new Intent();
					Uri uri = Uri.parse("tel:" + (bean == null ? "" : bean
							.getMobile()));
					// Without a second number, the mobile is called at once.
					Intent it = new Intent(Intent.ACTION_CALL, uri);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// 启动
					startActivity(it);
				}
			}
		}
    }
}
