/*
 * Shows one chat group's details and lets the user rename it, open its files, add or remove
 * members, or leave it. The group arrives as a GroupBean under "groupbean"; initData fetches fresh
 * details from the server by gid, saves them to the local group database and posts REFRESH.
 * handleMsg then rebuilds the member list from bean, taking each member from local contacts where
 * it can, and hands it to the grid adapter. Each edit sends a whole GroupBean to updateChatGroup,
 * and a "000" reply replaces bean with the server's copy. The shared fields bean, gid and
 * joiner_data link the network callbacks, the handler and the click handlers.
 */
package com.evberia.app.weibo.ui.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatix.chatxmpp.bean.GroupBean;
import com.dordatix.chatxmpp.bean.GroupMemberBean;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.JoinersViewAdapter;
import com.evberia.app.weibo.bean.ChatGroupBean;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.db.ChatGroupDBUtils;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.db.InboxDBUtils;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.view.GridViewWithoutScroll;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class ContactGroupDetailActivity extends MyBaseActivity implements
		View.OnClickListener, JoinersViewAdapter.OnItemPicClickListener {
	private static final String TAG = "ContactGroupDetailActivity";
	private Context context;
	private GridViewWithoutScroll gv;
	private JoinersViewAdapter adapter;
	/**
	 * Members shown in the grid. After REFRESH it holds one entry per element of
	 * bean.getGmembers(), in the same order, so a grid position also indexes the member list.
	 */
	private ArrayList<ContactBean> joiner_data;
	private Button exitbtn;
	private TextView tv_groupname;
	private LinearLayout ll_groupname, ll_files;
	private AlertDialog ad_delete;
	private ChatGroupDBUtils dbgroupUtils;
	private ContactDBUtils dbcontactutils;
	private InboxDBUtils dbinboxUtils;
	
	private final int UPDATEGROUP = 1120, EXITGROUP = 1121;
	/**
	 * Evaluates to 1122, the request code for the rename screen. It differs from 9, the member
	 * picker's request code, so onActivityResult can tell the two results apart.
	 */
	private final int REQUEST_UPDATEGNAME = UPDATEGROUP + 2;

	/**
	 * Current group state. Each successful server reply replaces it, and it becomes null if the
	 * reply data does not parse into a ChatGroupBean.
	 */
	private GroupBean bean;
	/**
	 * Set once in onCreate. Server replies are written to the local database only when their gid
	 * matches this value.
	 */
	private String gid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupdetail);
		context = this;
		// The database helpers are built before initData starts any request, because the callbacks
		// use them.
		dbgroupUtils=new ChatGroupDBUtils(context);
		dbcontactutils=new ContactDBUtils(context);
		dbinboxUtils=new InboxDBUtils(context);
		initTitle();
		showTitleRight();
		bean = (GroupBean) this.getIntent()
				.getSerializableExtra("groupbean");
		// With no "groupbean" extra, gid stays null, initData skips the fetch, and the screen
		// stays empty.
		if (bean != null) {
			gid = bean.getGid();
		}
		
		Logger.v(TAG,"gid="+gid);
		

		// initView must run before initData so that the adapter and views exist when REFRESH
		// arrives.
		initView();
		initData();
	}

	// 初始化View
	public void initView() {
		gv = (GridViewWithoutScroll) findViewById(R.id.gv);
		exitbtn = (Button) findViewById(R.id.btn_exit);
		exitbtn.setOnClickListener(this);
		adapter = new JoinersViewAdapter(context);
		adapter.setItemPicClickListener(this);
		gv.setAdapter(adapter);
		tv_groupname = (TextView) findViewById(R.id.tv_groupname);
		ll_groupname = (LinearLayout) findViewById(R.id.ll_groupname);
		ll_files = (LinearLayout) findViewById(R.id.ll_files);
		ll_groupname.setOnClickListener(this);
		ll_files.setOnClickListener(this);
	}

	// 初始化数据
	@Override
	public void initData() {
		// Starts with an empty list, so handleMsg never works on a null list even if no fetch
		// runs.
		joiner_data = new ArrayList<ContactBean>();
		//获取群组信息
		if (!StringUtil.isNullOrEmpty(gid)) {
			// Progress messages follow one pattern for every request here: SHOWPROGRESS when it starts
			// and HIDEPROGRESS when it ends, on success or failure.
			AppApplication.dataProvider.getChatGroupDetailByGid(gid,new AjaxCallBack<Object>(){
				@Override
				public void onStart() {
					super.onStart();
					handler.sendEmptyMessage(Common.SHOWPROGRESS);
				}
				
				@Override
				public void onSuccess(Object t) {
					Logger.i(TAG, t.toString()+"");
					handler.sendEmptyMessage(Common.HIDEPROGRESS);
					// A null result means the reply did not parse, which gives a format toast. A
					// parsed reply whose code is not "000" shows the server's description instead.
					ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
					if(result==null){
						showCustomToast("数据格式异常code-data-desc");
					}else{
						if(!result.getCode().equals("000")){
							showCustomToast(result.getDescription());
						}else{
							ChatGroupBean tempbean=(ChatGroupBean) GsonUtil.getObject(result.getData(), ChatGroupBean.class);
							// Only a parsed group whose gid equals the requested gid is saved
							// locally. A null or mismatched reply still reaches the REFRESH below.
							bean=tempbean==null?null:tempbean.change2ImGroupBean();
							if (bean != null&&gid.equals(bean.getGid())) {
								dbgroupUtils.groupCreateUpdate(tempbean);
								
								if (bean.getGmembers() != null) {
									joiner_data.clear();
									for (int i = 0; i < bean.getGmembers().size(); i++) {
										ContactBean tempcontact=dbcontactutils
												.getContactByXmppid(bean
														.getGmembers().get(i)
														.getXmppUserName());
										// Unknown members are added as null here, but REFRESH
										// clears and rebuilds this list with placeholders, so
										// these entries are not kept.
										joiner_data.add(tempcontact);
									}
								}
							}
							// Posted even when bean is null. In that case handleMsg leaves the
							// screen unchanged.
							handler.sendEmptyMessage(Common.REFRESH);
						}
						
					}
				}
				
				@Override
		        public void onFailure(Throwable t, int errorNo, String strMsg) {
					Logger.e(TAG, strMsg);
					handler.sendEmptyMessage(Common.HIDEPROGRESS);
		         }
			});
		}
	}


	

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case Common.ERROR:// 出现任何异常后返回的事件
			// String.valueOf turns a null msg.obj into the text "null" rather than failing.
			showCustomToast(String.valueOf((String) msg.obj));
			break;
		case Common.REFRESH:
			if (bean != null) {
				joiner_data.clear();
				// The null check in the loop condition lets a group with no member list fall
				// through to an empty grid.
				for (int i = 0; bean.getGmembers() != null && i < bean.getGmembers().size(); i++) {
					ContactBean tempcontact=dbcontactutils
							.getContactByXmppid(bean.getGmembers().get(i)
									.getXmppUserName());
					// A member missing from local contacts becomes a ContactBean holding only the
					// member's name. Because it has no uid, tapping it gives the "cannot view"
					// toast in onPicClick.
					if(tempcontact==null){
						tempcontact=new ContactBean();
						tempcontact.setName(bean.getGmembers().get(i)
								.getXm());
						joiner_data.add(tempcontact);
					}else{
						joiner_data.add(tempcontact);
					}
				}
				
				tv_groupname.setText(bean.getGname());
				adapter.setData(joiner_data);
				// The owner flag is true when the creator matches either the app uid or the XMPP
				// account. This assumes getGcreator() is non-null.
				adapter.setMeisowner(bean.getGcreator().equals(AppApplication.preferenceProvider.getUid()) || bean.getGcreator().equals(AppApplication.im_preferenceProvider.getXmppAccount()));
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	
	@Override
	protected void onLeftClick(View v) {
		// Hands the currently displayed group name back to the caller under "gname", with result
		// code 1513.
		Intent data = new Intent();
		data.putExtra("gname",
				tv_groupname.getText().toString());
		setResult(1513, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// tv_groupname is null only if initView has not run yet. In that case back falls through
		// to the default behaviour with no result.
		if (tv_groupname != null) {
			Intent data = new Intent();
			data.putExtra("gname",
					tv_groupname.getText().toString());
			setResult(1513, data);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onRightClick(View v) {

	}



	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.ll_groupname:
			Logger.e(TAG,
					GsonUtil.getJson(bean));
			intent = new Intent(context, ChangeGroupNameActivity.class);
			intent.putExtra("groupbean", bean);
			// The rename screen gets the whole current bean, and its result comes back under
			// REQUEST_UPDATEGNAME.
			startActivityForResult(intent, REQUEST_UPDATEGNAME);
			break;
		case R.id.ll_files:
			intent = new Intent(context, MultiFileCenterActivity.class);
			intent.putExtra("groupbean", bean);
			startActivity(intent);
			break;

		case R.id.btn_exit:
			// Leaving is always done with the user's own XMPP account.
			exitGroup(bean, AppApplication.im_preferenceProvider.getXmppAccount());
			break;

		}
	}

	@Override
	public void onPicClick(final int position,final ContactBean user) {

		// Positions 0 to size-1 are members, size is handled as the add tile, and size+1 as the
		// delete-mode tile. In delete mode, tapping your own entry leaves the group, tapping
		// another member asks to remove them, and tapping either extra tile keeps delete mode on.
		if (adapter.getDeleteState()) {
			if (position < joiner_data.size()) {
				if (joiner_data.get(position).getUid() != null
						&& joiner_data.get(position).getUid()
						.equals(AppApplication.preferenceProvider.getUid())) {
					exitGroup(bean, AppApplication.im_preferenceProvider.getXmppAccount());
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Translucent_NoTitle);
					builder.setTitle("提示")
							.setMessage("确定将此人从群组中删除？删除后他将不能再收发此群组消息～")
							.setPositiveButton("删除",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {// 删除

											// Works on a copy, so bean keeps its members until the
											// server confirms. For example, with members [A,B,C],
											// tapping position 1 sends [A,C]. This relies on
											// joiner_data order matching gmembers.
											ArrayList<GroupMemberBean> gmembers = new ArrayList<GroupMemberBean>(bean
													.getGmembers());
											gmembers.remove(position);
											
											// A fresh GroupBean carries the unchanged group fields
											// with the reduced member list, so the update leaves
											// bean untouched.
											GroupBean temp=new GroupBean();
											temp.setGcreatetime(bean.getGcreatetime());
											temp.setGcreator(bean.getGcreator());
											temp.setGid(bean.getGid());
											temp.setGname(bean.getGname());
											temp.setGversion(bean.getGversion());
											temp.setOwnername(bean.getOwnername());
											temp.setGmembers(gmembers);
											AppApplication.dataProvider.updateChatGroup(temp,new AjaxCallBack<Object>(){
												@Override
												public void onStart() {
													super.onStart();
													handler.sendEmptyMessage(Common.SHOWPROGRESS);
												}
												
												@Override
												public void onSuccess(Object t) {
													Logger.i(TAG, t.toString()+"");
													handler.sendEmptyMessage(Common.HIDEPROGRESS);
													ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
													if(result==null){
														showCustomToast("数据格式异常code-data-desc");
													}else{
														if(!result.getCode().equals("000")){
															showCustomToast(result.getDescription());
														}else{
															
															ChatGroupBean tempbean=(ChatGroupBean) GsonUtil.getObject(result.getData(), ChatGroupBean.class);
															bean=tempbean==null?null:tempbean.change2ImGroupBean();
															if (bean != null&&gid.equals(bean.getGid())) {
																
																dbgroupUtils.groupCreateUpdate(tempbean);
															}
															handler.sendEmptyMessage(Common.REFRESH);
														}
														
													}
												}
												
												@Override
										        public void onFailure(Throwable t, int errorNo, String strMsg) {
													Logger.e(TAG, strMsg);
													handler.sendEmptyMessage(Common.HIDEPROGRESS);
										         }
											});
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {// 取消
											// ad_delete was assigned at create() before the dialog
											// was shown, so it is set when this button fires.
											ad_delete.dismiss();
										}
									});
					ad_delete = builder.create();
					ad_delete.show();

				}
			} else {
				adapter.setDeleteState(true);
				adapter.notifyDataSetChanged();
			}
		} else {
			// The add tile collects the uids of current members, skipping null entries, as the
			// "exist" list. It then opens the chooser with entrance type 2 and request code 9.
			if (position == joiner_data.size()) {//add new
				ArrayList<String> temp = new ArrayList<String>();
				for (int i = 0; i < joiner_data.size(); i++) {
					if(joiner_data.get(i)!=null){
						temp.add(joiner_data.get(i).getUid());
					}
				}
				Intent intent = new Intent(context, ContactMultiChooseActivity.class);
				intent.putExtra("extra_entrance_type", 2);
				intent.putExtra("exist", temp);
				startActivityForResult(intent, 9);
				
				return;
			}
			if (position == joiner_data.size() + 1) {
				adapter.setDeleteState(true);
				adapter.notifyDataSetChanged();
				return;
			}

			// A member tile opens that contact's info page by uid. A placeholder without a uid
			// only shows a toast.
			if (position < joiner_data.size()) {
				if(StringUtil.isNullOrEmpty(user.getUid())){
					showCustomToast("您不能查看此人的详细信息");
				}else{
					Intent intent = new Intent(context, ContactInfoActivity.class);
					intent.putExtra("uid", user.getUid());
					startActivity(intent);
				}
			}
		}

	}

	@Override
	public void onPicLongClick(int position, final ContactBean user) {
		// Long press ignores the two extra tiles and toggles delete mode on any member tile.
		if (position == joiner_data.size()) {
			return;
		}
		if (position == joiner_data.size() + 1) 
		{
			return;
		}
		if (position < joiner_data.size()) {
			if (adapter.getDeleteState()) {
				adapter.setDeleteState(false);
				adapter.notifyDataSetChanged();
			} else {
				adapter.setDeleteState(true);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back in delete mode only leaves delete mode and consumes the key, so the screen
			// stays open. A second back then returns the name through onBackPressed.
			if (adapter.getDeleteState()) {
				adapter.setDeleteState(false);
				adapter.notifyDataSetChanged();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 9:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {

					// The chooser returns the full new member list, not only the additions. Each
					// contact's icon, name and xmppid becomes a GroupMemberBean.
					joiner_data = (ArrayList<ContactBean>) data
							.getSerializableExtra("contacts");
					ArrayList<GroupMemberBean> temp_gmembers=new ArrayList<GroupMemberBean>();
					for (int i = 0; i < joiner_data.size(); i++) {
						GroupMemberBean tempmember=new GroupMemberBean();
						tempmember.setIcon(joiner_data.get(i).getIcon());
						tempmember.setXm(joiner_data.get(i).getName());
						tempmember.setXmppUserName(joiner_data.get(i).getXmppid());
						temp_gmembers.add(tempmember);
					}
					// bean takes the new members before the server answers. That lets the
					// immediate REFRESH below draw the chosen list, and a later "000" reply
					// replaces it.
					bean.setGmembers(temp_gmembers);
					AppApplication.dataProvider.updateChatGroup(bean,new AjaxCallBack<Object>(){
						@Override
						public void onStart() {
							super.onStart();
							handler.sendEmptyMessage(Common.SHOWPROGRESS);
						}
						
						@Override
						public void onSuccess(Object t) {
							Logger.i(TAG, t.toString()+"");
							handler.sendEmptyMessage(Common.HIDEPROGRESS);
							ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
							if(result==null){
								showCustomToast("数据格式异常code-data-desc");
							}else{
								if(!result.getCode().equals("000")){
									showCustomToast(result.getDescription());
								}else{
									
									ChatGroupBean tempbean=(ChatGroupBean) GsonUtil.getObject(result.getData(), ChatGroupBean.class);
									bean=tempbean==null?null:tempbean.change2ImGroupBean();
									if (bean != null&&gid.equals(bean.getGid())) {
										
										dbgroupUtils.groupCreateUpdate(tempbean);
									}
									handler.sendEmptyMessage(Common.REFRESH);
								}
								
							}
						}
						
						@Override
				        public void onFailure(Throwable t, int errorNo, String strMsg) {
							Logger.e(TAG, strMsg);
							handler.sendEmptyMessage(Common.HIDEPROGRESS);
				         }
					});
					handler.sendEmptyMessage(Common.REFRESH);
				}
			}
			break;

		case REQUEST_UPDATEGNAME:		
			if (resultCode == Activity.RESULT_OK) {			
					// The new name is written into bean before the request, so the local copy
					// shows it even if the update then fails.
					String temp_name=data.getStringExtra("gname");
					bean.setGname(temp_name);
					AppApplication.dataProvider.updateChatGroup(bean,new AjaxCallBack<Object>(){
						@Override
						public void onStart() {
							super.onStart();
							handler.sendEmptyMessage(Common.SHOWPROGRESS);
						}
						
						@Override
						public void onSuccess(Object t) {
							Logger.i(TAG, t.toString()+"");
							handler.sendEmptyMessage(Common.HIDEPROGRESS);
							ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
							if(result==null){
								showCustomToast("数据格式异常code-data-desc");
							}else{
								if(!result.getCode().equals("000")){
									showCustomToast(result.getDescription());
								}else{
									
									ChatGroupBean tempbean=(ChatGroupBean) GsonUtil.getObject(result.getData(), ChatGroupBean.class);
									bean=tempbean==null?null:tempbean.change2ImGroupBean();
									if (bean != null&&gid.equals(bean.getGid())) {
										
										dbgroupUtils.groupCreateUpdate(tempbean);
									}
									handler.sendEmptyMessage(Common.REFRESH);
								}
								
							}
						}
						
						@Override
				        public void onFailure(Throwable t, int errorNo, String strMsg) {
							Logger.e(TAG, strMsg);
							handler.sendEmptyMessage(Common.HIDEPROGRESS);
				         }
					});
					
				}
		
			break;
		}
	}
	

	
	
	public void modifyGroupBean(ChatGroupBean mGroupBean){
		
	}
	
	//离开群组
	public void exitGroup(final GroupBean _bean, String myxmppid){
		// A "000" reply deletes this group's inbox entry and group row, both keyed by gid, then
		// returns result code 1413 with a message and closes. A failure only hides progress, and
		// the screen stays open.
		AppApplication.dataProvider.exitChatGroup(_bean,myxmppid,new AjaxCallBack<Object>(){
			@Override
			public void onStart() {
				super.onStart();
				handler.sendEmptyMessage(Common.SHOWPROGRESS);
			}
			
			@Override
			public void onSuccess(Object t) {
				Logger.i(TAG, t.toString()+"");
				handler.sendEmptyMessage(Common.HIDEPROGRESS);
				ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
				if(result==null){
					showCustomToast("数据格式异常code-data-desc");
				}else{
					if(!result.getCode().equals("000")){
						showCustomToast(result.getDescription());
					}else{
						dbinboxUtils.deleteInboxBeanBySessionid(_bean.getGid());
						dbgroupUtils.deleteBySessionid(_bean.getGid());
						Intent data = new Intent();
						data.putExtra("info", "退出群组成功");
						setResult(1413, data);
						finish();
					}
					
				}
			}
			
			@Override
	        public void onFailure(Throwable t, int errorNo, String strMsg) {
				Logger.e(TAG, strMsg);
				handler.sendEmptyMessage(Common.HIDEPROGRESS);
	         }
		});
	}

	@Override
	protected void registObserver() {
		
	}

	@Override
	protected void unRegistObserver() {
		
	}

	@Override
	protected void initViews() {
		
	}

}
