/*
 * Sets up process-wide state when the application starts: a static prefix derived from a string
 * resource, the sentence database, and a Google Analytics tracker. Other classes read the public
 * database field and call the static methods, so they depend on onCreate having run first.
 * isLicenseValid checks a value held in DefaultPreferences, and sendEvent reports events through
 * the tracker created here.
 */
package com.garrirex.util;

import android.app.Application;
import android.text.TextUtils;

import com.bokay.learn.language.japanese.free.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garrirex.data.AppDatabase;
import com.garrirex.library.util.ByteCodec;
import com.garrirex.library.util.CipherUtil;

public class ApplicationContext extends Application {
	private static GoogleAnalytics analytics;
	private static Tracker tracker;
	
	public static String prefix = "";
	public AppDatabase database;
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Encodes the bytes of a string resource with ByteCodec; the field is static, so every
		// caller after startup sees the same result.
		prefix = ByteCodec.encode(getString(R.string.word_pingyin2en).getBytes());
		// database is created and opened only when prepareDatabase returns true; otherwise it
		// stays null, and SentenceBackup.ensureDatabaseOpen creates it later.
		if (CipherUtil.prepareDatabase(this, "com.acme.learn.language.japanese.free", ".acmejafree", "AcmeJapanese")) {
			database = new AppDatabase(this,".acmejafree"); database.open();
		}
		analytics = GoogleAnalytics.getInstance(this);
		tracker = analytics.newTracker("UA-00000000-0"); tracker.enableExceptionReporting(true); tracker.enableAdvertisingIdCollection(true); tracker.enableAutoActivityTracking(true);
	}
	// The stored value under the encoded app key must decode to a text naming the app
	public static boolean isLicenseValid(DefaultPreferences preferences) {
		boolean ok=false;
		try {
			String key = "bokayjapanese", pd="0";
			// Pads pd with leading zeros to three characters: with pd "0", the substring keeps two
			// zeros, so "000" is appended to the key before it is encoded and looked up.
			String str = key+"000".substring(0,3-pd.length())+pd;
			str = preferences.getString(ByteCodec.encode(str.getBytes()));
			key = new String(ByteCodec.decode(str),"UTF-8");
			if (!TextUtils.isEmpty(key) && key.contains("bokayjapanese") ) {
				ok=true;
			}
		} catch (Exception e) {	ok=false; }
		return ok;
	}
	/**
	 * Uses the static tracker, so onCreate must have run before any call.
	 */
	public static void sendEvent(String category, String action, String label, long value) {
		HitBuilders.EventBuilder target = new HitBuilders.EventBuilder();
		target.set("&ec", category);
		target.set("&ea", action);
		target.set("&el", label);
		// The value parameter is only sent when it is positive; zero or a negative value leaves it
		// out of the event.
		if (value>0) { target.set("&ev",Long.toString(value)); }
		tracker.send(target.build());
	} 
}
