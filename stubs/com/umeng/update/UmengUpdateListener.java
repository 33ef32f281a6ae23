// Stand-in for umeng's com.umeng.update.UmengUpdateListener (not available): told the outcome of
// UmengUpdateAgent.update (0 newer version, 1 none, 3 timeout).
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
