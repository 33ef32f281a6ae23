/*
 * Saves a bitmap as a JPEG at quality 90 in the app's temporary directory; a null bitmap is
 * ignored.
 */
package com.evberia.app.weibo.view.selectpic;

import android.graphics.Bitmap;

import com.evberia.app.weibo.util.UriUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片存入临时目录: UriUtil 的 TEMP 目录 + name + ".jpg"
 */
public class FileUtils {

	public static void saveBitmap(Bitmap bm, String name) {
		if (bm == null) {
			return;
		}
		try {
			// The name and ".jpg" are appended straight to the directory string with no separator
			// added. Write errors are only printed.
			FileOutputStream out = new FileOutputStream(UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.TEMP) + name + ".jpg");
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
