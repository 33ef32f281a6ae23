// Stand-in for umeng feedback's com.umeng.fb.FeedbackAgent (a feedback service, not available): the
// default conversation's id is made once and kept in SharedPreferences; FeedbackFragment keeps the
// conversation itself.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FeedbackAgent {

	public static class Conversation {

		private final String id;

		Conversation(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public Conversation getDefaultConversation() {
		SharedPreferences preferences = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
		String id = preferences.getString("default_conversation", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("default_conversation", id).commit();
		}
		return new Conversation(id);
	}
}
