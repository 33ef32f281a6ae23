/*
 * Keeps one shared selection of contacts across three tab pages (internal groups, an A-Z list and
 * discussion groups) and lets the user act on it. The first two pages report picks through
 * listener callbacks, which add or remove entries in the static map al_selected and keep a strip
 * of removable icons in ll in step with it. A contact icon's tag is dept + "_" + yhid + "-" and a
 * group icon's tag is the group's lxid, so the trailing dash tells the two kinds apart on click.
 * The chat button opens a one-to-one chat for a single pick or asks the server to create a
 * discussion group for more. The SMS button opens the messaging app for every selected mobile
 * number. After either action a CLEAR_CONTACTS message empties the selection and refreshes both
 * pages.
 */
package com.evberia.app.weibo.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordatix.chatxmpp.bean.GroupMemberBean;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseFragment;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.GroupBean;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.db.GroupDBUtils;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.util.UriUtil;
import com.evberia.app.weibo.view.ImageTextView;
import com.evberia.app.weibo.view.PagerSmallTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Receives add and delete callbacks from the group page and the A-Z page, and handles clicks on
 * the chat and SMS buttons.
 */
public class MainContactFragment extends MyBaseFragment implements ContactAZFragment.onAzContactListener,ContactGroupFragment.onGroupContactListener,View.OnClickListener{
    
    private ArrayList<Fragment> fragmentList;
    private PagerSmallTabStrip subtab;
    private ViewPager vp;
    private Context context;
    
    /**
     * Created lazily from context, which is only set in onCreate, so this getter must not run
     * before then. onDestroy releases it.
     */
    private ContactDBUtils contactutil;
    protected ContactDBUtils getContactDButils(){
       if(contactutil==null){
           contactutil = new ContactDBUtils(context);
       }
       return contactutil;
    }
    
    /**
     * Lazily created in the same way as contactutil and released in onDestroy.
     */
    private GroupDBUtils grouputil;
    protected GroupDBUtils getGroupDBUtils(){
       if(grouputil==null){
           grouputil = new GroupDBUtils(context);
       }
       return grouputil;
    }
    private final String TAG = "MainContactFragment";
    private View rootView = null;
    
