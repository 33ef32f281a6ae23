/*
 * Shows one notice passed in the launching intent: a list header holds its title, author, time,
 * HTML body and attachment rows, the list below pages through its comments, and a chat-style input
 * bar posts new comments. Network callbacks never touch views; they post message codes to the
 * handler, and handleMsg updates the adapter and ends the list's refresh and load-more states.
 * pageNo is shared by onRefresh, onMore and initData, so a refresh resets it to 1 and a load-more
 * advances it before each request.
 */
package com.evberia.app.weibo.ui.notice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatix.chatxmpp.ui.bottom.ChatBottomView;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.NotiCommentAdapter;
import com.evberia.app.weibo.bean.Attachment;
import com.evberia.app.weibo.bean.NotificationBean;
import com.evberia.app.weibo.bean.NotificationCommentBean;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.UriUtil;
import com.evberia.app.weibo.view.MoMoRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 通知详情: 正文(HTML)、附件、评论列表, 底部输入框发表评论
 */
public class NotificationDetailActivity extends MyBaseActivity implements
		ChatBottomView.onSendMessageListener, MoMoRefreshListView.OnRefreshListener,
		MoMoRefreshListView.OnMoreListener {
	private final String TAG = "NotificationDetailActivity";
	/**
	 * Message codes private to this screen, handled in handleMsg alongside the shared Common
	 * codes.
	 */
	private static final int INIT_DATA_SUCCESS = 123128;
	private static final int LAST_PAGE = 123129;
	private static final int PUBLISH_COMMENT_SUCCESS = 668;

	private NotificationBean bean;
	private MoMoRefreshListView lv;
	private NotiCommentAdapter adapter;
	private ChatBottomView chatBottomView;
	/**
	 * Comments from every loaded page; page 1 replaces the contents, later pages append, and this
	 * same list goes to the adapter on every success.
	 */
	private ArrayList<NotificationCommentBean> data = new ArrayList<NotificationCommentBean>();
	/**
	 * Also the last-page threshold: a reply with fewer than 10 comments means there are no more.
	 */
	private int pageSize = 10;
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);
		// The notice must be in the extra "bean"; initViews reads it at once to fill the header.
		bean = (NotificationBean) getIntent().getSerializableExtra("bean");
		initTitle();
		initViews();
		// Runs after initViews, which creates lv and registers this activity as its refresh
		// listener, so the first page of comments can load.
		lv.onManualRefresh();
	}

	@Override
	protected void initViews() {
		lv = (MoMoRefreshListView) findViewById(R.id.lv);
		LayoutInflater li = LayoutInflater.from(context);
		View header = li.inflate(R.layout.item_notification_detail_header, null);
		((TextView) header.findViewById(R.id.tv_title)).setText(bean.getNoticeTitle());
		((TextView) header.findViewById(R.id.tv_username)).setText(bean.getUsername());
		((TextView) header.findViewById(R.id.tv_time)).setText(bean.getCreateTime());
		((WebView) header.findViewById(R.id.wb)).loadDataWithBaseURL(null, bean.getNoticeContent(), "text/html", "utf-8", null);
		LinearLayout news_fujian = (LinearLayout) header.findViewById(R.id.news_fujian);
		if (bean.getAttachments() != null) {
			// 附件与正文图片同样按上传者存放: oainfo/公司/notice/上传者/公司/文件名
			for (final Attachment a : bean.getAttachments()) {
				View v = li.inflate(R.layout.attachview2, news_fujian, false);
				((TextView) v.findViewById(R.id.attach_name)).setText(a.getWjmc());
				((TextView) v.findViewById(R.id.attach_size)).setText(a.getWjkjxs());
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The download address combines the company code, the notice module
						// constant, the notice uid and the attachment's file name, and is opened
						// by whatever app handles ACTION_VIEW.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Common.getURL_DOWNLOAD_PIC(
								AppApplication.preferenceProvider.getCompanyCode(), Common.NOTICE_MODEL, bean.getUid(), a.getWjmc()))));
					}
				});
				news_fujian.addView(v);
			}
		}
		// Added as a non-selectable header, so it scrolls with the comments but never acts as a
		// clickable comment row.
		lv.addHeaderView(header, null, false);
		adapter = new NotiCommentAdapter(context);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(this);
		lv.setOnMoreListener(this);

		String uid = AppApplication.preferenceProvider.getUid();
		chatBottomView = (ChatBottomView) findViewById(R.id.chat_bottom_notice);
		chatBottomView.setInitParam(this, UriUtil.getLocalStorageDir(uid, UriUtil.LocalDirType.VOICE), UriUtil.getLocalStorageDir(uid, UriUtil.LocalDirType.IMAGE), findViewById(R.id.rl_notice_detail));
		// Audio and the more panel are switched off, so only text input reaches sendText.
		chatBottomView.setAudioStatus(false);
		chatBottomView.setMoreStatus(false);
		chatBottomView.setOnSendMessageListener(this);
	}

	/**
	 * 取第 pageNo 页评论; 第1页替换列表, 之后的页追加
	 */
	@Override
	protected void initData() {
		AppApplication.dataProvider.getNotificationCommentList(bean.getId(), pageNo, pageSize, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				Logger.d(TAG, t.toString());
				try {
					ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
					// Only code "000" counts as success; a null result, any other code or a parse
					// exception falls through to the onFailure call below.
					if (result != null && result.getCode().equals("000")) {
						ArrayList<NotificationCommentBean> tempdata = GsonUtil.getGson().fromJson(result.getData(),
								new TypeToken<List<NotificationCommentBean>>() {}.getType());
						if (pageNo == 1) {
							data.clear();
						}
						data.addAll(tempdata);
						// With pageSize 10, a page of 7 comments sends LAST_PAGE before
						// INIT_DATA_SUCCESS, so load-more is hidden and the list still updates.
						if (tempdata.size() < pageSize) {
							handler.sendEmptyMessage(LAST_PAGE);
						}
						handler.sendEmptyMessage(INIT_DATA_SUCCESS);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Calls this callback's own onFailure, so a bad reply rolls back pageNo and shows
				// the same error as a network failure.
				onFailure(null, 0, null);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Undoes the increment from onMore so the next load-more asks for the same page
				// again; a failure on page 3 leaves pageNo at 2, and page 1 is never decremented.
				if (pageNo > 1) {
					pageNo--;
				}
				handler.sendMessage(handler.obtainMessage(Common.ERROR, "查询失败"));
			}
		});
	}

	@Override
	public void sendText(String content) {
		NotificationCommentBean comment = new NotificationCommentBean();
		comment.setNoticeId(bean.getId());
		comment.setCreateUid(AppApplication.preferenceProvider.getUid());
		comment.setCreateTime(DateUtil.getFormatTimeStringForFriendManager(new Date()));
		comment.setCommentContent(content);
		AppApplication.dataProvider.addNewNoticeComment(comment, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				handler.sendEmptyMessage(Common.SHOWPROGRESS);
			}

			@Override
			public void onSuccess(Object t) {
				handler.sendEmptyMessage(Common.HIDEPROGRESS);
				ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
				if (result != null && result.getCode().equals("000")) {
					handler.sendEmptyMessage(PUBLISH_COMMENT_SUCCESS);
				} else {
					// With no parsable result the fixed failure text is shown; otherwise the
					// server's description is shown.
					handler.sendMessage(handler.obtainMessage(Common.ERROR, result == null ? "评论失败" : result.getDescription()));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.sendEmptyMessage(Common.HIDEPROGRESS);
				handler.sendMessage(handler.obtainMessage(Common.ERROR, "评论失败"));
			}
		});
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case INIT_DATA_SUCCESS:
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			break;
		case LAST_PAGE:
			lv.hideMoreload();
			break;
		case Common.ERROR:
			showCustomToast(msg.obj.toString());
			break;
		// Returns before the completion calls: clearing the input and starting a manual refresh
		// reloads page 1, whose own success or error message later ends the refresh state.
		case PUBLISH_COMMENT_SUCCESS:
			chatBottomView.setTextContent("");
			lv.onManualRefresh();
			return;
		default:
			return;
		}
		// Reached for list loads and errors alike, so both the pull-to-refresh and load-more
		// indicators close, whichever one was running.
		lv.onRefreshComplete();
		lv.onMoreloadComplete();
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		initData();
	}

	@Override
	public void onMore() {
		pageNo++;
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先收起表情面板
		if (keyCode == KeyEvent.KEYCODE_BACK && chatBottomView.isBottomShowing()) {
			chatBottomView.hideBottomShow();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onLeftClick(View v) {
		finish();
	}

	@Override
	protected void onRightClick(View v) {
	}

	@Override
	protected void registObserver() {
	}

	@Override
	protected void unRegistObserver() {
	}
}
