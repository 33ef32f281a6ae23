/*
 * Loads images into ImageViews off the main thread. download shows a placeholder at once, a
 * three-thread pool fetches and decodes the bitmap, and the result is posted back to the main
 * looper. Http(s) addresses go through a per-type cache directory and are downloaded only once;
 * anything else is read as a local file path. A shared weak map records the last address asked of
 * each view, so a recycled list row never shows a stale image.
 */
package com.dordatix.chatxmpp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片：先显示按类型的默认图，再在后台取图（http地址或本地文件路径）显示。
 * http图片按文件名存到本地目录（头像在FACE目录，其余在IMAGE目录），已存在时直接读本地文件。
 */
public class ImageDownloader {

	private static final String TAG = "ImageDownloader";

	/** 默认图的种类 */
	public enum DefaultImageType {
		FACEICON, LISTITEM, STOREIV
	}

	/** 解码后的最大边长，防止大图占满内存 */
	private static final int MAX_SIDE = 1024;

	/**
	 * Shared by all instances: at most three loads run at once and the rest wait in the queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/** 每个ImageView最后一次要显示的地址，列表复用view时旧的结果不再显示 */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private final Context context;
	/**
	 * Tied to the main looper, so results are applied on the UI thread whatever thread created the
	 * instance.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageDownloader(Context context) {
		this.context = context;
	}

	public void download(final String url, final ImageView imageView, final DefaultImageType type) {
		if (imageView == null)
			return;
		// The placeholder is set first, even for an empty address, so a reused view never keeps
		// its previous picture.
		imageView.setImageResource(getDefaultImage(type));
		synchronized (PENDING) {
			// The address is recorded before the empty check, so an empty request also overrides
			// any load still running for this view.
			PENDING.put(imageView, url);
		}
		if (StringUtil.isNullOrEmpty(url))
			return;

		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, type);
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (PENDING) {
							// Only the newest request for the view may apply; a result for an
							// older address is dropped. The matching entry is removed once used.
							if (!url.equals(PENDING.get(imageView)))
								return;
							PENDING.remove(imageView);
						}
						// A failed load leaves the placeholder in place.
						if (bitmap != null)
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private int getDefaultImage(DefaultImageType type) {
		// Every type other than FACEICON uses the list-item placeholder.
		if (type == DefaultImageType.FACEICON)
			return GetItemId.getDrawableResIDByName(context, "default_contact_icon");
		return GetItemId.getDrawableResIDByName(context, "default_list_item_odd");
	}

	private Bitmap load(String url, DefaultImageType type) {
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			return decode(new File(url));

		// No account is passed, so the cache directory has no per-account level. Avatars go to
		// FACE and everything else to IMAGE.
		String dir = UriUtil.getLocalStorageDir(null,
				type == DefaultImageType.FACEICON ? UriUtil.LocalDirType.FACE : UriUtil.LocalDirType.IMAGE);
		// The cache name is the last path segment, so ".../a/b.png" is stored as "b.png". An
		// address ending in "/" gives an empty name and the load fails.
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (dir == null || name.length() == 0) {
			Logger.e(TAG, "no local dir for " + url);
			return null;
		}
		File file = new File(dir + name);
		// An existing file is reused without contacting the server. A failed save returns null.
		if (!file.exists() && !save(url, file))
			return null;
		return decode(file);
	}

	/**
	 * 下载到文件，先写临时文件，完整后再改名
	 */
	private boolean save(String url, File file) {
		// The download is written to a .tmp file and renamed at the end, so a half-written
		// download never passes the exists check as a cached image.
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 counts as a failure, and nothing is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.e(TAG, "download " + url + " failed: " + conn.getResponseCode());
				return false;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1)
					os.write(buffer, 0, len);
			} finally {
				os.close();
				is.close();
			}
			// Success depends on the rename, because only after it does the cache file exist for
			// later calls.
			return tmp.renameTo(file);
		} catch (IOException e) {
			Logger.e(TAG, "download " + url + " failed", e);
			// Removes any partial temp file so the next attempt starts clean.
			tmp.delete();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static Bitmap decode(File file) {
		if (!file.isFile())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		// Doubles the sample size until both sides fit within MAX_SIDE. For a 3000x2000 image,
		// 3000/2 = 1500 is still too large and 3000/4 = 750 fits, so sample 4 decodes about
		// 750x500. For a file that is not an image, the loop does not run and the decode returns
		// null.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
