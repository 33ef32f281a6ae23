// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager (a push service, not
// available): a plain stand-in; no push service is bound, so no push messages arrive.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void listTags(Context context) {
	}
}
