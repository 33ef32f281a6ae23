// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (not available): keeps the
// application context for the map stand-ins that are made without one (GeoCoder).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	/**
	 * Only keeps the context, where the SDK also loads its native libraries.
	 */
	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	/** The context given to initialize, for the other stand-ins. */
	public static Context getContext() {
		return context;
	}
}
