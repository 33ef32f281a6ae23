/*
 * Shows the main inbox screen: a header row with the user's name, avatar and local weather,
 * followed by recent chats, notifications and work entries. Server responses are written into the
 * local inbox database. The displayed list is then always read back from that database, given
 * missing avatars by checkIcons, and handed to the adapter through handler messages that handleMsg
 * turns into adapter updates. The first onResume after onCreate asks the list for a manual
 * refresh; other resumes only reload the database. Weather is reloaded whenever the "loctime"
 * preference changes, using the bundled city.xml to turn the located place into a weather code.
 */
package com.evberia.app.weibo.ui.inbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordatix.chatxmpp.bean.GroupBean;
import com.dordatix.chatxmpp.bean.MessageModel;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseFragment;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.InboxAdapter;
import com.evberia.app.weibo.bean.ChatGroupBean;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.InboxBean;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.bean.WeatherBean;
import com.evberia.app.weibo.db.ChatGroupDBUtils;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.db.InboxDBUtils;
import com.evberia.app.weibo.ui.contact.ContactMultiChatActivity;
import com.evberia.app.weibo.ui.contact.ContactSingleChatActivity;
import com.evberia.app.weibo.ui.notice.NotificationListActivity;
import com.evberia.app.weibo.ui.work.WorkDetailActivity;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.ImageDownloader;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.util.UriUtil;
import com.evberia.app.weibo.view.CircularImageView;
import com.evberia.app.weibo.view.InboxTextView;
import com.evberia.app.weibo.view.MoMoRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.xmlpull.v1.XmlPullParser;

/**
 * 主界面第一个消息列表界面
 *
 */
