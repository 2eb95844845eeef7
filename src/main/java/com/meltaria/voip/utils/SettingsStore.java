/*
 * Reads and writes boolean settings in the default preferences, falling back to the values in
 * FeatureFlags.
 */
package com.meltaria.voip.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The program's settings: the default preferences, with the values of FeatureFlags for the
 * switches nobody has set yet.
 */
public final class SettingsStore {

	private static final FeatureFlags FLAGS = new FeatureFlags();

	private final SharedPreferences prefs;

	public SettingsStore(final Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public Boolean getBoolean(final String key) {
		final Boolean fallback = (Boolean) FLAGS.get(key);
		// A stored value always wins over the flag. A key that FeatureFlags lacks falls back to
		// false.
		return Boolean.valueOf(prefs.getBoolean(key, fallback != null && fallback.booleanValue()));
	}

	public void putBoolean(final String key, final boolean value) {
		// commit writes synchronously before this method returns.
		prefs.edit().putBoolean(key, value).commit();
	}
}
