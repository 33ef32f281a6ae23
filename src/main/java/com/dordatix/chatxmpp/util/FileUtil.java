/*
 * File helpers: one checks that external storage is mounted and has more than 10 MB usable, the
 * other reads a whole UTF-8 stream into a single string.
 */
package com.dordatix.chatxmpp.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 文件工具类
 */
public class FileUtil {

	/** SD卡至少要剩余的空间 */
	private static final long MIN_FREE_SIZE = 10L * 1024 * 1024;

	/**
	 * SD卡存在且剩余空间足够
	 */
	public static boolean isSuitableSizeForSDCard() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return false;
		return Environment.getExternalStorageDirectory().getUsableSpace() > MIN_FREE_SIZE;
	}

	/**
	 * 把输入流读成文本（UTF-8），读完关闭流
	 */
	public static String readTextInputStream(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// A newline is added only between lines, so a trailing line break is dropped,
				// "\r\n" endings become "\n", and an empty stream gives "".
				if (sb.length() > 0)
					sb.append('\n');
				sb.append(line);
			}
		} finally {
			// Closing the reader also closes the wrapped stream, even when reading throws.
			reader.close();
		}
		return sb.toString();
	}
}
