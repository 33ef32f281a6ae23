/*
 * Shows one work task. A header carries its title, description, creator, creation time,
 * edit/finish/delete buttons and a grid of participants. Below it sits a paged list of progress
 * posts with their comment threads, and a bottom input bar sends replies. The task arrives as a
 * serialized bean or as an id alone. Every onResume reloads it through initData, and its result
 * reaches handleMsg as REFRESHWORKDETAIL, which checks membership, fills the header and loads
 * participants. All network and worker callbacks report back only by sending handler messages. A
 * reply needs OnCommentClick to fill newBean and wpBean before sendText runs.
 */
package com.evberia.app.weibo.ui.work;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.WorkProceeGVAdapter;
import com.evberia.app.weibo.adapter.WorkProceeLVAdapter;
import com.evberia.app.weibo.bean.BaseBean;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.bean.WorkBean;
import com.evberia.app.weibo.bean.WorkCommentBean;
import com.evberia.app.weibo.bean.WorkProceeBean;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.db.InboxDBUtils;
import com.evberia.app.weibo.db.UnreadDBUtils;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.UriUtil;
import com.evberia.app.weibo.view.GridViewWithoutScroll;
import com.evberia.app.weibo.view.MoMoRefreshListView;
import com.dordatix.chatxmpp.ui.bottom.ChatBottomView;
import com.evberia.app.weibo.view.selectpic.Bimp;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;

