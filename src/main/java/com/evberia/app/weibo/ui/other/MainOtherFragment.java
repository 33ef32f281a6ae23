/*
 * Builds a tab holding a grid of seven cells and sends each tapped position to a screen or a
 * toast. The root view is inflated once and kept across onCreateView calls. Item positions, not
 * the data, decide what a tap does: position 4 fetches the default feedback conversation id for
 * FeedBackActivity, and position 6 opens AlarmActivity.
 */
package com.evberia.app.weibo.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseFragment;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.MoreAdapter;
import com.evberia.app.weibo.bean.BaseBean;
import com.evberia.app.weibo.ui.contact.ContactInfoActivity;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;

public class MainOtherFragment extends MyBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = "MainOtherFragment";
	private Context context;

	private View rootView = null;
	private GridView gv;
	private MoreAdapter adapter;
	private ArrayList<BaseBean> datas;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.v(TAG, "onCreate ");
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView ");
		// The view built on the first call is reused later, so the grid, adapter and list are set
		// up just once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_tab_other, null);
			datas = new ArrayList<BaseBean>();
			gv = (GridView) rootView.findViewById(R.id.gv);
			adapter = new MoreAdapter(context);
			gv.setAdapter(adapter);
			// Seven empty beans fill the grid, one per cell, matching positions 0 to 6 in
			// onItemClick.
			for (int i = 0; i < 7; i++) {
				datas.add(new BaseBean());
			}
			adapter.setData(datas);
		}
		initEvents();

		// A kept view may still be attached to the container from an earlier onCreateView, and a
		// view that has a parent cannot be added again, so it is detached before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	public void initEvents() {
		gv.setOnItemClickListener(this);
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {

		default:
			break;
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		switch (position) {
		case 0:
			Intent intent = new Intent(context, VersionInfoActivity.class);
			startActivity(intent);
			break;
		case 1:
			Intent intent1 = new Intent(context, UserManualActivity.class);
			startActivity(intent1);
			break;
		case 2:
			showCustomToast("功能正在完善，敬请期待");
			break;
		case 3:
			showCustomToast("功能正在完善，敬请期待");
			break;
		case 4:
			Intent intent4 = new Intent();
			intent4.setClass(getActivity(), FeedBackActivity.class);
			// The id travels as the conversation_id extra that FeedBackActivity reads to build its
			// fragment.
			String conversation_id = new FeedbackAgent(getActivity()).getDefaultConversation().getId();
			intent4.putExtra("conversation_id", conversation_id);
			startActivity(intent4);
			break;
		case 5:
			Intent intent5 = new Intent(context, ContactInfoActivity.class);
			// Opens the contact screen for the uid stored in preferences.
			intent5.putExtra("uid", AppApplication.preferenceProvider.getUid());
			startActivity(intent5);
			break;
		case 6:
			Intent intent6 = new Intent(context, AlarmActivity.class);
			startActivity(intent6);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}

}
