/*
 * Layers built-in string defaults over PreferenceStore. A read of a listed key returns the stored
 * value, or the map's default when nothing is stored; unlisted keys fall through to the base
 * store. applyDefaults writes every listed default into storage after the base defaults are
 * written. The boolean and float maps are empty, so only the three string entries change
 * behaviour.
 */
package com.garrirex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrirex.library.common.PreferenceStore;

import java.util.HashMap;

public final class DefaultPreferences extends PreferenceStore {
    private static final HashMap<String, String> defaultStrings = new HashMap<String, String>() {
        {
            put("app_app_version_code", "121");
            put("spokenjapaneselite","com.acme.learn.language.japanese.free");
            put("server_request_version", "8");
        }
    };
    private static final HashMap<String, Boolean> defaultBooleans = new HashMap<String, Boolean>() {};
    private static final HashMap<String, Float> defaultFloats = new HashMap<String, Float>() {};
    public DefaultPreferences(Context context) { super(context); }
    @Override public final String getString(final String key) {
        String v = null; final SharedPreferences p = preferences;
        if (DefaultPreferences.defaultStrings.containsKey(key)) {
            // SharedPreferences returns the map entry when the key has no stored value.
            v = p.getString(key, DefaultPreferences.defaultStrings.get(key));
        }
        // v is still null only for unlisted keys, which super.getString then resolves.
        if (v == null) { v = super.getString(key); }
        return v;
    }
    @Override public final Boolean getBoolean(final String key) {
        Boolean v = null; final SharedPreferences p = preferences;
        if (DefaultPreferences.defaultBooleans.containsKey(key)) {
            v = p.getBoolean(key, DefaultPreferences.defaultBooleans.get(key));
        }
        if (v == null) { v = super.getBoolean(key); }
        return v;
    }
    @Override public final void applyDefaults() {
        // The base defaults run first, so the entries below overwrite any base value stored under
        // the same key.
        super.applyDefaults();
        for (String v : DefaultPreferences.defaultStrings.keySet()) {
            putString(v, DefaultPreferences.defaultStrings.get(v));
        }
        for (String v : DefaultPreferences.defaultBooleans.keySet()) {
            putBoolean(v, DefaultPreferences.defaultBooleans.get(v));
        }
        for (String v : DefaultPreferences.defaultFloats.keySet()) {
            putFloat(v, DefaultPreferences.defaultFloats.get(v));
        }
    }
}
