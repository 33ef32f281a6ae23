/*
 * Reads string meta-data that the manifest declares on the application element.
 */
package com.evberia.app.weibo.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evberia.app.weibo.util.Logger;

/**
 * 推送相关的工具方法
 */
public class Utils {

	private static final String TAG = "push.Utils";

	/**
	 * 读应用清单里application下的meta-data（如api_key），没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			// GET_META_DATA is required; without it metaData would be null.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null)
				return ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG, "getMetaValue " + metaKey, e);
		}
		return null;
	}
}
