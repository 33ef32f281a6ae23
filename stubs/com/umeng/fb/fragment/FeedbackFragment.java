// Stand-in for umeng feedback's com.umeng.fb.fragment.FeedbackFragment (a feedback service, not
// available): shows one conversation, lets the user write and send feedback, and keeps the sent
// messages in SharedPreferences under the conversation id. Its views are made in code.
package com.umeng.fb.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FeedbackFragment extends Fragment {

	private ArrayAdapter<String> adapter;

	public static FeedbackFragment newInstance(String conversationId) {
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle args = new Bundle();
		args.putString("conversation_id", conversationId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(context);
		final EditText input = new EditText(context);
		input.setHint("请输入反馈内容");
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(context);
		send.setText("发送");
		bar.addView(send);
		root.addView(bar);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() == 0) {
					Toast.makeText(getActivity(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				JSONArray messages = load();
				messages.put(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()) + "\n" + text);
				preferences().edit().putString(getArguments().getString("conversation_id"), messages.toString()).commit();
				input.setText("");
				onRefresh();
			}
		});
		onRefresh();
		return root;
	}

	public void onRefresh() {
		if (adapter == null) {
			return;
		}
		adapter.clear();
		JSONArray messages = load();
		for (int i = 0; i < messages.length(); i++) {
			adapter.add(messages.optString(i));
		}
	}

	private SharedPreferences preferences() {
		return getActivity().getSharedPreferences("umeng_feedback_conversations", Context.MODE_PRIVATE);
	}

	private JSONArray load() {
		try {
			return new JSONArray(preferences().getString(getArguments().getString("conversation_id"), "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
