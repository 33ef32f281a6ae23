/*
 * Group chat screen built on BasicChatActivity. initData reads the "sessionid" string and the
 * serializable "groupbean" from the launching intent. That session id then keys the message
 * cursor, the data observer and every outgoing message sent through getImLogic. Text goes out with
 * the group bean. Media messages are first filled in with sender and group fields, then sent only
 * while the XMPP connection is connected and authenticated. Two handler codes show toasts, and
 * SESSION_NOT_FOUND also returns the group id to the caller and closes the screen.
 */
package com.dordatix.chatxmpp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;

import com.dordatix.chatxmpp.bean.GroupBean;
import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.push.XmppTool;
import com.dordatix.chatxmpp.ui.BaseMsgCursorWrapper;
import com.dordatix.chatxmpp.ui.BasicChatActivity;
import com.dordatix.chatxmpp.util.Logger;
import com.dordatix.chatxmpp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiChatActivity extends BasicChatActivity {

    /**
     * Set in initData; send and sendMediaMsg both read it, and sendMediaMsg dereferences it
     * without a null check.
     */
    protected GroupBean mGroupBean;
    protected String sessionid;

    private Context mContext;
    private Drawable mFriendFace;

    private static final String TAG = "MultiChatActivity";

    /**
     * Used both as a handler message code and as the result code passed to setResult, so the
     * launching activity sees 4444 in onActivityResult.
     */
    private static final int SESSION_NOT_FOUND = 4444;
    private static final int FAILED_MSG_REFRESH = 111222336;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Logger.i(TAG, "----MultiChatActivity---oncreate");
        showRightButton();
    }

    /**
     * The superclass handles its own codes first; only the two codes below are handled here, and
     * any other code falls through.
     */
    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case SESSION_NOT_FOUND: {
                // String.valueOf turns a null obj into the text "null" instead of throwing.
                String info = String.valueOf(msg.obj);
                showCustomToast(info);

                Intent data = new Intent();
                // Sends back the group's session id under "gid" so the caller knows which group
                // was not found.
                data.putExtra("gid", sessionid);
                setResult(SESSION_NOT_FOUND, data);
                finish();
                break;
            }
            case FAILED_MSG_REFRESH: {
                // A direct cast, so obj must be a String or null here.
                String info = (String) msg.obj;
                BaseApplication.show_toast(mContext, info);
                break;
            }
        }
    }

    @Override
    public void setMsgAsReaded(MessageModel mgmodel) {
        getImLogic().set1V1MsgAsReaded(mgmodel);
    }

    /**
     * Returns the group session id, or "" when none was passed in.
     */
    @Override
    public String getFjid() {
        return StringUtil.isNullOrEmpty(sessionid) ? "" : sessionid;
    }

    @Override
    public void onLocationImageClick(MessageModel _msgmodel) {
    }


    @Override
    public void downLocationImage(MessageModel _msgmodel) {

    }


    @Override
    public void onVideoClick(MessageModel _msgmodel) {
    }

    @Override
    public Bitmap getEmojBitmap(String emName) {
        return null;
    }

    /**
     * Both a session id and a group bean are required; without them the text is only logged and
     * dropped.
     */
    @Override
    public void send(String msgCnt) {
        if (!StringUtil.isNullOrEmpty(sessionid) && null != mGroupBean) {
            getImLogic().sendMultiGroupChatMessage(null, mGroupBean, msgCnt);
        } else {
            Logger.e("TAG", "没有群租id，不去发消息");
        }
    }

    /**
     * 发送多媒体消息
     */
    @Override
    public void sendMediaMsg(String _textcnt, String _localfilepath, MessageModel _msgmodel) {
        // Only the session id is checked, so mGroupBean must be set whenever sessionid is.
        // initData already needs it, since it calls getGname.
        if (!StringUtil.isNullOrEmpty(sessionid)) {

            _msgmodel.setSender(BaseApplication.im_preferenceProvider.getXmppAccount());
            _msgmodel.setSendername(BaseApplication.im_preferenceProvider.getXmppname());
            _msgmodel.setSessionid(mGroupBean.getGid());
            // The group version is stored as text. ContactRecentAdapter later fills a row only
            // when this parses to a negative number.
            _msgmodel.setGversion(mGroupBean.getGversion() + "");
            _msgmodel.setSessiontitle(mGroupBean.getGname());// 补全title

            // For type "8" the attachment path holds the placeholder "needtoreplacebygid", which
            // is swapped for the group id. For example, "a/needtoreplacebygid/b" with gid "g1"
            // becomes "a/g1/b".
            if ("8".equals(_msgmodel.getMsgtype())) {
                _msgmodel.setAttachment(_msgmodel.getAttachment().replace("needtoreplacebygid",
                        mGroupBean.getGid()));
            }

            // Sending needs a connection that is non-null, connected and authenticated. Otherwise
            // the message is not queued here: the user sees a toast and an
            // "actiontosendheartbeat_baseline" broadcast is sent.
            if (XmppTool.getConnectionWithoutConnect() != null
                    && XmppTool.getConnectionWithoutConnect().isConnected()
                    && XmppTool.getConnectionWithoutConnect().isAuthenticated()) {
                Logger.v("MultiChatActivity", "con is good,prepare send MediaMsg");
                getImLogic().send1VNMessage(BaseApplication.im_preferenceProvider.getXmppAccount(),
                        sessionid, "", _localfilepath, _msgmodel);
            } else {
                Logger.v("MultiChatActivity", "con NOT good,提示不能发送语音");
                showToast("xmpp未登录，不能发送多媒体消息，正在努力登录中...");
                sendBroadcast(new Intent("actiontosendheartbeat_baseline"));
            }
        } else {
            // No session id, so the media message is not sent.
            showToast("对方没绑定xmpp账号，不能发送多媒体消息");

        }
    }

    @Override
    public void onLeftButtonClick() {
        this.finish();
    }

    /**
     * The cursor must be non-null: the log only records whether it is null, and setCount is called
     * on it either way.
     */
    @Override
    protected BaseMsgAdapter buildMsgAdapter(int itemcount) {
        final BaseMsgCursorWrapper cursor = getImLogic().get1VNMsgList(sessionid);
        Logger.i(TAG, "buildMsgAdapter()2 " + (cursor == null));
        cursor.setCount(itemcount);
        return new GroupMsgAdapter(this, cursor, true);
    }

    /**
     * Unread audio ids are fetched by the current user's XMPP account, not by the group session
     * id.
     */
    @Override
    protected List<String> getUnreadAudioMsgIds() {
        return getImLogic().get1V1UnreadAudioMsgIds(
                AppApplication.im_preferenceProvider.getXmppAccount());
    }

    @Override
    protected void deleteMsg(String id) {
    }

    @Override
    protected void transferMsg(String mesgId, ArrayList<String> frns) {
    }

    /**
     * The observer is registered and unregistered by sessionid, so the id must not change between
     * the two calls.
     */
    @Override
    protected void registerObserver() {
        getImLogic().register1V1DataObserver(sessionid);
    }

    @Override
    protected void unregisterObserver() {
        getImLogic().unregister1V1DataObserver(sessionid);
    }

    @Override
    public void onUserPhotoClick(MessageModel msg) {
    }

    @Override
    public void onRightButtonClick() {
    }

    @Override
    protected void resendMsg(MessageModel msg) {
    }

    /**
     * mGroupBean must be in the intent, because getGname is called on it right away. A missing or
     * empty sessionid is allowed and makes the screen call setChatMoreUnable.
     */
    @Override
    protected void initData() {
        sessionid = this.getIntent().getStringExtra("sessionid");
        mGroupBean =  (GroupBean) this.getIntent().getSerializableExtra("groupbean");
        this.setTitle(mGroupBean.getGname());
        setTitleButtonString("返回", "");
        // Makes the options menu rebuild for the new title and buttons.
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
        if (StringUtil.isNullOrEmpty(sessionid)) {
            setChatMoreUnable();
        }
    }

    public void getFailedMsg() {

    }

    /**
     * Reads direction and type from the "sendorrec" and "msgtype" cursor columns by name, so both
     * columns must exist in the group message cursor.
     */
    private class GroupMsgAdapter extends BaseMsgAdapter {
        public GroupMsgAdapter(Context context, BaseMsgCursorWrapper c,
                                boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        protected Drawable getFace(MessageModel msg) {
            return mFriendFace;
        }

        /**
         * Shows the sender's name, or "" for a null message or an empty name.
         */
        @Override
        protected String getDisplayName(MessageModel msg) {
            return msg == null ? "" : StringUtil.isNullOrEmpty(msg.getSendername()) ? ""
                    : msg.getSendername();
        }

        @Override
        protected String getTypeSendOrReceive(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex("sendorrec"));
        }

        @Override
        protected String getMsgtype(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex("msgtype"));
        }
    }

}