public class WorkDetailActivity extends MyBaseActivity implements
		MoMoRefreshListView.OnMoreListener, WorkProceeLVAdapter.OnWorkDetailCommentClickListener, View.OnClickListener,
		ChatBottomView.onSendMessageListener, MoMoRefreshListView.OnRefreshListener {
	/**
	 * Tag passed to Logger in every callback of this screen.
	 */
	private final String TAG = "WorkDetailActivity";
	private MoMoRefreshListView lv;

	private WorkProceeLVAdapter lvAdapter;
	private GridViewWithoutScroll gv;
	private WorkProceeGVAdapter gvAdapter;
	private ImageView common_title_right;

	private TextView tv_work_delete;
	private TextView tv_work_done;
	private TextView tv_work_update;
	private LinearLayout ll_work_operate;

	// thread数据
	private ArrayList<ContactBean> cbList;
	// 返回 list
	private ArrayList<WorkProceeBean> wpList;
	/**
	 * Screen-specific handler codes; handleMsg switches on them together with the Common codes, so
	 * they must not share a value with any of those or the switch will not compile.
	 */
	private static final int ATTENT_PEOPLE = 666;
	private static final int REFRESHWORKDETAIL = 667;
	private static final int PUBLISH_COMMENT_SUCCESS = 668;
	private static final int DELETEORDONEWORK = 7777;

	/**
	 * Null until the intent supplies it or getWorkDetail succeeds, which is why most methods check
	 * it first; each successful detail load replaces it.
	 */
	private WorkBean workBean;

	/**
	 * Id used for the network requests and as the session key in the inbox and unread tables.
	 */
	private String workid;

	private String user_id;

	// header布局
	private ImageView iv_hometab;
	private TextView tv_description;
	private TextView tv_joinernum;
	private TextView tv_work_worktitle;
	private TextView tv_work_peopelename;
	private TextView tv_work_createtime;
	private ContactBean contactBean;

	private ChatBottomView chatBottomView;
	private ContactDBUtils contactDBUtils;
	private InboxDBUtils inboxDBUtils;
	// unreaddb
	private UnreadDBUtils unreadDBUtils;
	// header布局
	private LinearLayout header;
	/**
	 * Paging is 1-based. onRefresh resets pageNo to 1, and onMore increments it before requesting.
	 */
	private int pageSize = 10;
	private int pageNo = 1;
	/**
	 * Progress post the user is replying to, chosen in OnCommentClick; sendText and
	 * PUBLISH_COMMENT_SUCCESS both read it.
	 */
	private WorkProceeBean wpBean = null;
	/**
	 * Reply being composed. It stays null until the first comment click, and sendText then only
	 * shows a failure toast.
	 */
	private WorkCommentBean newBean = null;
	/**
	 * Which form the next tap on iv_hometab shows: true means the full participant list, false
	 * means the first eight.
	 */
	private boolean isShowAll = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workdetail);
		contactDBUtils = new ContactDBUtils(context);
		inboxDBUtils = new InboxDBUtils(context);
		unreadDBUtils=new UnreadDBUtils(context);
		// With a bean, membership is checked at once. With only an id, the check waits until the
		// detail arrives in handleMsg.
		workBean = (WorkBean) getIntent().getSerializableExtra("workbean");
		if(workBean==null){
			workid = getIntent().getStringExtra("workid");
		}else{
			workid = workBean.getUid();
			checkMeIn();
		}
		// Runs after the branch because workid is only known once one of the two paths has set it.
		inboxDBUtils.clearUnreadBySessionid(workid);
		// Read before initViews, because initChatBottomView builds the voice and image directories
		// from user_id.
		user_id = AppApplication.preferenceProvider.getUid();
		initTitle();
		// Both lists exist before onResume starts any load whose callbacks or handler messages
		// touch them.
		cbList = new ArrayList<ContactBean>();
		wpList = new ArrayList<WorkProceeBean>();
		initViews();
		initEvents();
		initUmeng();
	}

	public void initUmeng(){
		
	}
	@Override
	protected void initViews() {
		common_title_right = (ImageView) findViewById(R.id.common_title_right);
		lv = (MoMoRefreshListView) findViewById(R.id.lv);
		lvAdapter = new WorkProceeLVAdapter(context);
		gvAdapter = new WorkProceeGVAdapter(context);
		// The header is inflated without a parent, so the header widgets below are looked up
		// through header rather than through the activity.
		header = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.item_work_detailtitle, null);
		iv_hometab = (ImageView) header.findViewById(R.id.iv_hometab);
		tv_description = (TextView) header.findViewById(R.id.tv_description);
		tv_work_worktitle = (TextView) header
				.findViewById(R.id.tv_work_worktitle);
		tv_work_peopelename = (TextView) header
				.findViewById(R.id.tv_work_peopelename);
		tv_work_createtime = (TextView) header
				.findViewById(R.id.tv_work_createtime);

		ll_work_operate = (LinearLayout) header
				.findViewById(R.id.ll_work_operate);
		tv_work_update = (TextView) header.findViewById(R.id.tv_work_update);
		tv_work_delete = (TextView) header.findViewById(R.id.tv_work_delete);
		tv_work_done = (TextView) header.findViewById(R.id.tv_work_done);

		tv_joinernum = (TextView) header.findViewById(R.id.tv_joinernum);
		gv = (GridViewWithoutScroll) header.findViewById(R.id.gv);
		gv.setAdapter(gvAdapter);
		lv.addHeaderView(header);
		lv.setAdapter(lvAdapter);
		// The adapter reports reply taps back to OnCommentClick with the tapped view and the
		// position in wpList.
		lvAdapter.setOnCommentClickListener(this);
		initChatBottomView();
	}
	
	public void refreshThreeButton(){
		Drawable done = getResources().getDrawable(R.drawable.btn_work_detail_done);
		Drawable delete = getResources().getDrawable(R.drawable.btn_work_detail_delete);
		Drawable update = getResources().getDrawable(R.drawable.btn_work_detail_update);
        // setCompoundDrawables draws nothing unless bounds are set, so each icon gets an explicit
        // 32×32 box at the top-left.
        done.setBounds(0, 0, 32, 32);//第一0是距左边距离，第二0是距上边距离，32分别是长宽  
        delete.setBounds(0, 0, 32, 32);//第一0是距左边距离，第二0是距上边距离，32分别是长宽  
        update.setBounds(0, 0, 32, 32);//第一0是距左边距离，第二0是距上边距离，32分别是长宽   
		tv_work_delete.setCompoundDrawables(delete, null, null, null);
		tv_work_done.setCompoundDrawables(done, null, null, null);
		tv_work_update.setCompoundDrawables(update, null, null, null);
		// The operation row appears only when the current user owns the task. For a finished task
		// (status 2), edit and finish are hidden and only delete remains.
		if (workBean != null
				&& AppApplication.preferenceProvider.getUid().equals(
						workBean.getOwnerId())) {
			ll_work_operate.setVisibility(View.VISIBLE);
			if (workBean.getStatus() == 2) {// 任务已结束
				tv_work_update.setVisibility(View.GONE);
				tv_work_done.setVisibility(View.GONE);
			}
		}
	}

	public void initEvents() {
		tv_work_update.setOnClickListener(this);
		tv_work_delete.setOnClickListener(this);
		tv_work_done.setOnClickListener(this);
		lv.setOnMoreListener(this);
		lv.setOnRefreshListener(this);
		iv_hometab.setOnClickListener(this);
	}

	public void initChatBottomView(){
		chatBottomView= (ChatBottomView) findViewById(R.id.chat_bottom_workdetail);
		chatBottomView.bringToFront();
		// Voice and image files go to per-user local directories; the last argument is the
		// screen's root layout.
		chatBottomView.setInitParam(this, UriUtil.getLocalStorageDir(user_id, UriUtil.LocalDirType.VOICE), UriUtil.getLocalStorageDir(user_id, UriUtil.LocalDirType.IMAGE),findViewById(R.id.rl_workdetail));
		// Audio and the extra panel are switched off, so the bar sends text only.
		chatBottomView.setAudioStatus(false);
		chatBottomView.setMoreStatus(false);
		chatBottomView.setOnSendMessageListener(this);
	}


	@Override
	public void OnCommentClick(View view, int pos) {
		
		// Finished tasks refuse new replies before the input bar is shown.
		if(workBean!=null && workBean.getStatus()==2){//2:任务已完成
			showCustomToast("任务已完成，不能再评论");
		}else{
			
			chatBottomView.setVisibility(View.VISIBLE);
			chatBottomView.setTextContent("");
			newBean = new WorkCommentBean();
			// The tag of the clicked view picks the target. A progress post makes its author the
			// addressee and its uid the parent (isProgress "true"). A comment makes that comment's
			// author the addressee but keeps the same parent post (isProgress "false"). Any other
			// tag returns before the keyboard opens.
			BaseBean tempBean =(BaseBean)view.getTag();
			wpBean=wpList.get(pos);
			if(tempBean instanceof WorkProceeBean){
				WorkProceeBean wProceeBean=(WorkProceeBean)tempBean;
				newBean.setToUid(wProceeBean.getOwnerId());//被评论者id
				// The post's author name comes from the local contacts and becomes empty when the
				// uid is unknown, giving a hint of "回复:".
				ContactBean temp=contactDBUtils.getContactByUid(wProceeBean.getOwnerId());
				newBean.setToName(temp==null?"":temp.getName());//被评论者name
				newBean.setSuperMsgId(wProceeBean.getUid());
				newBean.setOwnerId(AppApplication.preferenceProvider.getUid());//评论人id
				newBean.setOwnerName(AppApplication.preferenceProvider.getUsername());//评论人name
				newBean.setDatetime(DateUtil.getCurrentDateString());
				newBean.setStatus(wProceeBean.getStatus());
				newBean.setType(wProceeBean.getType());
				newBean.setIsProgress("true");
			}else if(tempBean instanceof WorkCommentBean){
				WorkCommentBean wCommentBean=(WorkCommentBean)tempBean;
				newBean.setToUid(wCommentBean.getOwnerId());//被评论者id
				newBean.setToName(wCommentBean.getOwnerName());//被评论者name
				newBean.setOwnerId(AppApplication.preferenceProvider.getUid());//评论人id
				newBean.setOwnerName(AppApplication.preferenceProvider.getUsername());//评论人name
				// Status and type for a reply to a comment come from the parent post in wpBean,
				// because the comment bean is not read for them.
				newBean.setSuperMsgId(wCommentBean.getSuperMsgId());
				newBean.setStatus(wpBean.getStatus());
				newBean.setType(wpBean.getType());
				newBean.setIsProgress("false");
			}else{
				return;
			}
			
			// The hint names the addressee, for example "回复Li:", and the cursor moves to the end
			// of any text before the keyboard opens.
			chatBottomView.getInputView().setHint("回复"+newBean.getToName()+":");
			chatBottomView.getInputView().setSelection(chatBottomView.getInputView().length());
			showSoftKeyBoard(chatBottomView.getInputView());
		}
		
	}

	@Override
	public void sendText(String content) {
		MobclickAgent.onEvent(context, "sendWorkProcceComment");
		// In debug mode nothing is sent and no message is posted.
		if(!Common.debug){
			if(newBean==null){
				showCustomToast("发送失败");
			}else{
				// The pattern removes every whitespace character, including spaces inside the
				// text, so "好 的\n" is sent as "好的".
				Matcher m=Pattern.compile("\\s*|\t|\r|\n").matcher(content);
				newBean.setContent(m.replaceAll(""));
				// The parent post's content, type and status travel with the reply, taken from
				// wpBean rather than newBean.
				AppApplication.dataProvider.addNewProceeComment(
						AppApplication.preferenceProvider.getCompanyCode(),
						String.valueOf(AppApplication.mVersionCode),
						AppApplication.preferenceProvider.getUid(),
						newBean.getToUid(), 
						AppApplication.preferenceProvider.getUsername(),
						newBean.getToName(),
						DateUtil.getCurrentDateString(),
						newBean.getSuperMsgId(),
						newBean.getContent(), 
						wpBean.getContent(),
						newBean.getIsProgress(),
						null, 
						null, 
						null, 
						wpBean.getType(),
						wpBean.getStatus(), 
						new AjaxCallBack<Object>(){
							@Override
							public void onStart() {
								super.onStart();
								handler.sendEmptyMessage(Common.SHOWPROGRESS);
							}
							@Override
							public void onSuccess(Object t) {
								try {
									handler.sendEmptyMessage(Common.HIDEPROGRESS);
									Logger.d(TAG, t.toString());
									ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
									// Only a parsed result whose code equals "000" counts as
									// success. Any other result shows its server description, and
									// a null result shows a generic failure.
									if (result != null&&result.getCode().equals("000")) {
										// On success the reply is appended locally in handleMsg;
										// the progress list is not reloaded from the server.
										handler.sendEmptyMessage(PUBLISH_COMMENT_SUCCESS);
									} else {
										Message msg = handler.obtainMessage();
										msg.what = Common.ERROR;
										msg.obj = result == null ? "评论失败"
												: result.getDescription();
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Message msg = handler.obtainMessage();
									msg.what = Common.ERROR;
									msg.obj = "评论失败";
									handler.sendMessage(msg);
								}
							}
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								handler.sendEmptyMessage(Common.HIDEPROGRESS);
								Logger.e(TAG, "" + t.toString());
								Message msg = handler.obtainMessage();
								msg.what = Common.ERROR;
								msg.obj = "评论失败";
								handler.sendMessage(msg);
							}
				});
			}
		}
	}

	@Override
	protected void initData() {
		// Debug mode skips both the detail request and the first list load.
		if (!Common.debug) {
			AppApplication.dataProvider.getWorkDetail(
					AppApplication.preferenceProvider.getCompanyCode(),
					workid,
					new AjaxCallBack<Object>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							Logger.d(TAG, t.toString());
							Message msg = handler.obtainMessage();
							try {
								ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
								if (result != null&&result.getCode().equals("000")) {
									// The server copy replaces workBean here, and the
									// REFRESHWORKDETAIL message makes the views use it on the
									// handler's thread.
									workBean = (WorkBean) GsonUtil.getObject(result.getData(), WorkBean.class);
									handler.sendEmptyMessage(REFRESHWORKDETAIL);
								} else {
									msg.what = Common.ERROR;
									msg.obj = result == null ? "查询失败"
											: result.getDescription();
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								msg.what = Common.ERROR;
								msg.obj = "查询失败";
								handler.sendMessage(msg);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							Logger.e(TAG, "" + t.toString());
							handler.sendEmptyMessage(Common.HIDEPROGRESS);
							Message msg = handler.obtainMessage();
							msg.what = Common.ERROR;
							msg.obj = "查询失败";
							handler.sendMessage(msg);
						}
					});
			// The list's own refresh starts only while no progress is loaded, so returning to this
			// screen keeps the pages already fetched.
			if(wpList==null||wpList.size()==0){
				lv.onManualRefresh();	
			}
		}
	}
	
	public void initProceeList() {
		AppApplication.dataProvider.getWorkDetailProceeList(
				AppApplication.preferenceProvider.getCompanyCode(),
				String.valueOf(AppApplication.mVersionCode),
				workBean!=null?workBean.getUid():workid,
						pageNo, 
						pageSize,
						true,
			new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onSuccess(Object t) {
					Logger.d(TAG, t.toString());
					Message msg = handler.obtainMessage();
					try {
						ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
						if (result != null&&result.getCode().equals("000")) {
							Type dataType = new TypeToken<List<WorkProceeBean>>() {}.getType();
							try{
								ArrayList<WorkProceeBean> data=GsonUtil.getGson().fromJson(result.getData(),dataType);
								// Example with pageSize 10: a page of 7 items hides load-more
								// because no further page can follow. Page 1 clears the list
								// first, so a refresh replaces it, while later pages append.
								if(data!=null){
									//表示后面已经没有数据了
									if (data.size() < pageSize) 
										handler.sendEmptyMessage(Common.HIDEMORE);
									if (pageNo == 1)
										wpList.clear();
									wpList.addAll(data);
									handler.sendEmptyMessage(Common.REFRESH);
								}else{
									// A null data list counts as no page: the number steps back so
									// the next load-more asks for the same page again.
									if (pageNo > 1)
										pageNo--;
									handler.sendEmptyMessage(Common.HIDEMORE);
								}
							}catch(JsonSyntaxException je){
								if (pageNo > 1)
									pageNo--;
								handler.sendEmptyMessage(Common.HIDEMORE);
								msg.what = Common.ERROR;
								msg.obj = result.getData();
								handler.sendMessage(msg);
							}
						} else {
							if (pageNo > 1)
								pageNo--;
							msg.what = Common.ERROR;
							msg.obj = result == null ? "查询失败": result.getDescription();
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (pageNo > 1)
							pageNo--;
						msg.what = Common.ERROR;
						msg.obj = "查询失败";
						handler.sendMessage(msg);
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Logger.e(TAG, "" + t.toString());
					if (pageNo > 1)
						pageNo--;
					handler.sendEmptyMessage(Common.HIDEPROGRESS);
					Message msg = handler.obtainMessage();
					msg.what = Common.ERROR;
					msg.obj = strMsg;
					handler.sendMessage(msg);
				}
			});
	}

	public void initWorkHeaderInfo() {
		if (workBean != null) {
			tv_description.setText(workBean.getDescribe());
			tv_work_createtime.setText(workBean.getDatetime());
			tv_work_worktitle.setText(workBean.getTitle());
		    if (workBean.getStatus() == 2) {// 任务已结束
				// Hides the title-bar button that opens the progress publisher once the task is
				// finished.
				common_title_right.setVisibility(View.GONE);// 隐藏发布动态
			}
			
			// If the lookup throws or finds nothing, the creator name is not updated.
			try {
				contactBean = contactDBUtils.getContactByUid(workBean.getOwnerId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (contactBean != null) {
				tv_work_peopelename.setText(contactBean.getName());
			}
			refreshThreeButton();
		}
	}

	public void initAttendPeopleData() {
		// Contact lookups run on a worker thread, and the result reaches the views only through
		// the ATTENT_PEOPLE message.
		new Thread(new Runnable() {
			public void run() {
				try {
					if (workBean != null) {
						cbList.clear();
						ArrayList<String> joiners = workBean.getJoinIds();
						// Each joiner id adds exactly one entry, null when the uid is not in the
						// contacts, so cbList has as many entries as there are joiners.
						for (String uid : joiners) {
							ContactBean contactBean = contactDBUtils.getContactByUid(uid);
							cbList.add(contactBean);
						}
						handler.sendEmptyMessage(ATTENT_PEOPLE);
					}
				} catch (Exception e) {
					Logger.e(TAG, "" + e.getMessage());
					// Any exception, such as a missing joiner list, is shown as a "no participants
					// found" toast.
					handler.sendEmptyMessage(Common.HIDEPROGRESS);
					Message msg = handler.obtainMessage();
					msg.what = Common.ERROR;
					msg.obj = "未查询到参与人";
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	protected void onLeftClick(View v) {
		finish();
	}

	@Override
	protected void onRightClick(View v) {
		// 发布进度
		Intent intent = new Intent(context, PublishedProceeActivity.class);
		// Passes the current bean, which is still null if the detail has not loaded yet.
		intent.putExtra("workbean", workBean);
		startActivity(intent);
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case REFRESHWORKDETAIL:
			if (workBean != null) {
				// Runs on every successful detail load, so membership, header and participants
				// follow the latest server copy.
				checkMeIn();
				initWorkHeaderInfo();
				initAttendPeopleData();
			}
			break;
		case ATTENT_PEOPLE:
			if (cbList != null) {
				// The grid starts collapsed while the count shows the full size: 12 joiners show 8
				// faces and "(12)".
				changeGV(cbList,false);
				tv_joinernum.setText("(" + cbList.size() + ")");
				gvAdapter.notifyDataSetChanged();
			}
			break;
		case Common.REFRESH:
			if (wpList != null) {
				lvAdapter.setData(wpList);
				lvAdapter.notifyDataSetChanged();
			}
			break;
		case Common.HIDEMORE:
			lv.hideMoreload();
			break;
		case PUBLISH_COMMENT_SUCCESS:
			if (chatBottomView != null) {
				chatBottomView.setTextContent("");
				chatBottomView.setVisibility(View.GONE);
			}
			// The new reply joins the sub-messages of the post it answers, and that list is
			// created first if the post had none.
			ArrayList<WorkCommentBean> cdata = wpBean.getSubMsgs();
			if (cdata == null) {
				cdata = new ArrayList<WorkCommentBean>();
				wpBean.setSubMsgs(cdata);
			}
			cdata.add(newBean);
			lvAdapter.setData(wpList);
			lvAdapter.notifyDataSetChanged();
			showCustomToast("评论成功");
			hideInputWindow(chatBottomView);
			break;
		case DELETEORDONEWORK:
			finish();
			break;
		case Common.ERROR:
			// Errors only hide the input bar and show a toast when the bar exists; the message
			// text comes from msg.obj.
			if (chatBottomView != null) {
				chatBottomView.setVisibility(View.GONE);
				showCustomToast(msg.obj + "");
			}
			break;
		default:
			break;
		}
		// Runs after every message, including unrelated ones, so the list never stays in its
		// refreshing or loading-more state after a callback.
		lv.onRefreshComplete();// 刷新完成
		lv.onMoreloadComplete();// 加载更多完成
	}

	@Override
	protected void registObserver() {

	}

	@Override
	protected void unRegistObserver() {

	}

	@Override
	public void onMore() {
		// The page is advanced before the request. initProceeList rolls it back on every failure.
		pageNo++;
		initProceeList();
	}
	
	private AlertDialog notJoinedDialog  = null;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the membership dialog so it does not outlive the activity's window.
		if(notJoinedDialog!=null){
			notJoinedDialog.dismiss();
			notJoinedDialog=null;
		}
		Bimp.destroyBimp();
		// Each database helper is released once and then cleared to null.
		if (contactDBUtils != null) {
			contactDBUtils.release();
		}
		if (inboxDBUtils != null) {
			inboxDBUtils.release();
		}
		if (unreadDBUtils != null) {
			unreadDBUtils.release();
		}
		contactDBUtils = null;
		inboxDBUtils = null;
		unreadDBUtils = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 结束任务
		case R.id.tv_work_done:
			// Finishing, editing and deleting all go through doneOrDeleteWork, which enforces
			// ownership.
			doneOrDeleteWork(2);
			break;
		// 修改
		case R.id.tv_work_update:
			doneOrDeleteWork(1);
			break;
		// 删除
		case R.id.tv_work_delete:
			doneOrDeleteWork(3);
			break;
		case R.id.iv_hometab:
			// The first tap passes true and shows everyone, then the flag flips, so taps alternate
			// between full and first-eight views.
			changeGV(cbList ,isShowAll);
			gvAdapter.notifyDataSetChanged();
			if(isShowAll)
				isShowAll=false;
			else
				isShowAll=true;
			break;
		default:
			break;
		}
	}

	/**
	 * When flag is true the grid gets the cbList field and ignores beans. Otherwise lists longer
	 * than eight are cut down: 11 entries become the first 8, copied into a new list.
	 */
	public void changeGV(ArrayList<ContactBean> beans,boolean flag){
		if(flag){
			gvAdapter.setData(cbList);
		}else{
			if(beans.size()>8){
				ArrayList<ContactBean> cBeans = new ArrayList<ContactBean>();
				for(int i=0;i<8;i++){
					cBeans.add(beans.get(i));
				}
				gvAdapter.setData(cBeans);
			}else{
				gvAdapter.setData(beans);
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// A refresh always restarts from page 1, and initProceeList clears the old posts when that
		// page arrives.
		pageNo = 1;
		initProceeList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
		initUnread();
		MobclickAgent.onResume(this);
	}
	
	public void initUnread(){
		// Looks up the unread state for this task's session each time the screen resumes.
		unreadDBUtils.getUnreadBySession(workid);
	}
	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);
	}

	
	/**
	 * 
	 * @param flag
	 *            1:编辑 2:结束工作 3:删除
	 */
	public void doneOrDeleteWork(final int flag) {
		
		
		if (workBean != null) {
			// The ownership check covers all three flags, so a non-owner gets the same refusal
			// toast for edit as for finish and delete.
			if (!workBean.getOwnerId().equals(AppApplication.preferenceProvider.getUid())) {
				showCustomToast("非本人发起不能删除");
			} else {
				String title = "";
				String message = "";
				switch (flag) {
				case 1:// 编辑
					// Editing opens the work form with the current bean and returns without any
					// confirmation dialog.
					Intent intent = new Intent(this,PublishedWorkActivity.class);
					intent.putExtra("workbean", workBean);
					System.out.println("---编辑---"+workBean.getImportant());
					startActivity(intent);
					
					return;
				case 2:// 结束工作任务
					title = "结束任务";
					message = "确认结束任务吗？";
					break;
				case 3:// 删除工作任务
					title = "删除任务";
					message = "确认删除任务吗？";
					break;
				default:
					break;
				}
				// Title and message follow the flag; an unknown flag leaves both empty.
				AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Translucent_NoTitle);
				builder.setMessage(message);
				builder.setTitle(title);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (flag) {
						case 2:
							// Finishing sends the task uid; a "000" result shows the server
							// description and closes the screen through DELETEORDONEWORK.
							AppApplication.dataProvider.doneWork(
									workBean.getUid(),
									AppApplication.preferenceProvider.getCompanyCode(),
									AppApplication.mVersionName,
									new AjaxCallBack<Object>() {
										@Override
										public void onStart() {
											super.onStart();
											handler.sendEmptyMessage(Common.SHOWPROGRESS);
										}
										@Override
										public void onSuccess(Object t) {
											Logger.d(TAG, t.toString());
											Message msg = handler.obtainMessage();
											try {
												handler.sendEmptyMessage(Common.HIDEPROGRESS);
												ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
												// A parsed result without code "000" posts no
												// message, so the screen stays open with no toast.
												if (result != null&&result.getCode().equals("000")) {
													showCustomToast(result.getDescription());
													handler.sendEmptyMessage(DELETEORDONEWORK);
												} 
											} catch (Exception e) {
												msg.what = Common.ERROR;
												msg.obj = "结束工作任务失败";
												handler.sendMessage(msg);
											}
										}
										@Override
										public void onFailure( Throwable t, int errorNo,String strMsg) {
											handler.sendEmptyMessage(Common.HIDEPROGRESS);
											Message msg = handler.obtainMessage();
											msg.what = Common.ERROR;
											msg.obj = "结束工作任务失败";
											handler.sendMessage(msg);
										}
									});
							break;
						case 3:
							// Deletion sends "0" for a status-0 task and "1" for a status-2 task.
							// Any other status sends no request, and the dialog still closes.
							if (workBean.getStatus() == 0) {
								AppApplication.dataProvider.deleteWork(
										workBean.getUid(),
										"0",
										AppApplication.preferenceProvider.getCompanyCode(),
										AppApplication.mVersionName,
										new AjaxCallBack<Object>() {
											@Override
											public void onStart() {
												super.onStart();
												handler.sendEmptyMessage(Common.SHOWPROGRESS);
											}
											@Override
											public void onSuccess(Object t) {
												Logger.d(TAG, t.toString());
												Message msg = handler.obtainMessage();
												try {
													handler.sendEmptyMessage(Common.HIDEPROGRESS);
													ResultBaseBean result = (ResultBaseBean) GsonUtil
															.getObject(
																	t.toString(),
																	ResultBaseBean.class);
													if (result != null&&result.getCode().equals("000")) {
														showCustomToast(result.getDescription());
														handler.sendEmptyMessage(DELETEORDONEWORK);
													} 
												} catch (Exception e) {
													msg.what = Common.ERROR;
													msg.obj = "结束工作任务失败";
													handler.sendMessage(msg);
												}
											}
											@Override
											public void onFailure(Throwable t, int errorNo, String strMsg) {
												handler.sendEmptyMessage(Common.HIDEPROGRESS);
												Message msg = handler.obtainMessage();
												msg.what = Common.ERROR;
												msg.obj = "结束工作任务失败";
												handler.sendMessage(msg);
											}
										});
							} else if (workBean.getStatus() == 2) {
								AppApplication.dataProvider.deleteWork(
										workBean.getUid(),
										"1",
										AppApplication.preferenceProvider.getCompanyCode(),
										AppApplication.mVersionName,
										new AjaxCallBack<Object>() {
											@Override
											public void onStart() {
												super.onStart();
												handler.sendEmptyMessage(Common.SHOWPROGRESS);
											}
											@Override
											public void onSuccess(Object t) {
												Logger.d(TAG,t.toString());
												Message msg = handler.obtainMessage();
												try {
													handler.sendEmptyMessage(Common.HIDEPROGRESS);
													ResultBaseBean result = (ResultBaseBean) GsonUtil
															.getObject(
																	t.toString(),
																	ResultBaseBean.class);
													if (result != null&&result.getCode().equals("000")) {
														showCustomToast(result.getDescription());
														handler.sendEmptyMessage(DELETEORDONEWORK);
													} 
												} catch (Exception e) {
													msg.what = Common.ERROR;
													msg.obj = "结束工作任务失败";
													handler.sendMessage(msg);
												}
											}
											@Override
											public void onFailure(Throwable t, int errorNo, String strMsg) {
												handler.sendEmptyMessage(Common.HIDEPROGRESS);
												Message msg = handler.obtainMessage();
												msg.what = Common.ERROR;
												msg.obj = "结束工作任务失败";
												handler.sendMessage(msg);
											}
										});
							}
							break;
						default:
							break;
						}
						// The dialog closes right after the request is dispatched; the callbacks
						// report through the handler, not the dialog.
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
				});
				builder.create().show();
			}
		}
	}
	
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (chatBottomView != null) {
			// Back first closes the expanded bottom panel, then a visible input bar. Super is
			// skipped in both cases, so the activity stays open.
			if (keyCode == KeyEvent.KEYCODE_BACK && chatBottomView.isBottomShowing()) {
				chatBottomView.hideBottomShow();
				return false;
			}else if (keyCode == KeyEvent.KEYCODE_BACK && chatBottomView.getVisibility()==View.VISIBLE) {
				chatBottomView.setTextContent("");
				chatBottomView.setVisibility(View.GONE);
				return false;
			}
		}
		// All other keys, and Back with the input bar hidden, use the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	public void checkMeIn(){
		if(workBean!=null){
			ArrayList<String> joinerIds=workBean.getJoinIds();
			boolean hasme=false;
			// Compares each joiner id with the logged-in uid and stops at the first match.
			for(int i=0;i<joinerIds.size();i++){
				String tempuserid=joinerIds.get(i);
				if(tempuserid.equals(AppApplication.preferenceProvider.getUid())){
					hasme=true;
					break;
				}
			}
			
			// The dialog cannot be cancelled and its only button is the exit, which deletes the
			// inbox session for workid and closes the screen.
			if(!hasme){
				AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.Translucent_NoTitle);
				builder.setTitle("提示").setMessage("您不在这个工作任务～").setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//从库中删除此会话并关闭当前界面
						InboxDBUtils dbutils=new InboxDBUtils(context);
						dbutils.deleteInboxBeanBySessionid(workid);
						onLeftClick(null);
					}
				}).setCancelable(false);
				// Kept in a field so onDestroy can dismiss it.
				notJoinedDialog=builder.create();
				notJoinedDialog.show();
			}
		} 
	}
}
