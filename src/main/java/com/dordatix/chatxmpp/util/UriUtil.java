/*
 * Builds the app's local storage paths and creates the directories. External storage is used when
 * it is mounted; otherwise BaseApplication.FILE_PATH is the root.
 */
package com.dordatix.chatxmpp.util;

import android.os.Environment;

import com.dordatix.chatxmpp.BaseApplication;

import java.io.File;
import java.util.Locale;

/**
 * 本地存储目录
 */
public class UriUtil {

	/** 本地目录的种类 */
	public enum LocalDirType {
		FACE, IMAGE, TEMP, VOICE, DOWNLOAD
	}

	/** 图片的来源 */
	public enum FromType {
	}

	private static final String ROOT_DIR = "unicomwork";

	/**
	 * 取本地目录（不存在时创建），SD卡可用时在SD卡上，否则在应用的files目录下：
	 * &lt;根&gt;/unicomwork/[account/]type/，以"/"结尾；无法创建时返回null。
	 * 
	 * @param account 账号，为空时不分账号
	 */
	public static String getLocalStorageDir(String account, LocalDirType type) {
		String root;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			root = Environment.getExternalStorageDirectory().getPath();
		else
			root = BaseApplication.FILE_PATH;
		// With no root available, the method returns null rather than a path that starts with
		// "null".
		if (root == null)
			return null;

		StringBuilder sb = new StringBuilder(root);
		sb.append('/').append(ROOT_DIR).append('/');
		if (!StringUtil.isNullOrEmpty(account))
			sb.append(account).append('/');
		// The directory name is the lower-cased enum name: with account "a1" and IMAGE, the path
		// ends in "/unicomwork/a1/image/".
		sb.append(type.name().toLowerCase(Locale.US)).append('/');

		File dir = new File(sb.toString());
		// An existing directory is reused, and mkdirs also creates missing parents. If creation
		// fails, the caller gets null.
		if (!dir.isDirectory() && !dir.mkdirs())
			return null;
		return sb.toString();
	}
}