public class MainInboxFragment extends MyBaseFragment implements AdapterView.OnItemClickListener, MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "MainInboxFragment";
    /**
     * The hosting activity, taken in onCreate; it serves the database helpers, intents and
     * dialogs.
     */
    private Context context;
    private MoMoRefreshListView lv;
    private InboxAdapter adapter;
    /**
     * The list the adapter shows; it is replaced by every load, and a list position maps to it
     * after subtracting the list's header count.
     */
    private ArrayList<InboxBean> data;

    private ChatGroupDBUtils chatgroupdbutil;
    private InboxDBUtils dbutil;
    private TextView common_title_middle;
    private Bitmap defaultbmp;
    /**
     * Kept across onCreateView calls so the view tree, adapter and listeners are built only once
     * per fragment instance.
     */
    private View rootView = null;
    private InboxTextView textView;
    /**
     * Set in onCreate and cleared by the first onResume, so the automatic refresh runs once per
     * instance.
     */
    private boolean first = false;

    private RelativeLayout ll_header;
    private CircularImageView iv_icon;
    private TextView tv_name;

    //天气
    private TextView tv_wheather_highlow,
            tv_wheather_city, tv_wheather_detail;

    /**
     * Created together with the view; its presence stops onCreateView from starting a second
     * avatar download.
     */
    private ImageDownloader loader;

    /**
     * The delete-confirmation dialog; both buttons dismiss it through this field, and onDestroy
     * dismisses it if it is still showing.
     */
    private AlertDialog ad = null;
    private ContactDBUtils contactdbutil;
    /**
     * Held in a field so onDestroy can unregister the same instance; SharedPreferences keeps its
     * listeners only weakly, so without this reference the listener could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener locListener;

    public MainInboxFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate ");
        super.onCreate(savedInstanceState);
        // Must be set before the database helpers below, which are all built from it.
        context = getActivity();
        first = true;
        // Three helpers for the inbox, chat-group and contact tables; the contact helper serves
        // checkIcons and the chat-group helper serves group-chat clicks.
        dbutil = new InboxDBUtils(context);
        chatgroupdbutil = new ChatGroupDBUtils(context);
        contactdbutil = new ContactDBUtils(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView ");
        // The view tree is inflated only on the first call; later calls reuse rootView with its
        // adapter and listeners intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_inbox, null);
            rootView.findViewById(R.id.common_title_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NotificationListActivity.class);
                    startActivity(intent);
                }
            });
            common_title_middle = (TextView) rootView.findViewById(R.id.common_title_middle);
            if (common_title_middle != null) {
                // The title shows the stored company name only when one is set; otherwise the
                // layout's own text stays.
                if (!StringUtil.isNullOrEmpty(AppApplication.preferenceProvider.getCompanyName())) {
                    common_title_middle.setText(AppApplication.preferenceProvider.getCompanyName());
                }
            }
            lv = (MoMoRefreshListView) rootView.findViewById(R.id.lv);

            // The header is inflated without a parent because addHeaderView below attaches it to
            // the list.
            ll_header = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_inbox_header, null);
            iv_icon = (CircularImageView) ll_header.findViewById(R.id.iv_icon);
            tv_name = (TextView) ll_header.findViewById(R.id.tv_name);

            tv_wheather_highlow = (TextView) ll_header.findViewById(R.id.tv_wheather_highlow);
            tv_wheather_city = (TextView) ll_header.findViewById(R.id.tv_wheather_city);
            tv_wheather_detail = (TextView) ll_header.findViewById(R.id.tv_wheather_detail);

            // "未知" is shown when no username is stored.
            tv_name.setText(StringUtil.isNullOrEmpty(AppApplication.preferenceProvider.getUsername()) ? "未知" : AppApplication.preferenceProvider.getUsername());

            if (loader == null) {
                loader = new ImageDownloader(getActivity());
                // The avatar URL is the company-specific face base URL plus the stored icon file
                // name.
                loader.download(Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode()) + AppApplication.preferenceProvider.getIconImage(), iv_icon, ImageDownloader.DefaultImageType.FACEICON);
            }

            adapter = new InboxAdapter(context);
            // The header is added before setAdapter, as older ListView versions require, and is
            // marked not selectable.
            lv.addHeaderView(ll_header, null, false);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(this);
            lv.setOnItemLongClickListener(this);
            lv.setOnRefreshListener(this);
            lv.setOnCancelListener(this);
            // The inbox has no paging, so only the pull-to-refresh part of the list is used.
            lv.hideMoreload();
            initWheather();
        }

        // A retained rootView can still be attached to its previous container, and a view can have
        // only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Cached entries from the database are shown at once on every resume, before any server
        // refresh.
        initData(false);
        if (loader != null && iv_icon != null) {
            // The avatar is downloaded again on each resume, so a changed icon in preferences
            // shows up without rebuilding the view.
            loader.download(Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode()) + AppApplication.preferenceProvider.getIconImage(), iv_icon, ImageDownloader.DefaultImageType.FACEICON);
        }
        if (first) {
            first = false;
            lv.onManualRefresh();
        }

    }

    /**
     * A new location time ("loctime" in PreferenceProvider's "work_config") reloads the weather header.
     */
    public void initWheather() {
        // The listener only reacts to the "loctime" key; changes to other keys in the same file
        // are ignored.
        SharedPreferences sp = getActivity().getSharedPreferences("work_config", Context.MODE_PRIVATE);
        sp.registerOnSharedPreferenceChangeListener(locListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {
                if ("loctime".equals(arg1)) initWeatherData();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The inbox database helper is released and the default bitmap is recycled. A
        // still-showing delete dialog is dismissed so it does not outlive the screen, and the
        // weather listener is unregistered.
        if (dbutil != null) {
            dbutil.release();
        }

        if (defaultbmp != null) {
            defaultbmp.recycle();
            defaultbmp = null;
        }

        if (ad != null) {
            if (ad.isShowing()) {
                ad.dismiss();
            }
            ad = null;
        }
        // Unregisters the listener stored by initWheather.
        context.getSharedPreferences("work_config", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(locListener);
        super.onDestroy();
    }


    /**
     * INIT_DATA_SUCCESS means data holds a new list to show; LVCANCEL only stops the refresh
     * indicators.
     */
    public static final int INIT_DATA_SUCCESS = 123128;
    public static final int LVCANCEL = 123130;

    public void refreshView() {
    }

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case INIT_DATA_SUCCESS:
                // The adapter receives the data reference itself, so later changes to data reach
                // it at the next notify.
                adapter.setData(data);
                adapter.notifyDataSetChanged();
                lv.onRefreshComplete();
                lv.onMoreloadComplete();
                break;
            case LVCANCEL:
                Logger.i(TAG, "------LVCANCEL");
                lv.onRefreshComplete();
                lv.onMoreloadComplete();
                break;
        }
    }

    /**
     * With _fromserver true the inbox is fetched and merged into the database; with false only the
     * database is read.
     */
    public void initData(boolean _fromserver) {
        // In debug mode six placeholder beans of types "1" to "6" are shown and neither the server
        // nor the database is used.
        if (Common.debug) {
            if (data == null) {
                data = new ArrayList<InboxBean>();
            } else {
                data.clear();
            }
            for (int i = 1; i < 7; i++) {
                InboxBean bean = new InboxBean();
                bean.setType("" + i);
                data.add(bean);
            }
            handler.sendEmptyMessage(INIT_DATA_SUCCESS);
            return;
        }
        if (_fromserver) {
            AppApplication.dataProvider.getInbox(AppApplication.preferenceProvider.getUid(), AppApplication.preferenceProvider.getCompanyCode(), AppApplication.im_preferenceProvider.getXmppAccount(),
                    new AjaxCallBack<Object>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(final Object t) {
                            Logger.i(TAG, "" + t.toString());
                            // LVCANCEL is sent before parsing, so the indicators stop even when
                            // the response is malformed or reports an error.
                            handler.sendEmptyMessage(LVCANCEL);
                            ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
                            if (result == null) {
                                showCustomToast("数据格式异常code-data-desc");
                            } else {
                                // Code "000" marks success, and the data field then holds a JSON
                                // array of inbox entries.
                                if (!result.getCode().equals("000")) {
                                    showCustomToast(result.getDescription());
                                } else {
                                    Type dataType = new TypeToken<List<InboxBean>>() {
                                    }.getType();
                                    ArrayList<InboxBean> tempdata = GsonUtil.getGson().fromJson(result.getData(), dataType);
                                    if (dbutil == null) {
                                        dbutil = new InboxDBUtils(getActivity());
                                    }
                                    // Only a non-empty response is written; the shown list is read
                                    // back from the database, so entries stored earlier stay
                                    // visible.
                                    if (tempdata != null && tempdata.size() > 0) {
                                        dbutil.inboxCreateUpdate(tempdata);
                                    }
                                    data = dbutil.getAllInboxBean();

                                    checkIcons(data);

                                    handler.sendEmptyMessage(INIT_DATA_SUCCESS);
                                }
                            }

                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            Logger.e(TAG, strMsg);
                            handler.sendEmptyMessage(LVCANCEL);
                        }
                    });
        } else {
            // Local path: the stored rows are read, given avatars and posted without any network
            // call.
            data = dbutil.getAllInboxBean();
            checkIcons(data);
            handler.sendEmptyMessage(INIT_DATA_SUCCESS);
        }


    }

    /**
     * 为没有头像地址的单人聊天项从联系人库补上头像地址
     *
     * @param _beans
     */
    public void checkIcons(ArrayList<InboxBean> _beans) {
        // Each entry's type must be a numeric string for parseInt. Null entries, non-single-chat
        // entries and entries that already have an icon URL are skipped.
        for (int i = 0; i < _beans.size(); i++) {
            if (_beans.get(i) == null) {
                continue;
            }
            if (Integer.parseInt(_beans.get(i).getType()) != Common.INBOX_TYPE_1V1 || !StringUtil.isNullOrEmpty(_beans.get(i).getIconurl())) {
                continue;
            }
            // The session id of a single-chat row is used as the contact's XMPP id; when no
            // contact matches, the icon URL stays empty.
            ContactBean contact = contactdbutil.getContactByXmppid(_beans.get(i).getSessionid());
            if (contact != null) {
                String iconurl = Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode()) + contact.getIcon();
                _beans.get(i).setIconurl(iconurl);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions 0 and 1 are ignored; the remaining positions are turned into data indexes by
        // subtracting the list's header count.
        if (position < 2) {//第一个为温度
            return;
        }
        //跳转到对应的详情页面
        if (data.get(position - lv.getHeaderViewsCount()) == null) {
            return;
        }
        if (StringUtil.isNullOrEmpty(data.get(position - lv.getHeaderViewsCount()).getType())) {
            return;
        }

        switch (Integer.parseInt(data.get(position - lv.getHeaderViewsCount()).getType())) {
            case Common.INBOX_TYPE_SYSTEM://通知
                MobclickAgent.onEvent(context, "intoNotification");
                Intent intent = new Intent(context, NotificationListActivity.class);
                startActivity(intent);
                break;
            case Common.INBOX_TYPE_1V1://单人聊天
                intent = new Intent(context, ContactSingleChatActivity.class);
                intent.putExtra("xmppid", data.get(position - lv.getHeaderViewsCount()).getSessionid());
                intent.putExtra("nickname", data.get(position - lv.getHeaderViewsCount()).getTitle());
                intent.putExtra("faceurl", data.get(position - lv.getHeaderViewsCount()).getIconurl());
                // Besides the session's id, title and icon, the chat screen gets the local
                // directory where face images are stored.
                intent.putExtra("facelocalpath", UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.FACE));
                startActivity(intent);
                break;
            case Common.INBOX_TYPE_1VN: //群聊
                intent = new Intent(context, ContactMultiChatActivity.class);
                // A group found in the chat-group database is converted from its stored record;
                // otherwise a minimal group is built from the row's session id, gversion and
                // title.
                ChatGroupBean cgb = chatgroupdbutil.getGroupByGid(data.get(position - lv.getHeaderViewsCount()).getSessionid());
                if (cgb != null) {//数据库中找到 相应的群组 取得群组名
                    GroupBean group = cgb.change2ImGroupBean();
                    intent.putExtra("groupbean", group);
                    intent.putExtra("sessionid", data.get(position - lv.getHeaderViewsCount()).getSessionid());
                    // Request code 4444 lets onActivityResult recognise the group chat's return.
                    startActivityForResult(intent, 4444);
                } else {
                    GroupBean group = new GroupBean();
                    group.setGid(data.get(position - lv.getHeaderViewsCount()).getSessionid());
                    group.setGversion(data.get(position - lv.getHeaderViewsCount()).getGversion());
                    group.setGname(data.get(position - lv.getHeaderViewsCount()).getTitle());
                    intent.putExtra("groupbean", group);
                    intent.putExtra("sessionid", data.get(position - lv.getHeaderViewsCount()).getSessionid());
                    startActivityForResult(intent, 4444);
                }
                break;
            // These three types all open the work detail screen, with the session id as the work
            // id.
            case Common.INBOX_TYPE_WORK:
            case Common.INBOX_TYPE_PROCEE:
            case Common.INBOX_TYPE_COMMENT:
                intent = new Intent(context, WorkDetailActivity.class);
                intent.putExtra("workid", data.get(position - lv.getHeaderViewsCount()).getSessionid());
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Here data is the returned Intent, which hides the inbox list field of the same name.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only when both request and result code are 4444 is the inbox row whose session id equals
        // the "gid" extra deleted.
        if (requestCode == 4444 && resultCode == 4444) {
            dbutil.deleteInboxBeanBySessionid(data.getStringExtra("gid"));
        }
    }

    @Override
    public void onRefresh() {
        // Unlike initData, this response's data is a JSON object whose "inbox" field holds inbox
        // entries and whose "message" field holds a list of JSON message strings. Errors are only
        // logged, with no toast.
        AppApplication.dataProvider.getInbox(AppApplication.preferenceProvider.getUid(), AppApplication.preferenceProvider.getCompanyCode(), AppApplication.im_preferenceProvider.getXmppAccount(),
                new AjaxCallBack<Object>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(final Object t) {
                        Logger.i(TAG, "" + t.toString());
                        handler.sendEmptyMessage(LVCANCEL);
                        ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
                        if (result == null) {
                            Logger.e(TAG, "数据格式异常code-data-desc");
                        } else {
                            if (!result.getCode().equals("000")) {
                                Logger.e(TAG, "resultcode !=000 " + result.getDescription());
                            } else {
                                // The map's values are JSON strings that are parsed again below.
                                HashMap<String, String> tempmap = (HashMap) GsonUtil.getMap(result.getData());
                                // A fresh helper is built for this response; inside this callback
                                // it hides the dbutil field.
                                InboxDBUtils dbutil = new InboxDBUtils(context);
                                if (tempmap != null && !StringUtil.isNullOrEmpty(tempmap.get("inbox"))) {
                                    Type dataType = new TypeToken<List<InboxBean>>() {
                                    }.getType();
                                    ArrayList<InboxBean> tempdata = GsonUtil.getGson().fromJson(tempmap.get("inbox"), dataType);

                                    if (tempdata != null && tempdata.size() > 0) {
                                        dbutil.inboxCreateUpdate(tempdata);
                                    }
                                }

                                if (tempmap != null && !StringUtil.isNullOrEmpty(tempmap.get("message"))) {
                                    Type dataType = new TypeToken<List<String>>() {
                                    }.getType();
                                    // Each element is itself a JSON string for a single chat
                                    // message.
                                    ArrayList<String> tempdata = GsonUtil.getGson().fromJson(tempmap.get("message"), dataType);

                                    if (tempdata != null && tempdata.size() > 0) {
                                        ArrayList<InboxBean> messageRows = new ArrayList<InboxBean>();
                                        for (int i = 0; i < tempdata.size(); i++) {
                                            if (!StringUtil.isNullOrEmpty(tempdata.get(i))) {
                                                MessageModel mm = (MessageModel) GsonUtil.getObject(tempdata.get(i), MessageModel.class);
                                                if (mm != null) {
                                                    InboxBean bean = new InboxBean();
                                                    // Only received messages get a summary line: type
                                                    // "0" adds the text after "收到：", "2" is an image,
                                                    // "1" voice and "4" location; any other type leaves
                                                    // the content unset.
                                                    if ("0".equals(mm.getSendorrec())) {

                                                        if (!"0".equals(mm.getMsgtype())
                                                                && !"1".equals(mm.getMsgtype())
                                                                && !"2".equals(mm.getMsgtype())) {

                                                        }
                                                    } else {//接收

                                                        if ("0".equals(mm.getMsgtype())) {
                                                            bean.setContent("收到：" + mm.getContent());
                                                        } else if ("2".equals(mm.getMsgtype())) {
                                                            bean.setContent("收到图片");
                                                        } else if ("1".equals(mm.getMsgtype())) {
                                                            bean.setContent("收到语音");
                                                        } else if ("4".equals(mm.getMsgtype())) {
                                                            bean.setContent("收到位置");
                                                        }
                                                    }

                                                    bean.setSessionid(mm.getSessionid());
                                                    bean.setTitle(mm.getSessiontitle());
                                                    bean.setSenderid(mm.getSender());
                                                    bean.setSendername(mm.getSendername());
                                                    // An empty gversion counts as -1. For example ""
                                                    // gives -1 and type "2", while "5" gives type "3".
                                                    bean.setGversion(Integer.parseInt(StringUtil.isNullOrEmpty(mm.getGversion()) ? "-1" : mm.getGversion()));
                                                    bean.setType(bean.getGversion() < 0 ? "2" : "3");//gversion为-1的是单聊
                                                    // Every row built from a message is marked as
                                                    // received and has no unread count.
                                                    bean.setSendorreceive("1");
                                                    bean.setTime(mm.getTime());
                                                    bean.setUnreadnum(0);
                                                    messageRows.add(bean);
                                                }
                                            }

                                        }

                                        // All converted messages are written in one call; the list
                                        // may be empty when every string was blank or unparsable.
                                        dbutil.inboxCreateUpdate(messageRows);
                                    }

                                }
                                // The shown list is read back from the database after both kinds
                                // of rows are written.
                                data = dbutil.getAllInboxBean();
                                checkIcons(data);
                                handler.sendEmptyMessage(INIT_DATA_SUCCESS);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Logger.e(TAG, strMsg + "");
                        handler.sendEmptyMessage(LVCANCEL);
                    }
                });

    }

    @Override
    public void onCancel() {
        lv.onRefreshComplete();
        lv.onMoreloadComplete();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        // Type "1" rows are system notifications and cannot be deleted; a toast explains this
        // instead.
        if (!data.get(position - lv.getHeaderViewsCount()).getType().equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Translucent_NoTitle);
            builder.setTitle("提醒").setMessage("是否删除这条最近记录？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    ad.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // The row to delete is taken from the final position captured at long-press
                    // time. It leaves data only when the database reports at least one deleted
                    // row, and the list is then redrawn through the handler.
                    new Thread() {
                        public void run() {
                            int deletedRows = dbutil.deleteInboxbean(data.get(position - lv.getHeaderViewsCount()));
                            if (deletedRows > 0) {
                                data.remove(position - lv.getHeaderViewsCount());
                                handler.sendEmptyMessage(INIT_DATA_SUCCESS);
                            }

                        }

                    }.start();

                    ad.dismiss();
                }
            });

            ad = builder.create();
            ad.show();
        } else {
            showCustomToast("不能删除系统通知项");
            return true;
        }

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    public void initWeatherData() {
        // The stored bean holds the place that was last turned into a weather code; the BD getters
        // give the currently located place.
        WeatherBean bean = AppApplication.preferenceProvider.getWeatherBean();

        String province = bean.getProvince();
        String city = bean.getCity();
        String county = bean.getCounty();
        String curProvince = AppApplication.preferenceProvider.getBDProvince();
        String curCity = AppApplication.preferenceProvider.getBDCity();
        String curCounty = AppApplication.preferenceProvider.getBDCounty();
        // city.xml is searched again when any of the stored province, city or county names does not
        // contain the currently located one.
        if (!province.contains(curProvince) || !city.contains(curCity) || !county.contains(curCounty)) {
            bean = getWeatherBean(curProvince, curCity, curCounty);
            // A place that city.xml does not list has no weather code to ask for.
            if (bean == null) {
                return;
            }
            // When getWeatherBean fell back to the city-level code it set county equal to city.
            // Storing the located county instead makes the next contains check pass, so city.xml
            // is not searched again for the same place.
            if (bean.getCity().equals(bean.getCounty())) {
                bean.setCounty(curCounty);
            }

            AppApplication.preferenceProvider.setWeatherBean(bean);
        }

        Logger.d("bean.getWeatherCode()", bean.getWeatherCode());
        // With no weather code no request is sent and the header keeps its current text.
        if (!StringUtil.isNullOrEmpty(bean.getWeatherCode())) {
            AppApplication.dataProvider.getWeather(bean.getWeatherCode(), new AjaxCallBack<Object>() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(Object object) {
                    try {
                        Logger.i(TAG, "" + object.toString());
                        // The response must have a "weatherinfo" object with "city", "temp1" and
                        // "weather1"; any missing part throws, and the catch shows placeholder
                        // text.
                        Map<String, Object> map = GsonUtil.getMap(object.toString());
                        Map<String, Object> dataMap = (Map<String, Object>) map.get("weatherinfo");

                        tv_wheather_city.setText(dataMap.get("city").toString());
                        tv_wheather_highlow.setText(dataMap.get("temp1").toString());
                        tv_wheather_detail.setText(dataMap.get("weather1").toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        tv_wheather_city.setText("未知");
                        tv_wheather_highlow.setText("0℃~0℃");
                        tv_wheather_detail.setText("未知");
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    tv_wheather_city.setText("未知");
                    tv_wheather_highlow.setText("0℃/0℃");
                    tv_wheather_detail.setText("未知");
                }
            });
        }

    }

    /**
     * Streams the bundled city.xml, whose province, city and county elements hold the place name
     * as their first attribute and, for counties, the weather code as their second. A name matches
     * when the XML name contains the searched one, and null is returned when no code is found or
     * reading fails.
     */
    public WeatherBean getWeatherBean(String province, String city, String county) {
        /**
         * 获取XML解析器
         */
        XmlPullParser parser = Xml.newPullParser();
        try {
            InputStream in = getResources().getAssets().open("city.xml");
            parser.setInput(in, "UTF-8");
            WeatherBean bean = new WeatherBean();
            int eventType;
            String pro, ci, cou, code;
            // Code of the county entry whose name contains the matched city name, used when the
            // located county is not listed.
            String countyNotFoundCode = "";
            eventType = parser.getEventType();
            boolean isPro = false, isCity = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {//END_DOCUMENT是否为文档的结尾
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("province")) {
                            pro = parser.getAttributeValue(0);
                            if (pro.contains(province)) {
                                isPro = true;
                                bean.setProvince(province);
                            }
                        }
                        if (isPro && parser.getName().equals("city")) {
                            ci = parser.getAttributeValue(0);
                            if (ci.contains(city)) {
                                isCity = true;
                                bean.setCity(city);
                            }
                        }
                        if (isCity && parser.getName().equals("county")) {
                            cou = parser.getAttributeValue(0);
                            code = parser.getAttributeValue(1);
                            // For example, with city "Y" the county entry "Y" supplies the
                            // fallback code while its siblings are compared with the located
                            // county.
                            if (cou.contains(bean.getCity())) {
                                countyNotFoundCode = code;
                            }
                            if (cou.contains(county)) {
                                bean.setCounty(county);
                                bean.setWeatherCode(code);
                            }

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The first end tag after a code is set, normally that county's own end
                        // tag, ends the search.
                        if (!StringUtil.isNullOrEmpty(bean.getWeatherCode())) {
                            return bean;
                        } else {
                            // When a matched city closes without a county match, the county is set
                            // to the city name and the fallback code is returned; this code is
                            // empty if no county name contained the city.
                            if (parser.getName().equals("city")
                                    && !StringUtil.isNullOrEmpty(bean.getProvince()) && !StringUtil.isNullOrEmpty(bean.getCity()) && StringUtil.isNullOrEmpty(bean.getCounty())) {
                                bean.setCounty(bean.getCity());
                                bean.setWeatherCode(countyNotFoundCode);
                                return bean;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            Logger.d(TAG, bean.getProvince() + ", " + bean.getCity() + ", " + bean.getCounty() + ", " + bean.getWeatherCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
