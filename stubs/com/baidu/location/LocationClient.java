// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (a device service, not
// available): fed by the platform LocationManager. start() asks the network provider (and GPS when
// setOpenGps) for updates and reports the newest fix soon, then every scanSpan ms (>= 1000) until
// stop(); requestLocation() reports at once. With setIsNeedAddress the address comes from
// android.location.Geocoder, looked up on a worker thread. Listeners are called on the main thread;
// nothing is reported while there is no fix.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final LocationManager manager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private Location latest;

	private final LocationListener updates = new LocationListener() {
		public void onLocationChanged(Location location) {
			latest = location;
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable scan = new Runnable() {
		public void run() {
			report();
			if (option.scanSpan >= 1000) {
				main.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		for (String provider : providers()) {
			manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0, updates, Looper.getMainLooper());
		}
		main.post(scan);
	}

	public void stop() {
		started = false;
		main.removeCallbacks(scan);
		manager.removeUpdates(updates);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		main.post(this::report);
	}

	private List<String> providers() {
		List<String> result = new ArrayList<String>();
		for (String provider : manager.getProviders(true)) {
			if (LocationManager.NETWORK_PROVIDER.equals(provider) || option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
				result.add(provider);
			}
		}
		return result;
	}

	private void report() {
		Location newest = latest;
		for (String provider : providers()) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && (newest == null || last.getTime() > newest.getTime())) {
				newest = last;
			}
		}
		final Location fix = newest;
		if (!started || fix == null) {
			return;
		}
		if (!option.isNeedAddress) {
			deliver(new BDLocation(fix, null));
			return;
		}
		new Thread(() -> {
			Address address = null;
			try {
				List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					address = found.get(0);
				}
			} catch (Exception e) {
				// no geocoder or no answer: the fix goes out without an address
			}
			final BDLocation location = new BDLocation(fix, address);
			main.post(() -> deliver(location));
		}).start();
	}

	private void deliver(BDLocation location) {
		if (!started) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
