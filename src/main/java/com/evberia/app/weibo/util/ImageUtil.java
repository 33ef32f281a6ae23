/*
 * Two bitmap helpers: a size-bounded decode of a local file, and a composite avatar that draws up
 * to four member images over a background.
 */
package com.evberia.app.weibo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片工具类
 */
public class ImageUtil {

	/**
	 * 读本地图片，按size（像素）缩小采样；文件不存在返回null
	 */
	public static Bitmap getFittestBitmap(String path, int size) {
		if (path == null || !new File(path).isFile())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while both halved sides still reach size: a 2000x1500 image at size
		// 300 stops at 4, decoding about 500x375. A size of 0 or less keeps 1.
		while (size > 0 && options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 生成讨论组头像：bgResId为底，最多4个成员头像拼在上面（1个居中，2个左右，3、4个田字格）
	 */
	public static Bitmap createChatBarBitmap(int bgResId, ArrayList<Drawable> drawables, int width, int height,
			Context context) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable bg = context.getResources().getDrawable(bgResId);
		bg.setBounds(0, 0, width, height);
		bg.draw(canvas);

		int count = drawables == null ? 0 : Math.min(drawables.size(), 4);
		if (count == 0)
			return bitmap;
		// The gap is 1/25 of the shorter side, at least 1: a 100x100 canvas gives gap 4 and
		// 44-pixel cells.
		int gap = Math.max(1, Math.min(width, height) / 25);
		if (count == 1) {
			drawables.get(0).setBounds(gap, gap, width - gap, height - gap);
			drawables.get(0).draw(canvas);
			return bitmap;
		}
		int cellW = (width - gap * 3) / 2;
		int cellH = (height - gap * 3) / 2;
		for (int i = 0; i < count; i++) {
			int left;
			int top;
			if (count == 2) {
				left = gap + i * (cellW + gap);
				top = (height - cellH) / 2;
			} else if (count == 3 && i == 0) {
				left = (width - cellW) / 2;
				top = gap;
			} else {
				// With three images the first is centred in the top row and the others shift to
				// cells 2 and 3 of the 2x2 grid, filling the bottom row.
				int cell = count == 3 ? i + 1 : i;
				left = gap + (cell % 2) * (cellW + gap);
				top = gap + (cell / 2) * (cellH + gap);
			}
			drawables.get(i).setBounds(left, top, left + cellW, top + cellH);
			drawables.get(i).draw(canvas);
		}
		return bitmap;
	}
}
