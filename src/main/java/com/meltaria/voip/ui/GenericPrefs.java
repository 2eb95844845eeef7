/*
 * Template for preference screens: subclasses supply the XML and fill the summaries, and onCreate
 * calls both in that order.
 */
package com.meltaria.voip.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Base of the preference screens: loads the screen's XML, then lets it fill its summaries.
 */
public abstract class GenericPrefs extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(getXmlPreferences());
        // Runs after the XML is loaded, so subclasses can look up the preferences it declares.
        updateDescriptions();
    }

    /** The preference XML of the screen. */
    protected abstract int getXmlPreferences();

    /** Refreshes the summaries shown under the preferences. */
    protected abstract void updateDescriptions();
}
