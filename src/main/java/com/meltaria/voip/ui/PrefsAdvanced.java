package com.meltaria.voip.ui;

import com.meltaria.voip.R;

/***
 * Shows and lets the user change the advanced options under preferences menu.
 */
public class PrefsAdvanced extends GenericPrefs {
    /**
     * The advanced screen is defined entirely by this XML; no summaries are refreshed.
     */
    @Override
    protected int getXmlPreferences() {
        return R.xml.prefs_advanced;
    }

    @Override
    protected void updateDescriptions() {
 
    }
}
