/*
 * Base preference screen for subclasses to extend. onCreate installs a custom layout, passes the
 * nav title view to setupTitleBar, loads the settings XML, calls initPreferences and then
 * registers the activity as a shared-preference change listener. Because initPreferences runs
 * after the XML is loaded, overrides can look up preferences by key. Both hooks are empty here.
 */
package com.garrirex.ui.prefs;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.bokay.learn.language.japanese.free.R;

public abstract class GenericPrefs extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private String logTag = "PreferenceActivity";

	/** Navigation layout and title views. */
	private View navLayout;
	private View navTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_list_content_custom);

		navLayout = findViewById(R.id.nav_layout);
		navTitleView = findViewById(R.id.nav_title);
		// This runs before addPreferencesFromResource, so an override must not look up preferences
		// yet.
		setupTitleBar(navTitleView);
		addPreferencesFromResource(R.xml.settings_pref);
		initPreferences();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Empty here; a subclass can override it to react when a stored value changes.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

	}

	/**
	 * Customizes the actionbar/title for the preference activity (eg, adds
	 * elements, event listeners, ...)
	 */
	protected void setupTitleBar(View titleView) {
	}

	/**
	 * Initializes each of the preferences in the list.
	 */
	protected void initPreferences() {
	}
}
