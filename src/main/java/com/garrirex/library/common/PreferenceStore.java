/*
 * Reads and writes the app's default shared preferences, keeps a ready flag that marks the
 * defaults as applied, and checks network connectivity.
 */
package com.garrirex.library.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class PreferenceStore {

	private static final String READY_KEY = "preference_store_ready";

	private final Context context;
	protected SharedPreferences preferences;

	public PreferenceStore(Context context) {
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public Boolean getBoolean(String key) {
		// A missing key reads as false; getString returns null for a missing key.
		return preferences.getBoolean(key, false);
	}

	public void putString(String key, String value) {
		// commit writes synchronously before returning.
		preferences.edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void putFloat(String key, float value) {
		preferences.edit().putFloat(key, value).commit();
	}

	public void applyDefaults() {
		// Only the ready flag is written here, and after that isReady returns true.
		putBoolean(READY_KEY, true);
	}

	public boolean isReady() {
		return preferences.getBoolean(READY_KEY, false);
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// Having no connectivity service or no active network both count as offline.
		return info != null && info.isConnected();
	}

	public int getDisplayMode() {
		// The mode is stored as a string; a missing value gives 1, and non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt(preferences.getString("display_mode", "1"));
	}
}
