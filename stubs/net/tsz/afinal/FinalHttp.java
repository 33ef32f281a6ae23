// Stand-in for afinal's net.tsz.afinal.FinalHttp (afinal is not available): real HTTP through
// java.net.HttpURLConnection on a worker thread. The AjaxCallBack gets onStart, then onSuccess with
// the response body as a String (2xx) or onFailure (errorNo = HTTP status, or 0 when no answer came),
// always on the main thread, also when the call is made from a worker thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private static final int TIMEOUT = 10 * 1000;

	public void get(String url, AjaxCallBack<Object> callBack) {
		send("GET", url, null, null, callBack);
	}

	public void post(String url, HttpEntity entity, String contentType, AjaxCallBack<Object> callBack) {
		send("POST", url, entity, contentType, callBack);
	}

	private void send(final String method, final String url, final HttpEntity entity, final String contentType,
			final AjaxCallBack<Object> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callBack.onStart();
		} else {
			main.post(callBack::onStart);
		}
		new Thread(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestMethod(method);
				if (entity != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", contentType);
					if (entity.getContentLength() >= 0) {
						conn.setFixedLengthStreamingMode(entity.getContentLength());
					} else {
						conn.setChunkedStreamingMode(0);
					}
					OutputStream out = conn.getOutputStream();
					entity.writeTo(out);
					out.close();
				}
				final int code = conn.getResponseCode();
				InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
				final String body = in == null ? "" : read(in, charset(conn.getContentType()));
				final String message = code + " " + conn.getResponseMessage();
				conn.disconnect();
				if (code >= 200 && code < 300) {
					main.post(() -> callBack.onSuccess(body));
				} else {
					main.post(() -> callBack.onFailure(new IOException(message), code, message));
				}
			} catch (final Exception e) {
				main.post(() -> callBack.onFailure(e, 0, e.toString()));
			}
		}).start();
	}

	private static String charset(String contentType) {
		int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		return i < 0 ? "UTF-8" : contentType.substring(i + 8).split(";")[0].trim();
	}

	private static String read(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString(charset);
	}
}
