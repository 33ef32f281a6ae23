/*
 * Uploads one local file to a URL as a single multipart/form-data POST part named "file" on a
 * background thread, showing the percentage in a ProgressBar and a TextView and then marking the
 * NoticeAttachment complete or not. Callers must call setBar and setTv_per before execute, because
 * the UI callbacks use both views. doInBackground returns "success" or "failed", and onPostExecute
 * treats anything other than "failed" as success. Setting setInterruptThread(true) stops the
 * upload at the next chunk and leaves both the views and the attachment untouched.
 */
package com.evberia.app.weibo.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.NoticeAttachment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步
 */
public class UploadAsyncTask extends AsyncTask<String, Integer, String> {

	/**
	 * Used only to inflate and show the failure toast.
	 */
	private Context mContext;
	private ProgressBar bar;
	private TextView tv_per;

	/**
	 * Checked before each chunk is written and in both UI callbacks that follow, so one call to
	 * setInterruptThread(true) silences the rest of the task.
	 */
	private boolean interruptThread = false;

	private static final long serialVersionUID = -3651302177095368307L;

	/**
	 * Its complete flag is the task's only outward result; it is left alone when the upload is
	 * interrupted.
	 */
	private NoticeAttachment attachment;

	public UploadAsyncTask(Context context, NoticeAttachment attachment) {
		mContext = context;
		this.attachment = attachment;
	}

	public void setBar(ProgressBar bar) {
		this.bar = bar;
	}

	public void setTv_per(TextView tv_per) {
		this.tv_per = tv_per;
	}

	// 进入UI Thread之前执行的操作
	@Override
	protected void onPreExecute() {
		// tv_per must already be set by setTv_per, or this throws a NullPointerException on the UI
		// thread.
		tv_per.setVisibility(View.VISIBLE);
	}

	// 在后台线程中执行上传：params[0]为本地文件路径，params[1]为上传地址
	@Override
	protected String doInBackground(String... params) {
		InputStream is = null;
		InputStreamReader isr = null;
		FileInputStream fis = null;
		DataOutputStream ds = null;
		try {
			// Fewer than two params throws ArrayIndexOutOfBoundsException, which the catch below
			// turns into "failed".
			String filePath = params[0];
			String uploadUrl = params[1];
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "----265001916915724";
			File uploadFile = new File(filePath);
			// A missing file becomes a "failed" result through the catch block, not a crash.
			if (!uploadFile.exists()) {
				System.out.println("路径：" + filePath + "的文件不存在------");
				throw new RuntimeException("文件：" + filePath + "的文件不存在！");
			}
			int bytesAvailable, bufferSize;
			final int maxBufferSize = 1024 * 512; // 最大512K字节
			URL url = new URL(uploadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			/* 设置Time Out */
			conn.setConnectTimeout(6 * 1000);
			// 分块发送: 不把整个请求体缓存在内存里, 进度随实际传输
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			fis = new FileInputStream(filePath);
			ds = new DataOutputStream(conn.getOutputStream());
			// Part header: the opening boundary line, a Content-Disposition carrying the file's
			// own name, a fixed Content-Type of image/jpeg whatever the file is, then a blank line
			// before the raw bytes.
			ds.write((twoHyphens + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\""
					+ uploadFile.getName() + "\"" + end
					+ "Content-Type: image/jpeg" + end + end).getBytes());
			// This count is the denominator of every published percentage.
			bytesAvailable = fis.available();
			Logger.d("文件大小", bytesAvailable + "");
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			int uploadedBytes = 0;
			float percent = 0;
			// Example: a 20000-byte file is read as 8192, 8192 and 3616 bytes, giving 40.96, 81.92
			// and 100.0, published as 40, 81 and 100 after the int cast.
			while ((count = fis.read(buffer)) != -1) {
				// Closes the multipart body with the final boundary before returning, and never
				// asks for a response code.
				if (interruptThread) {
					fis.close();
					// 结束符号
					ds.writeBytes(end);
					ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
					ds.flush();
					ds.close();
					return "failed";
				}
				ds.write(buffer, 0, count);
				ds.flush();
				uploadedBytes = uploadedBytes + count;
				// 已上传字节数占文件大小的百分比
				percent = ((float) (uploadedBytes) / bytesAvailable) * 100;

				publishProgress((int) percent);
				Logger.d("MYTASK", (int) percent + "");
			}
			// 结束符号
			ds.writeBytes(end);
			// The closing delimiter is the boundary with "--" on both sides.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			// Asking for the response code finishes the request and waits for the reply. Any
			// status other than 200 is a failure.
			int res = conn.getResponseCode();
			if (res == 200) {
				Logger.d("UploadAsyncTask", "传成功");
			} else {
				return "failed";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "failed";
		} finally {
			// Runs after every return above as well; streams already closed in the interrupt
			// branch are closed again, and any exception here is swallowed, so cleanup never
			// changes the result.
			try {
				if (fis != null) {
					fis.close();
				}
				if (ds != null) {
					ds.flush();
					ds.close();
				}
				if (null != is) {
					is.close();
				}
				if (null != isr) {
					isr.close();
				}
			} catch (Exception e) {
			}
		}

		// Reached only when the server answered 200.
		return "success";
	}

	// 主线程在已经执行完后台操作之后
	// ,执行的一些操作,返回的值就是doInBage..执行后的结果
	// 在主线程中执行的
	@Override
	protected void onPostExecute(String result) {
		// After an interrupt neither the views nor the attachment change.
		if (!interruptThread) {
			// Failure resets the bar and label to 0% and shows a centred toast.
			if (result.equals("failed")) {
				bar.setVisibility(View.VISIBLE);
				bar.setProgress(0);
				tv_per.setVisibility(View.VISIBLE);
				tv_per.setText(0 + "%");
				showToast("上传失败");
				attachment.setComplete(false);
			} else {
				attachment.setComplete(true);
			}
		}
	}

	/**
	 * Inflates common_toast, puts the text in its toast_text view and shows it centred for
	 * LENGTH_SHORT.
	 */
	private void showToast(String text){
		View toastRoot = LayoutInflater.from(mContext).inflate(
				R.layout.common_toast, null);
		((TextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}
	
	// 用户调用以显示当前进度
	@Override
	protected void onProgressUpdate(Integer... progresses) {
		// Ignores progress once interrupted, so a cancelled upload stops moving the bar.
		if (!interruptThread) {
			tv_per.setVisibility(View.VISIBLE);
			bar.setProgress(progresses[0]);
			tv_per.setText(progresses[0] + "%");
		}
	}

	/**
	 * Called from outside the task while it runs; doInBackground reads the flag before each chunk.
	 */
	public void setInterruptThread(boolean interruptThread) {
		this.interruptThread = interruptThread;
	}

}
