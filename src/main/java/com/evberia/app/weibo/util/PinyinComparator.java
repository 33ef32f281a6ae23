/*
 * Orders contacts with String.compareTo on their pinyin keys, which compares UTF-16 code units, so
 * "#" sorts before lowercase letters.
 */
package com.evberia.app.weibo.util;

import com.evberia.app.weibo.bean.ContactBean;

import java.util.Comparator;

/**
 * 按拼音排序联系人
 */
public class PinyinComparator implements Comparator<ContactBean> {

	@Override
	public int compare(ContactBean o1, ContactBean o2) {
		return o1.getPinyin().compareTo(o2.getPinyin());
	}
}