    /**
     * Selected contacts keyed by uid, so selecting the same person twice keeps one entry. The map
     * is static and is replaced in onCreateView and set to null in onDestroy.
     */
    public static HashMap<String, ContactBean> al_selected = null;
    private ContactGroupFragment frag0 = null;
    private ContactAZFragment frag1 = null;
    private ContactChatGroupFragment frag2 = null;
    public static int flag = -1;
    /**
     * sv, svcontainer and ll are shown or hidden together by checkView. ll holds one icon per
     * selected contact or group.
     */
    public HorizontalScrollView sv = null;
    public LinearLayout svcontainer = null;
    public LinearLayout ll = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate ");
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG,"onCreateView ");
        // The inflated view is built once and reused on later onCreateView calls, so the pager,
        // tabs and selection survive the view being recreated.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_tab_contact, null);
            subtab = (PagerSmallTabStrip) rootView.findViewById(R.id.subtab);
            vp = (ViewPager) rootView.findViewById(R.id.vp);
            al_selected = new HashMap<String, ContactBean>();
            
            svcontainer = (LinearLayout) rootView.findViewById(R.id.contact_base_selected_ll);
            ll = (LinearLayout) rootView.findViewById(R.id.contact_group_ll_icons);
            sv = (HorizontalScrollView) rootView.findViewById(R.id.contact_group_scrollview);
                                      
            btn_msg = (TextView) rootView.findViewById(R.id.msg);
            btn_sms = (TextView) rootView.findViewById(R.id.sms);
            btn_msg.setText("聊天（0）");
            btn_sms.setText("群发短信");
            btn_msg.setOnClickListener(this);
            btn_sms.setOnClickListener(this);
            
            fragmentList = new ArrayList<Fragment>();
            frag0 = new ContactGroupFragment();
            frag1 = new ContactAZFragment();
            frag2 = new ContactChatGroupFragment();
            // Only the group page and the A-Z page report selections. The discussion-group page
            // gets no listener.
            frag0.setOnGroupContactListener(this);
            frag1.setOnAzContactListener(this);
            fragmentList.add(frag0);
            fragmentList.add(frag1);
            fragmentList.add(frag2);
            
            vp.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(),fragmentList));
            vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }
                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
                @Override
                public void onPageSelected(int index) {
                    // Switching to page 0 or 1 refreshes that page's list so its check marks match
                    // al_selected. The icon strip is shown only while something is selected. Page
                    // 2 always hides the strip.
                    if (index == 0) {
                        frag0.refreshAllView();
                        if (al_selected != null && al_selected.size() > 0) {
                            ll.setVisibility(View.VISIBLE);
                        } else {
                            ll.setVisibility(View.GONE);
                        }
                    } else if (index == 1) {
                        frag1.refreshAllView();
                        if (al_selected != null && al_selected.size() > 0) {
                            ll.setVisibility(View.VISIBLE);
                        } else {
                            ll.setVisibility(View.GONE);
                        }
                    } else if (index == 2) {
                        ll.setVisibility(View.GONE);
                    }
                }
            });
            vp.setCurrentItem(0);
            // With three pages, a limit of 2 keeps every page alive from any position, so frag0
            // and frag1 keep their views for the refresh calls.
            vp.setOffscreenPageLimit(2);
            
            subtab.setTabText(new String[] { "内部", "A-Z","讨论组"});
            subtab.setViewPager(vp);//subtab和viewpager 关联在一起
            
            this.myiconlistener = new MyIconListener();
        }
        // A reused rootView may still be attached to the previous container. It has to be detached
        // before being returned, or adding it again would fail.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    
    /**
     * Returns the prebuilt fragments by position, so getCount is 3 and no fragment is created on
     * demand.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> list;
        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }
    }
    
    /**
     * Largest selection a discussion group may have. Above it the chat button turns red and the
     * chat click only shows a toast.
     */
    private final int MAX_JOINERS = 50;
    /**
     * Message code handled in handleMsg. Posting it through the handler clears the selection after
     * the chat or SMS activity has been started.
     */
    private final int CLEAR_CONTACTS = 51;
    private TextView btn_msg;
    private TextView btn_sms;
    
    /**
     * Clears and nulls the static selection and releases whichever database helpers were created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(al_selected!=null){
            al_selected.clear();
            al_selected = null;
        }
         if(this.contactutil!=null){
             contactutil.release();
        }
        if(this.grouputil!=null){
            grouputil.release();
        }
    }
    
    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
        // Empties the selection, redraws both selectable pages, then calls checkView(0), which
        // removes every icon and resets the button text.
        case CLEAR_CONTACTS:
            al_selected.clear();
            if(frag0!=null){
                frag0.refreshAllView();
            }
            if(frag1!=null){
                frag1.refreshAllView();
            }
            checkView(al_selected.size());
            break;
        default:
            break;
        }
    }
    
    /**
     * Updates the selection area for a selection size. Zero clears the icons and hides the area.
     * Any other size shows the area and writes the count on the chat button, for example "聊天(3)"
     * for three picks.
     */
    public void checkView(int size) {
        if (size == 0) {
            if (ll != null) {
                ll.removeAllViews();
            }
            // The hiding only happens when sv and svcontainer are both currently shown. The text
            // reset below runs either way.
            if ((sv != null) && (sv.isShown()) && svcontainer.isShown()) {
                svcontainer.setVisibility(View.GONE);
                sv.setVisibility(View.GONE);
                btn_msg.setVisibility(View.GONE);
            }
            btn_msg.setText("聊天(0)");
        } else {
            if (sv != null) {
                svcontainer.setVisibility(View.VISIBLE);
                sv.setVisibility(View.VISIBLE);
                btn_msg.setVisibility(View.VISIBLE);
            }
            btn_msg.setText("聊天(" + size + ")");
            // For example, 51 picks turn the button red, while exactly 50 keeps the light blue
            // background.
            if (size > MAX_JOINERS) {
                btn_msg.setBackgroundColor(getResources().getColor(R.color.red));
            } else {
                btn_msg.setBackgroundColor(getResources().getColor(R.color.bgLightBlue));
            }
        }
    }
    
    /**
     * Handles taps on icons in ll. The tapped item is removed from the selection, and both pages
     * are refreshed so their checks clear.
     */
    class MyIconListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(v.getTag()!=null){
                String tag = (String)v.getTag();
                if(tag.endsWith("-")){
                    //user
                    ContactDBUtils contactutil = new ContactDBUtils(context);
                    // The yhid is cut from after the last underscore, and the dash is dropped. For
                    // tag "A01_123-", lastIndexOf("_") is 3, and substring(4) of "A01_123" gives
                    // "123".
                    ContactBean user = contactutil.getContactByYhid(tag.replace("-","").substring(tag.lastIndexOf("_")+1));
                    if(user!=null){
                        deleteContact(user);
                        if(frag0!=null){
                            frag0.refreshAllView();
                        }
                        if(frag1!=null){
                            frag1.refreshAllView();
                        }
                    }else{
                        Toast.makeText(context, "somewrong tag="+v.getTag()+";type=user", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    //organ
                    GroupDBUtils groupdbutils = new GroupDBUtils(context);
                    // A tag without a trailing dash is a group lxid and is looked up as a group
                    // code. An unknown code only shows a toast.
                    GroupBean organ = groupdbutils.getGroupBySelfBM(tag);
                    if(organ!=null){
                        deleteGroup(organ);
                        if(frag0!=null){
                            frag0.refreshAllView();
                        }
                        if(frag1!=null){
                            frag1.refreshAllView();
                        }
                    }else{
                        Toast.makeText(context, "somewrong tag="+v.getTag()+";type=group", Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                Toast.makeText(context, "tag==null", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private MyIconListener myiconlistener ;
    /**
     * Adds every contact whose suoshu code equals the group's lxid to the selection and shows one
     * group icon for the group. A second add of the same group adds no second icon.
     */
    public void addGroup(GroupBean bean) {
        if ((sv != null) && (!sv.isShown())) {
            svcontainer.setVisibility(View.VISIBLE);
            sv.setVisibility(View.VISIBLE);
            btn_msg.setVisibility(View.VISIBLE);
        }
        ArrayList<ContactBean> childbeans = getContactDButils().getContactsBySuoshuBM(bean.getLxid());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < childbeans.size(); i++) {
            // put returns the entry it replaced, so contacts that were already selected are
            // collected in sb while the map keeps one entry per uid.
            ContactBean temp = al_selected.put(childbeans.get(i).getUid(),
                    childbeans.get(i));
            if (temp != null) {
                sb.append(temp.getUid() + "-");
                Logger.v(TAG, temp.getUid());
            }
        }
        String removeUserids = sb.toString();
        // With icons present, an icon whose tag equals the lxid means the group is already shown,
        // so no icon is added.
        if (ll.getChildCount() != 0) {
            boolean isExists = false;
            for (int i = 0; i < ll.getChildCount(); i++) {
                if (ll.getChildAt(i).getTag().equals(bean.getLxid())) {
                    isExists = true;
                }
            }
            if (!isExists) {
                ImageTextView tempview = new ImageTextView(context, R.drawable.contact_group_icon, bean.getName());
                tempview.setTag(bean.getLxid());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tempview.setOnClickListener(myiconlistener);
                ll.addView(tempview, params);
            }
            // remove icons of sub-items now covered by the group icon
            String[] tempal = bean.getSubuserids().split("-");
            for(int i=0;i<tempal.length;i++){
                for (int j = 0; j < ll.getChildCount(); j++) {
                    String tag = (String) ll.getChildAt(j).getTag();
                    if (tag.startsWith(bean.getLxid()) && !tag.equals(bean.getLxid())) {
                        ll.removeViewAt(j);
                        break;
                    }
                }
            }
        } else {
            ImageTextView tempview = new ImageTextView(context, R.drawable.contact_group_icon, bean.getName());
            tempview.setTag(bean.getLxid());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tempview.setOnClickListener(myiconlistener);
            ll.addView(tempview, params);
        }
        checkView(al_selected.size());
        Logger.v(TAG, "set group tag = "+bean.getLxid());
    }
    
    /**
     * Drops every selected contact whose dept begins with the group's lxid, so members of
     * sub-departments coded under it go too. Then it removes every icon tagged with that prefix.
     */
    public void deleteGroup(GroupBean bean) {
        String removeUserids = bean.getSubuserids();

        Iterator<String> it = al_selected.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (al_selected.get(key).getDept().startsWith(bean.getLxid())) {
                it.remove();
            }
        }
        
        for(int i=0;i<ll.getChildCount();i++){
            ImageTextView iv = (ImageTextView)ll.getChildAt(i);
            String tag = (String)iv.getTag();
                if(tag.startsWith(bean.getLxid())){
                    ll.removeViewAt(i);
                    // Removing a child shifts the later children down by one. Stepping the index
                    // back rechecks the child that moved into this slot.
                    i--;
                }
        }
        checkView(al_selected.size());
    }
    
    /**
     * Adds the contact to the selection. A new icon is added only when no existing icon already
     * covers the contact.
     */
    public void addContact(ContactBean bean) {
        Logger.i(TAG, "----------addContact --------");
        if ((sv != null) && (!sv.isShown()) && !(svcontainer.isShown())) {
            svcontainer.setVisibility(View.VISIBLE);
            sv.setVisibility(View.VISIBLE);
            btn_msg.setVisibility(View.VISIBLE);
        }
        if (ll.getChildCount() != 0) {
            boolean isExists = false;
            for (int i = 0; i < ll.getChildCount(); i++) {
                // An icon covers the contact when its tag is a prefix of the contact's dept (a
                // selected group above it), or when its tag begins with the contact's uid. In that
                // case only the map is updated.
                if (bean.getDept().startsWith((String) ll.getChildAt(i).getTag()) 
                        || ((String) ll.getChildAt(i).getTag()).startsWith(bean.getUid())) {
                    isExists = true;
                }
            }
            if (isExists) {
                al_selected.put(bean.getUid(), bean);
            } else {
                ImageTextView tempview = new ImageTextView(context, bean.getIcon(), bean.getName());
                // This tag format is what deleteContact matches exactly and what MyIconListener
                // parses back into a yhid.
                tempview.setTag(bean.getDept() + "_" + bean.getYhid() + "-");
                Logger.v(TAG, "set taguid = " + bean.getUid() + "-");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tempview.setOnClickListener(myiconlistener);
                ll.addView(tempview, params);
                al_selected.put(bean.getUid(), bean);
            }
        } else {
            Logger.v(TAG, "ll child = 0");
            ImageTextView tempview = new ImageTextView(context, bean.getIcon(), bean.getName());
            tempview.setTag(bean.getDept() + "_" + bean.getYhid() + "-");
            Logger.v(TAG, "set taguid = " + bean.getUid() + "-");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tempview.setOnClickListener(myiconlistener);
            ll.addView(tempview, params);
            al_selected.put(bean.getUid(), bean);
        }
        checkView(al_selected.size());
    }

    /**
     * Removes the contact by uid and removes only the first icon whose tag matches exactly. If a
     * group icon covers the contact, that icon stays while other members remain.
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
            } else {
                // icon中没有该组，但其子项还有可能存在
                if (bean.getDept().startsWith(tag)) {
                }
            }
        }
        // Once nothing is selected, any leftover icons, such as a covering group icon, are removed
        // as well.
        if (al_selected.size() == 0) {
            ll.removeAllViews();
        }
        checkView(al_selected.size());
    }

    /**
     * The six listener callbacks below only forward to the add and delete methods. Group-page and
     * A-Z-page picks are therefore handled identically.
     */
    @Override
    public void addGroupContactClick(ContactBean user) {
        // 添加用户
        addContact(user);
    }
    
    @Override
    public void deleteGroupContactClick(ContactBean user) {
        // 删除用户
        deleteContact(user);
    }
    
    @Override
    public void addGroupClick(GroupBean organ) {
        // 添加组
        addGroup(organ);
    }
    
    @Override
    public void deleteGroupClick(GroupBean organ) {
        // 删除组
        deleteGroup(organ);
    }
    
    @Override
    public void addContactClick(ContactBean user) {
        // 添加用户
        addContact(user);
    }
    
    @Override
    public void deleteContactClick(ContactBean user) {
        // 删除用户
        deleteContact(user);
    }
    
    /**
     * The chat button does nothing when the selection is empty. The size checks run in order:
     * exactly one, then more than MAX_JOINERS, then more than one.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.msg:
            {
                MobclickAgent.onEvent(context, "onGroupChat");
                ArrayList<GroupMemberBean> members = new ArrayList<GroupMemberBean>();
                // A single pick opens a one-to-one chat. The face URL is the company's face image
                // base followed by the contact's icon name.
                if(al_selected.size() == 1){
                    Iterator<ContactBean> iter = al_selected.values().iterator();
                    if(iter!=null && iter.hasNext()){
                        ContactBean bean = iter.next();
                        Intent intent = new Intent(context,ContactSingleChatActivity.class);
                        intent.putExtra("xmppid", bean.getXmppid());
                        intent.putExtra("nickname", bean.getName());
                        intent.putExtra("faceurl", Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode())+bean.getIcon());
                        intent.putExtra("facelocalpath", UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.IMAGE));
                        startActivity(intent);
                    }
                    // The selection is cleared even if the iterator yields nothing.
                    handler.sendEmptyMessage(CLEAR_CONTACTS);
                }else if(al_selected.size() > MAX_JOINERS){
                    showCustomToast("讨论组成员不能超过50个～");
                }else if(al_selected.size() > 1){
                    // Each selected contact is copied into a GroupMemberBean. hasme records
                    // whether the current user's uid is already among them.
                    Iterator<ContactBean> iter = al_selected.values().iterator();
                    boolean hasme = false;
	                while(iter!=null && iter.hasNext()){
	                    ContactBean bean = iter.next();
	                    if(bean!=null){
	                        if(!StringUtil.isNullOrEmpty(bean.getUid()) && bean.getUid().equals(AppApplication.preferenceProvider.getUid())){
	                            hasme = true;
	                        }
	                        GroupMemberBean temp = new GroupMemberBean();
	                        temp.setXm(bean.getName());
	                        temp.setIcon(bean.getIcon());
	                        temp.setXmppUserName(bean.getXmppid());
	                        temp.setYhid(bean.getYhid());
	                        members.add(temp);
	                    }
	                }
	                // The current user is appended from stored preferences when not already
	                // selected, so the new group always contains its creator.
	                if(!hasme){
	                    GroupMemberBean temp = new GroupMemberBean();
	                    temp.setXm(AppApplication.preferenceProvider.getUsername());
	                    temp.setIcon(AppApplication.preferenceProvider.getIconImage());
	                    temp.setXmppUserName(AppApplication.im_preferenceProvider.getXmppAccount());
	                    temp.setYhid(AppApplication.preferenceProvider.getYhid());
	                    members.add(temp);
	                }
                    // Asks the server to create a group named "临时讨论组" from the members. Progress
                    // is shown on start and hidden on success or failure.
                    AppApplication.dataProvider.addNewGroup(members, "临时讨论组",new AjaxCallBack<Object>() {
	                    @Override
	                    public void onStart() {
	                        super.onStart();
	                        handler.sendEmptyMessage(Common.SHOWPROGRESS);
	                    }
	                    
	                    @Override
	                    public void onSuccess(Object t) {
	                        Logger.i(TAG,t.toString());
	                        handler.sendEmptyMessage(Common.HIDEPROGRESS);
	                        
	                        // The reply is parsed as a ResultBaseBean. A null parse or any code
	                        // other than "000" only shows a toast.
	                        ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
	                        if (result == null) {
	                            showCustomToast("数据格式异常code-data-desc");
	                        } else if(!result.getCode().equals("000")){
                                showCustomToast(result.getDescription());
	                        } else{
	                            Intent intent = new Intent(context, ContactMultiChatActivity.class);
	                            // The data field is parsed into the chat library's GroupBean. Its
	                            // gid is passed as the session id to the multi-chat screen.
	                            com.dordatix.chatxmpp.bean.GroupBean groupbean = (com.dordatix.chatxmpp.bean.GroupBean)GsonUtil.getObject(result.getData(), com.dordatix.chatxmpp.bean.GroupBean.class);
	                            if(groupbean!=null){
	                                intent.putExtra("groupbean", groupbean);
	                                intent.putExtra("sessionid", groupbean.getGid());
	                                
	                                // The selection is cleared only when a group was actually
	                                // built. Failures and error codes leave the picks in place.
	                                handler.sendEmptyMessage(CLEAR_CONTACTS);
	                                startActivity(intent);
	                            }else{
	                                showCustomToast("群租数据error");
	                            }
	                        }
	                    }
	                    @Override
	                    public void onFailure(Throwable t, int errorNo, String strMsg) {
	                        // A failed request only logs the message and hides the progress. The
	                        // selection is kept.
	                        Logger.e(TAG, strMsg);
	                        handler.sendEmptyMessage(Common.HIDEPROGRESS);
	                    }
	                });
                }
                break;
            }
            case R.id.sms:
                MobclickAgent.onEvent(context, "onGroupSMS");
                // Builds an "smsto:" URI of the mobile numbers joined with ";". Contacts without a
                // number are skipped. For two numbers, the result is "smsto:111;222;".
                if(al_selected!=null){
                    StringBuilder sb = new StringBuilder();
                    Iterator<ContactBean> iter = al_selected.values().iterator();
                    while(iter!=null && iter.hasNext()){
                        ContactBean bean = iter.next();
                        if(bean!=null && !StringUtil.isNullOrEmpty(bean.getMobile())){
                            sb.append(bean.getMobile());
                            sb.append(";");
                        }
                    }
                    Uri uri = Uri.parse("smsto:"+sb.toString());
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_SENDTO);
                    it.setType("vnd.android-dir/mms-sms");
                    it.setData(uri);
                    // The selection is cleared before the SMS app starts, even when no number was
                    // collected and the URI is just "smsto:".
                    handler.sendEmptyMessage(CLEAR_CONTACTS);
                    startActivity(it);
                }else{
                    showCustomToast("请选择联系人");
                }
                break;
        }
    }
}
