/*
 * String helpers: a null-or-empty test and a random UUID string used as an id.
 */
package com.dordatix.chatxmpp.util;

import java.util.UUID;

/**
 * 字符串工具类
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 生成唯一id（没有xmpp包id时用作消息的historyid）
	 */
	public static String generateUniqueID() {
		return UUID.randomUUID().toString();
	}
}
