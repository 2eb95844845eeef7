/*
 * Seeds the default preferences from three maps of defaults, one per value type: strings, booleans
 * and floats. A single commit at the end stores every value that was added.
 */
package com.meltaria.voip.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * First-launch set-up: writes the default SIP, feature and audio settings into the default
 * preferences, leaving any value already there.
 */
public final class ContextHelper {

	private final Context context;

	public ContextHelper(final Context context) {
		this.context = context;
	}

	public void createDefaultValues() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		for (final Object o : new SipConfigDefaults().entrySet()) {
			final Map.Entry entry = (Map.Entry) o;
			// contains reads the stored preferences, so a value the user already saved is kept,
			// even one that is false or empty.
			if (!prefs.contains((String) entry.getKey())) {
				editor.putString((String) entry.getKey(), (String) entry.getValue());
			}
		}
		for (final Object o : new FeatureFlags().entrySet()) {
			final Map.Entry entry = (Map.Entry) o;
			if (!prefs.contains((String) entry.getKey())) {
				// The casts require FeatureFlags to hold Boolean values, as the other loops
				// require Strings and Floats. A value of another type throws ClassCastException,
				// which ends the set-up before commit.
				editor.putBoolean((String) entry.getKey(), ((Boolean) entry.getValue()).booleanValue());
			}
		}
		for (final Object o : new AudioLevelDefaults().entrySet()) {
			final Map.Entry entry = (Map.Entry) o;
			if (!prefs.contains((String) entry.getKey())) {
				editor.putFloat((String) entry.getKey(), ((Float) entry.getValue()).floatValue());
			}
		}
		// commit writes synchronously, so the values are stored by the time this method returns.
		editor.commit();
	}
}
