/*
 * Shows the list of recent chat sessions stored by ContactRecentDBHelper and keeps it current. A
 * refresh is asked for on every resume and on every "xmpprefreshaction" broadcast, always as a
 * Common.REFRESH message to handler. handleMsg answers it by running run on the UI thread, which
 * re-queries the database and hands the result to the adapter. A long press deletes a session from
 * both the recent and history tables. A tap opens SingleChatActivity when the session is
 * one-to-one.
 */
package com.dordatix.chatxmpp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.db.ContactHistoryDBHelper;
import com.dordatix.chatxmpp.db.ContactRecentDBHelper;
import com.dordatix.chatxmpp.util.Common;
import com.dordatix.chatxmpp.util.GetItemId;

import java.util.ArrayList;

public class RecentActivity extends MyBaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private final String TAG = "RecentActivity";
	private ListView lv;
	private Context context;
	private ContactRecentAdapter adapter;
	/**
	 * Replaced by each getHistory call; both click handlers index it by list position, so it has
	 * to hold the same list the adapter shows.
	 */
	private ArrayList<MessageModel> history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(GetItemId.getLayoutResIDByName(context, "contact_recent_main"));
		initTitle();
		setTitleText("返回", "聊天记录", "");
		hideTitleRight();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so sessions changed in a chat opened from here show
		// up at once.
		handler.sendEmptyMessage(Common.REFRESH);
	}

	public void initData() {
		lv = (ListView) this.findViewById(GetItemId.getIdResIDByName(context, "contact_recent_lv"));
		history = getHistory();
		adapter = new ContactRecentAdapter(context, history);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		// Registered once here and unregistered in onDestroy; the delete dialog below sends this
		// same action, so a delete also reaches this receiver.
		registerReceiver(refreshReceiver, new IntentFilter(
				"xmpprefreshaction"));
	}

	@Override
	protected void onLeftClick(View view) {
		finish();
	}

	@Override
	protected void onRightClick(View view) {
		
	}

	@Override
	protected void handleMsg(Message m) {
		switch (m.what) {
		case Common.REFRESH:
			runOnUiThread(run);
			break;
		default:
			break;
		}
	}
	
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.sendEmptyMessage(Common.REFRESH);
		}
	};
	
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(refreshReceiver);
		super.onDestroy();
	};

	/**
	 * Besides returning the rows, this overwrites the history field, which keeps click positions
	 * in step with the rows after a refresh.
	 */
	public ArrayList<MessageModel> getHistory() {
		ContactRecentDBHelper recent_db = ContactRecentDBHelper
				.getInstance(this);
		history = recent_db.queryRecent();
		return history;
	}

	/**
	 * The argument is a count of seconds, not milliseconds, and the parts are not zero-padded:
	 * 3725 gives hours 1, minutes 125/60 = 2, seconds 5, so "1:2:5".
	 */
	public static String formatDuring(long mss) {
		long hours = mss / 3600;
		long minutes = (mss % 3600) / 60;
		long seconds = mss % 60;
		return hours + ":" + minutes + ":" + seconds;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Read before the dialog opens, so the confirm handler acts on the row that was pressed.
		final String sessionid = history.get(position).getSessionid();
		AlertDialog ad = new AlertDialog.Builder(context)
				.setTitle("确定删除？")
				.setMessage("确定删除此会话列表的通话记录？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ContactRecentDBHelper recent_db = ContactRecentDBHelper
										.getInstance(RecentActivity.this);
								// Both tables are cleared by the session id read when the dialog
								// opened, whatever a refresh has done to the list since.
								recent_db.deleteBySessionid(sessionid);
								ContactHistoryDBHelper history_db = ContactHistoryDBHelper
										.getInstance(RecentActivity.this);
								history_db.deleteByUid(sessionid);
								// Refreshes this list at once; the broadcast then tells any other
								// listeners, and this activity's own receiver queues a second
								// refresh.
								runOnUiThread(run);
								sendBroadcast(new Intent("xmpprefreshaction"));
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		ad.show();
		// Returning true consumes the long press, so onItemClick is not fired for the same touch.
		return true;
	}

	private Runnable run = new Runnable() {

		@Override
		public void run() {
			ArrayList<MessageModel> tempdata = getHistory();
			if(tempdata==null||tempdata.size()==0){
				lv.setBackgroundResource(GetItemId.getDrawableResIDByName(context, "default_list_item_odd"));
			}else{
				lv.setBackgroundResource(GetItemId.getDrawableResIDByName(context, "default_list_item_odd"));
			}
			// run's data comes from getHistory, which has also reset history, so what is shown and
			// what the click handlers index stay the same list.
			adapter.setData(tempdata);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MessageModel bean = history.get(position);
		// A negative gversion marks a one-to-one session (SingleChatActivity stores "-1" there);
		// other values do nothing, and a non-numeric value makes parseInt throw.
		if (Integer.parseInt(bean.getGversion()) < 0) {
			// 私聊
			Intent intent = new Intent(this,
					SingleChatActivity.class);
			intent.putExtra("uid", bean
					.getSessionid());
			// The XMPP suffix is stripped from the session id; SingleChatActivity reads this extra
			// as fid, while "mobile" and the face extras are not sent from here.
			intent.putExtra("xmppid", bean
					.getSessionid()
					.replace(
							BaseApplication.im_preferenceProvider
									.getXmppSuffix(), ""));
			intent.putExtra("nickname", bean
					.getSessiontitle());
			startActivity(intent);
		}
	}
}
