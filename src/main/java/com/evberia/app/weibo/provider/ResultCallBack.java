/*
 * Turns a submit request's reply into two Handler messages, so the UI can drop its progress dialog
 * and show one outcome.
 */
package com.evberia.app.weibo.provider;

import android.os.Handler;
import android.os.Message;

import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.GsonUtil;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 提交类请求的回调: 关闭进度框, code 为 000 时发 SUCCESS 和 success 提示,
 * 否则发 ERROR 和服务器的描述或 failure 提示
 */
public class ResultCallBack extends AjaxCallBack<Object> {
	private final Handler handler;
	private final String success;
	private final String failure;

	public ResultCallBack(Handler handler, String success, String failure) {
		this.handler = handler;
		this.success = success;
		this.failure = failure;
	}

	@Override
	public void onSuccess(Object t) {
		ResultBaseBean result;
		try {
			// Any parse failure, such as malformed text, counts as a missing result and reports
			// the failure text.
			result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
		} catch (RuntimeException e) {
			result = null;
		}
		if (result != null && Common.RESULT_OK.equals(result.getCode())) {
			send(Common.SUCCESS, success);
		} else {
			// A parsed reply with another code shows the server's description, which may itself be
			// null.
			send(Common.ERROR, result == null ? failure : result.getDescription());
		}
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		send(Common.ERROR, failure);
	}

	private void send(int what, String text) {
		// HIDEPROGRESS is queued first, so the dialog closes before the result message is handled.
		handler.sendEmptyMessage(Common.HIDEPROGRESS);
		handler.sendMessage(handler.obtainMessage(what, text));
	}
}
