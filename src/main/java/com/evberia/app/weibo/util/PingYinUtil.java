/*
 * Turns a name into a sort key: each Chinese character becomes its toneless lowercase pinyin and
 * everything else is lowercased, so "张三" becomes "zhangsan" and "Tom" becomes "tom".
 */
package com.evberia.app.weibo.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PingYinUtil {

	private static final String TAG = "PingYinUtil";

	/**
	 * 小写、不带声调的拼音，非汉字原样（转小写）保留；空名字返回"#"，结果不会为空
	 */
	public static String getPingYin(String src) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		StringBuilder sb = new StringBuilder();
		if (src != null) {
			// Surrounding whitespace is trimmed first, so a name of only spaces leaves the builder
			// empty and yields "#".
			for (char c : src.trim().toCharArray()) {
				String[] pinyin = null;
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					Logger.e(TAG, "getPingYin", e);
				}
				// For a character with several readings, only the first reading the library
				// returns is used. Characters with no reading, or whose lookup threw, are kept as
				// lowercased text.
				if (pinyin != null && pinyin.length > 0)
					sb.append(pinyin[0]);
				else
					sb.append(Character.toLowerCase(c));
			}
		}
		return sb.length() == 0 ? "#" : sb.toString();
	}
}
