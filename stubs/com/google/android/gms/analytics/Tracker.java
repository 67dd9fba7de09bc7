// Stand-in for the analytics service's tracker: logs each hit instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	// set-up calls: the stand-in has nothing to set up
	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAutoActivityTracking(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}

	public void send(Map<String, String> hit) {
		Log.i("Analytics", "hit " + hit);
	}
}
