// Stand-in for the analytics service's hit builders.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {
	public static class a_2 {
		private final Map<String, String> hit = new HashMap<String, String>();

		public a_2 a(String key, String value) {
			hit.put(key, value);
			return this;
		}

		public Map<String, String> a() {
			return new HashMap<String, String>(hit);
		}
	}
}
