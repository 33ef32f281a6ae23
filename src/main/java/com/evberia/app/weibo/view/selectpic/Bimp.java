/*
 * Holds the selected pictures in static lists shared between screens, with bmp and paths kept
 * index-aligned, and loads pictures at reduced size. PhotoActivity copies these lists and writes
 * them back, and destroyBimp empties them.
 */
package com.evberia.app.weibo.view.selectpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选中图片的公共数据: bmp 与 paths 一一对应(图片和路径), max 为图片数
 */
public class Bimp {
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> paths = new ArrayList<String>();

	/**
	 * 按2的幂缩小读取图片, 使宽高都不超过1000像素
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, not the pixels.
		options.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(path);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int sample = 1;
		// Doubles the sample until both sides fit: a 3000x2000 image goes through 1, 2 and 4 and
		// decodes at about 750x500.
		while (options.outWidth / sample > 1000 || options.outHeight / sample > 1000) {
			sample *= 2;
		}
		// The second pass decodes pixels from a freshly opened stream, because the first stream
		// was read and closed.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		in = new FileInputStream(path);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	public static void destroyBimp() {
		bmp.clear();
		paths.clear();
		max = 0;
	}
}
