// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (afinal is not available): the callback
// FinalHttp calls on the main thread. Every method is a concrete no-op, so subclasses override what
// they need and may call super.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
