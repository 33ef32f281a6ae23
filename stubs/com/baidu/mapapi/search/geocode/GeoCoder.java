// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCoder (a geocoding service, not
// available): reverse geocoding through the platform's android.location.Geocoder on a worker
// thread, answered once on the main thread. Found: NO_ERROR, the queried point and the address
// text. Nothing found, or no geocoder: RESULT_NOT_FOUND with no point and no address.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;
import java.util.Locale;

public class GeoCoder {

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(final ReverseGeoCodeOption option) {
		new Thread(() -> {
			final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			try {
				List<Address> found = new Geocoder(SDKInitializer.getContext(), Locale.getDefault())
						.getFromLocation(option.location.latitude, option.location.longitude, 1);
				if (found != null && !found.isEmpty()) {
					result.error = SearchResult.ERRORNO.NO_ERROR;
					result.location = option.location;
					result.address = text(found.get(0));
				}
			} catch (Exception e) {
				// no geocoder or no answer: not found
			}
			main.post(() -> {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			});
		}).start();
	}

	public void destroy() {
		listener = null;
	}

	private static String text(Address address) {
		if (address.getMaxAddressLineIndex() >= 0) {
			return address.getAddressLine(0);
		}
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { address.getAdminArea(), address.getLocality(), address.getSubLocality(),
				address.getThoroughfare(), address.getSubThoroughfare() }) {
			text.append(part == null ? "" : part);
		}
		return text.toString();
	}
}
