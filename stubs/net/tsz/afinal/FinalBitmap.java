// Stand-in for afinal's net.tsz.afinal.FinalBitmap (afinal is not available): loads an image URL
// into an ImageView on its own loader threads, through a file cache in the configured directory,
// scaled down to about the requested size. The loading image shows meanwhile, the fail image on an
// error. The cache size is taken but nothing is evicted.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FinalBitmap {

	private final Handler main = new Handler(Looper.getMainLooper());
	private int threadSize = 1;
	private ThreadPoolExecutor loader;
	private String diskCachePath;
	private int loadingImage;
	private int loadfailImage;

	private FinalBitmap(Context context) {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		threadSize = size;
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		// nothing is evicted from the cache
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public void display(final ImageView imageView, final String url, final int width, final int height) {
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		if (loader == null) {
			loader = new ThreadPoolExecutor(threadSize, threadSize, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			loader.allowCoreThreadTimeOut(true);
		}
		loader.execute(() -> {
			Bitmap bitmap = null;
			try {
				bitmap = load(url, width, height);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final Bitmap result = bitmap;
			main.post(() -> {
				if (result != null) {
					imageView.setImageBitmap(result);
				} else if (loadfailImage != 0) {
					imageView.setImageResource(loadfailImage);
				}
			});
		});
	}

	private Bitmap load(String url, int width, int height) throws Exception {
		File dir = new File(diskCachePath);
		dir.mkdirs();
		File file = new File(dir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16));
		if (!file.exists()) {
			File part = new File(dir, file.getName() + ".part");
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			part.renameTo(file);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
