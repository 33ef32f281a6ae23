/*
 * One-to-one chat screen built on BasicChatActivity. initData takes the friend's XMPP id (fid),
 * nickname, mobile and face from the intent extras. Every other override then plugs that friend's
 * data into the shared chat flow through getImLogic(). Text goes over XMPP when the connection
 * exists, is connected and is authenticated; otherwise it falls back to a server SMS that is also
 * written to history. Media needs a non-empty fid and is retried once after two seconds if the
 * connection is down. The message cursor and the data observers are both keyed by fid.
 */
package com.dordatix.chatxmpp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.push.XmppTool;
import com.dordatix.chatxmpp.ui.BaseMsgCursorWrapper;
import com.dordatix.chatxmpp.ui.BasicChatActivity;
import com.dordatix.chatxmpp.util.Logger;
import com.dordatix.chatxmpp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SingleChatActivity extends BasicChatActivity{
	private static final String TAG = "SingleChatActivity";
	private Context mContext;
	protected String mFriendNickName;
	/**
	 * Loaded once in initData and returned by SingleMsgAdapter.getFace for every row.
	 */
	private Drawable mFriendFace;
	/**
	 * Empty or null when the friend has no XMPP account, which sends text by SMS, refuses media
	 * and disables extra chat options.
	 */
	protected String fid;
    private String fmobile;
    protected String facelocalpath;
    protected String faceurl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	mContext = this;
    	Logger.i(TAG, "----SingleChatActivity---oncreate");
        
        // The parent's right-hand title view has no use in a one-to-one chat, so it is hidden when
        // present.
        if(tv_groupright!=null){
        	tv_groupright.setVisibility(View.INVISIBLE);
        }
        
        mBottomView.setFileStatus(false);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	Logger.i(TAG, "----SingleChatActivity---onSaveInstanceState");
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	Logger.i(TAG, "----SingleChatActivity---onRestoreInstanceState");
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    Logger.i(TAG, "SingleChatActivity======横屏");
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    Logger.i(TAG, "SingleChatActivity======竖屏");
		}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Logger.e(TAG, "----SingleChatActivity---onDestroy");
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
        // This message carries a String in obj, which is shown to the user as a toast.
        case 111222336:
            String info = (String) msg.obj;
            BaseApplication.show_toast(mContext, info);
            break;

        default:
            break;
        }
    }
    
    @Override
    public void onVideoClick(MessageModel msg) {
    }

    @Override
    public Bitmap getEmojBitmap(String infoId) {
        return null;
    }

    @Override
    public void setMsgAsReaded(MessageModel msg) {
        getImLogic().set1V1MsgAsReaded(msg);
    }
    
    @Override
    public void onLocationImageClick(MessageModel msg) {
    }
    
    @Override
    public void downLocationImage(MessageModel msg) {
    }

    @Override
    public void send(String textCnt) {
    	// Three cases: fid set and logged in sends over XMPP; fid set but offline asks for a
    	// heartbeat and still delivers by SMS; no fid goes straight to SMS.
    	if(!StringUtil.isNullOrEmpty(fid)) {
    		if (XmppTool.getConnectionWithoutConnect()!=null&&XmppTool.getConnectionWithoutConnect().isConnected()
    				&&XmppTool.getConnectionWithoutConnect().isAuthenticated()) {
    			getImLogic().send1V1Message(fid, fmobile, mFriendNickName, textCnt);
    		} else {
    			Logger.v(TAG, "con NOT good,发送");
    			showToast("xmpp未登录，不能发送多媒体消息，正在努力登录中...");
    			// Only asks for the XMPP link to be restored; this message itself is still sent by
    			// SMS on the next line.
    			sendBroadcast(new Intent("actiontosendheartbeat_baseline"));
    			getImLogic().sendServerSMSAndInsertHistory(textCnt,fmobile,fid,-1);
    		}
    	} else {
            Logger.e("TAG", "对方没绑定xmpp账号，发送的是走服务的短信");
            getImLogic().sendServerSMSAndInsertHistory(textCnt,fmobile,fid,-1);
        }
    }
    
    @Override
    public void sendMediaMsg(final String textCnt, final String localfilepath, final MessageModel media) {
    	if(!StringUtil.isNullOrEmpty(fid)) {
    		// The sender and session fields are filled before any send, so the stored record
    		// matches on either path; "-1" is what RecentActivity reads as one-to-one.
    		media.setSender(BaseApplication.im_preferenceProvider.getXmppAccount());
    		media.setSendername(BaseApplication.im_preferenceProvider.getXmppname());
    		media.setGversion("-1");
    		media.setSessiontitle(mFriendNickName);
    		media.setSessionid(fid);
    		if (XmppTool.getConnectionWithoutConnect()!=null&&XmppTool.getConnectionWithoutConnect().isConnected()
    				&&XmppTool.getConnectionWithoutConnect().isAuthenticated()) {
    			Logger.v(TAG, "con is good,prepare send MediaMsg");
    			getImLogic().send1V1Message(fid, localfilepath, media);
    		} else {
    			Logger.v(TAG, "con NOT good,提示不能发送语音");
        		Logger.v(TAG, "1111111="+(XmppTool.getConnectionWithoutConnect()!=null));
    			// The retry runs once, on a plain thread, without checking the connection again;
    			// any exception is only printed.
    			new Thread() {
                		@Override
                		public void run() {
                			try {
                				sleep(2000);
                				getImLogic().send1V1Message(fid, localfilepath, media);
                			} catch (Exception e) {
                				e.printStackTrace();
                			}
                    	}
                	}.start();
    		}
    	} else {
    		showToast("对方没绑定xmpp账号，不能发送多媒体消息");
        }
    }

    @Override
    protected BaseMsgAdapter buildMsgAdapter(int curMsgCnt) {
        // Rows come from the one-to-one list for fid, limited to curMsgCnt by setCount, and the
        // adapter re-queries itself when the data changes.
        BaseMsgCursorWrapper cursor = getImLogic().get1V1MsgList(fid);
        Logger.i(TAG, "buildMsgAdapter()2 "+(cursor==null));
        cursor.setCount(curMsgCnt);
        return new SingleMsgAdapter(this, cursor, true);
    }
    
    private class SingleMsgAdapter extends BaseMsgAdapter {
        public SingleMsgAdapter(Context context, BaseMsgCursorWrapper c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        protected Drawable getFace(MessageModel bean) {
            return mFriendFace;
        }

        @Override
        protected String getDisplayName(MessageModel bean) {
            return mFriendNickName;
        }

        @Override
        protected String getTypeSendOrReceive(Cursor cursor) {
        	// Reads the stored direction column, which tells the parent adapter whether a row was
        	// sent or received.
        	return cursor.getString(cursor.getColumnIndex("sendorrec"));
        }

        @Override
        protected String getMsgtype(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex("msgtype"));
        }

    }

    @Override
    protected List<String> getUnreadAudioMsgIds() {
        // Unread audio ids are looked up by the user's own XMPP account, not by fid.
        return getImLogic().get1V1UnreadAudioMsgIds(
                AppApplication.im_preferenceProvider.getXmppAccount());
    }

    @Override
    protected void registerObserver() {
        getImLogic().register1V1DataObserver(fid);
    }

    @Override
    protected void unregisterObserver() {
        getImLogic().unregister1V1DataObserver(fid);
    }

    @Override
    protected void initData() {
    	// When opened from RecentActivity only xmppid and nickname are present, so fmobile,
    	// facelocalpath and faceurl are null here.
    	fid = getIntent().getStringExtra("xmppid");
    	mFriendNickName = getIntent().getStringExtra("nickname");
    	fmobile = getIntent().getStringExtra("mobile");
    	facelocalpath = getIntent().getStringExtra("facelocalpath");
    	faceurl = getIntent().getStringExtra("faceurl");
    	mFriendFace = getImLogic().getFace(facelocalpath, faceurl);
    	setTitle(mFriendNickName);
    	setTitleButtonString("返回","");
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
        // Without an XMPP id the extra chat actions are switched off, matching send and
        // sendMediaMsg, which cannot use XMPP then.
        if (StringUtil.isNullOrEmpty(fid)) {
            setChatMoreUnable();
        }
    }

    @Override
    protected void deleteMsg(final String msgId) {
    }

    @Override
    protected void transferMsg(final String msgId, final ArrayList<String> toUserIds) {
    }

    @Override
    protected void resendMsg(final MessageModel msg) {
    }
    
    @Override
    public void onUserPhotoClick(MessageModel msg) { 
    }
 
	@Override
	public void onRightButtonClick() {
		if(!StringUtil.isNullOrEmpty(fmobile)) {
			// Places the call directly rather than opening the dialler, so the app needs the
			// CALL_PHONE permission; surrounding spaces are trimmed from the number.
			Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fmobile.trim()));
			context.startActivity(it);
		}
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public String getFjid() {
		// Returns "" instead of null so callers can use the result without a null check.
		return StringUtil.isNullOrEmpty(fid)?"":fid;
	}

	public void getFailedMsg() {
		
	}
}
