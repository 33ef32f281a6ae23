/*
 * Shows the chat groups of the current XMPP account in a list and lets a tap open a group chat or
 * a long press dissolve a group after confirmation. On every resume, initData shows the groups
 * cached in the local database at once, then asks the server for the list, replaces data with it,
 * writes it back to the database and refreshes again. Network callbacks never touch the adapter
 * themselves; they post progress, error and REFRESH messages to the handler, and handleMsg rebinds
 * the adapter to data. The root view and its listeners are built once and reused on later
 * onCreateView calls.
 */
package com.evberia.app.weibo.ui.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordatix.chatxmpp.bean.GroupBean;
import com.dordatix.chatxmpp.util.StringUtil;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseFragment;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.IM_GroupListAdapter;
import com.evberia.app.weibo.bean.ChatGroupBean;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.db.ChatGroupDBUtils;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Lists the chat groups of the current account and lets the user open or dissolve them.
 */
public class ContactChatGroupFragment extends MyBaseFragment {
	private final String TAG = "ContactChatGroupFragment";
	private Context context;
	/**
	 * Kept across onCreateView calls so the list, adapter and listeners survive when the
	 * fragment's view is recreated.
	 */
	private View rootView = null;// 缓存Fragment view
	private ListView lv;

	private IM_GroupListAdapter adapter;
	private ArrayList<ChatGroupBean> data;
	private ChatGroupDBUtils groupdbutils;

	private AlertDialog ad_delete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate ");
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView ");
		// Setup runs only the first time; later calls skip to the detach step and return the same
		// view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_contact_chatgroup, null);

			groupdbutils = new ChatGroupDBUtils(context);

			lv = (ListView) rootView.findViewById(R.id.lv);

			adapter = new IM_GroupListAdapter(context);
			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(context, ContactMultiChatActivity.class);
					// The list position counts header rows, so they are subtracted to index data;
					// with one header, position 3 maps to data index 2.
					if (data.get(position - lv.getHeaderViewsCount()) != null) {
						// The row is converted to the chat module's group type, passed whole as
						// "groupbean", and its gid doubles as the "sessionid" extra.
						GroupBean temp = data.get(position - lv.getHeaderViewsCount()).change2ImGroupBean();
						intent.putExtra("groupbean", temp);
						intent.putExtra("sessionid", temp.getGid());

						startActivity(intent);
					}

				}
			});

			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Translucent_NoTitle);
					builder.setTitle("是否解散此群组？").setMessage("解散之后群组内的成员都将无法再在此群组内聊天～").setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ad_delete holds the dialog created below, so both buttons can
							// dismiss it through the field.
							ad_delete.dismiss();
						}
					});

					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The delete request carries the long-pressed group's gid and creator;
							// position is captured, and the index is resolved against whatever
							// list data holds when each callback runs.
							AppApplication.dataProvider.deleteChatGroup(data.get(position - lv.getHeaderViewsCount()).getGid(), data.get(position - lv.getHeaderViewsCount()).getGcreator(), new AjaxCallBack<Object>() {
								@Override
								public void onStart() {
									// Shows the progress indicator while the delete request is in
									// flight.
									handler.sendEmptyMessage(Common.SHOWPROGRESS);
									super.onStart();
								}

								@Override
								public void onSuccess(Object t) {
									Message msg = handler.obtainMessage();
									try {
										Logger.i(TAG, "" + t.toString());
										handler.sendEmptyMessage(Common.HIDEPROGRESS);

										ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
										// Only code "000" counts as success; a null result or any
										// other code is reported through message ERROR.
										if (result != null && result.getCode().equals("000")) {
											// The database row is deleted before the list entry
											// because both read the gid at the same index;
											// removing first would shift the next group into that
											// slot and delete its row instead.
											groupdbutils.deleteBySessionid(data.get(position - lv.getHeaderViewsCount()).getGid());
											data.remove(position - lv.getHeaderViewsCount());

											// Only REFRESH is handled in this class; it rebinds the
											// adapter to the current data list.
											handler.sendEmptyMessage(Common.REFRESH);

										} else {
											msg.what = Common.ERROR;
											msg.obj = result == null ? "删除失败" : result.getDescription();
											handler.sendMessage(msg);
										}

									} catch (Exception e) {
										e.printStackTrace();
										msg.what = Common.ERROR;
										msg.obj = "删除失败";
										handler.sendMessage(msg);
									}

								}

								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									Logger.e(TAG, "" + t.toString());
									handler.sendEmptyMessage(Common.HIDEPROGRESS);
									Message msg = handler.obtainMessage();
									msg.what = Common.ERROR;
									msg.obj = strMsg;
									handler.sendMessage(msg);

								}

							});

							// The dialog closes as soon as the request is sent; the outcome is
							// reported later through handler messages.
							ad_delete.dismiss();
						}
					});
					ad_delete = builder.create();
					ad_delete.show();

					return true;
				}
			});

		}

		// A view can have only one parent, so the cached root is detached from its previous
		// container before being returned for reuse.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume, so groups created or dissolved elsewhere appear when the user
		// returns.
		initData();
	}

	public void initData() {

		// Without a stored XMPP account nothing is loaded, and the adapter keeps whatever data it
		// already had.
		if (!StringUtil.isNullOrEmpty(AppApplication.im_preferenceProvider.getXmppAccount())) {
			// Cached groups are shown immediately, before the server answers.
			data = groupdbutils.getAllGroups();
			handler.sendEmptyMessage(Common.REFRESH);

			AppApplication.dataProvider.getChatGroups(AppApplication.im_preferenceProvider.getXmppAccount(), new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {

					Message msg = handler.obtainMessage();
					try {
						Logger.i(TAG, "" + t.toString());
						handler.sendEmptyMessage(Common.HIDEPROGRESS);
						ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
						if (result != null && result.getCode().equals("000")) {

							Type dataType = new TypeToken<List<ChatGroupBean>>() {
							}.getType();
							try {
								// Gson builds an ArrayList for a List target type, which is what
								// makes the cast work; data now points to the server list.
								ContactChatGroupFragment.this.data = (ArrayList<ChatGroupBean>) GsonUtil.getGson().fromJson(result.getData(), dataType);

								for (int i = 0; i < data.size(); i++) {
									// Each group's member list is also stored as a JSON string in
									// gmembers_str before refreshGroups replaces the database
									// contents.
									data.get(i).setGmembers_str(GsonUtil.getJson(data.get(i).getGmembers()));
								}
								groupdbutils.refreshGroups(data);

								handler.sendEmptyMessage(Common.REFRESH);

							} catch (JsonSyntaxException e) {
								// Server data that does not parse as a group list is reported as
								// an error, with the raw data as the message text.
								msg.what = Common.ERROR;
								msg.obj = result.getData();
								handler.sendMessage(msg);
							}

						} else {

							msg.what = Common.ERROR;
							msg.obj = result == null ? "查询失败" : result.getDescription();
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
					msg.obj = strMsg;
					handler.sendMessage(msg);

				}

			});

		}

	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case Common.REFRESH:
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
