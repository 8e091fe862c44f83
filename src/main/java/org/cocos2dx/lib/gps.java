/*
 * Tracks the device location for native code. The constructor stores the activity and handler in
 * statics, which RequestLocation and getLocation need, so it must run first. RequestLocation posts
 * a message from a short-lived thread to that handler, and getLocation does the work there: it
 * picks a provider, seeds lastLocation from the last known reading and registers the one shared
 * listener. Every reading goes through the synchronized setLocation, so getLastLocation can be
 * read from any thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

/**
 * Location for the game. The constructor sets the static activity and handler; native code calls
 * RequestLocation, which moves the work to the handler's thread (arg1 31, "time").
 */
public class gps {
	private static Activity ctx = null;
	private static MyHandler_GPS handler = null;
	private static Location lastLocation = null;

	/**
	 * One static listener, so removeUpdates in getLocation always unregisters the earlier request
	 * before a new one is made.
	 */
	private static final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public gps(Activity act, MyHandler_GPS han) {
		ctx = act;
		handler = han;
	}

	public static void RequestLocation(final long time) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				// The handler dispatches on arg1 31; the interval goes along in the bundle under
				// "time".
				msg.arg1 = 31;
				Bundle bundle = new Bundle();
				bundle.putLong("time", time);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** Starts updates every time ms at least, from GPS or else the network. */
	public static void getLocation(long time) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// GPS is preferred, the network provider is the fallback, and null means both are off.
		String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
				: lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
		if (provider == null) {
			Log.e("gps", "no location provider enabled");
			return;
		}
		try {
			// A stored reading gives getLastLocation a value before the first update arrives; null
			// is skipped.
			Location last = lm.getLastKnownLocation(provider);
			if (last != null) {
				setLocation(last);
			}
			// Removing first keeps repeated calls from stacking registrations; the new request
			// uses the given interval and a minimum distance of 0 metres.
			lm.removeUpdates(listener);
			lm.requestLocationUpdates(provider, time, 0, listener);
		} catch (SecurityException e) {
			// Without location permission the request is dropped after logging; lastLocation keeps
			// its earlier value.
			Log.e("gps", "no location permission");
		}
	}

	public static synchronized Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * Synchronized with getLastLocation, so the listener's thread and readers see the same value.
	 */
	private static synchronized void setLocation(Location location) {
		lastLocation = location;
		Log.d("gps", location.getLatitude() + "," + location.getLongitude());
	}
}
