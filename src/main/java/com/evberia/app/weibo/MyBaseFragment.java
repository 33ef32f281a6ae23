/*
 * Fragment base class with the same SHOWPROGRESS/HIDEPROGRESS handler as the activity base class,
 * plus a centered short toast built from the common_toast layout. Subclasses receive every message
 * in handleMsg after the dialog has been handled.
 */
package com.evberia.app.weibo;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evberia.app.weibo.util.Common;

/**
 * 标签页的基类: SHOWPROGRESS/HIDEPROGRESS 的进度框和自定义提示
 */
public abstract class MyBaseFragment extends Fragment {
	private ProgressDialog progressDialog;

	protected abstract void handleMsg(Message msg);

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// SHOWPROGRESS is skipped while the fragment has no activity, because the dialog needs
			// an activity context; the message still goes to handleMsg.
			if (msg.what == Common.SHOWPROGRESS && getActivity() != null) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage("请求提交中");
				}
				progressDialog.show();
			} else if (msg.what == Common.HIDEPROGRESS && progressDialog != null) {
				progressDialog.dismiss();
			}
			handleMsg(msg);
		}
	};

	protected void showCustomToast(String text) {
		// Needs an attached activity, which supplies both the inflater and the toast context.
		View toastRoot = LayoutInflater.from(getActivity()).inflate(R.layout.common_toast, null);
		((TextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}
}
