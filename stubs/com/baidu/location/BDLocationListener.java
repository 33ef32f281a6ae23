// Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (not available):
// receives the fixes of a LocationClient on the main thread.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
