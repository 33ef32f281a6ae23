/*
 * Looks up resource ids by name in the app's own package through Resources.getIdentifier; each
 * public method only fixes the resource type.
 */
package com.dordatix.chatxmpp.util;

import android.content.Context;

/**
 * 按名称取资源id（聊天模块不直接引用R），找不到时返回0。
 */
public class GetItemId {

	public static int getLayoutResIDByName(Context context, String name) {
		return getResIDByName(context, name, "layout");
	}

	public static int getIdResIDByName(Context context, String name) {
		return getResIDByName(context, name, "id");
	}

	public static int getDrawableResIDByName(Context context, String name) {
		return getResIDByName(context, name, "drawable");
	}

	private static int getResIDByName(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
