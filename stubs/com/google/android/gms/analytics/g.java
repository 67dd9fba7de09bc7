// Stand-in for the analytics service's tracker: logs each hit instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class g {
	// set-up calls: the stand-in has nothing to set up
	public void b() {
	}

	public void c() {
	}

	public void d() {
	}

	public void a(Map<String, String> hit) {
		Log.i("Analytics", "hit " + hit);
	}
}
