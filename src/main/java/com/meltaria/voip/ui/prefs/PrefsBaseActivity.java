/*
 * Template for preference screens. onCreate loads the subclass's XML, then lets the subclass add
 * or hide entries, then calls its set-up hook, always in that order.
 */
package com.meltaria.voip.ui.prefs;

import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Base of the preference sub-screens: loads the screen's XML, lets it add or hide entries, then
 * sets it up. Values are kept in the default preferences, where the program reads them.
 */
public abstract class PrefsBaseActivity extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the two hooks, because findPreference and hidePreference only see
		// entries once the XML is loaded.
		addPreferencesFromResource(getPreferenceResource());
		addDefaultPreferences();
		setupPreferences();
	}

	/** The preference XML of the screen. */
	protected abstract int getPreferenceResource();

	/** Adds or hides entries of the loaded XML. */
	protected abstract void addDefaultPreferences();

	/** Sets up the loaded entries; the base has nothing to set up. */
	protected void setupPreferences() {
	}

	/** Takes the entry with this key off the screen; its stored value stays. */
	protected void hidePreference(String key) {
		Preference preference = findPreference(key);
		// A key that is not on the screen is ignored, so hiding an absent key, or hiding the same
		// key twice, does nothing.
		if (preference != null) {
			getPreferenceScreen().removePreference(preference);
		}
	}
}
