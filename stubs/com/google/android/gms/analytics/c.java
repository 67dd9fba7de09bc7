// Stand-in for the analytics service's entry point: hands out trackers that log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class c {
	private static c instance;

	private c() {
	}

	public static synchronized c a(Context context) {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	public g a(String trackingId) {
		return new g();
	}
}
