/*
 * Network preferences screen whose layout comes from prefs_network through GenericPrefs. It also
 * gives the "use_data" checkbox a click listener that shows a long "ROAMING!" toast while the
 * preference is enabled. updateDescriptions does nothing here.
 */
package com.meltaria.voip.ui;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.meltaria.voip.R;

/**
 * Shows and lets the user change the network options under preferences menu.
 */
public class PrefsNetwork extends GenericPrefs {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findPreference only finds items already added to the screen, so this lookup comes after
        // super.onCreate.
        final CheckBoxPreference checkBoxPreference = (CheckBoxPreference)findPreference("use_data");
        checkBoxPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference ppreference) {
                // Listener always returns true, marking the click as handled.
                if(ppreference.isEnabled()) {
                    Toast.makeText(PrefsNetwork.this, "ROAMING!", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
    }

    @Override
    protected int getXmlPreferences() {
        return R.xml.prefs_network;
    }

    @Override
    protected void updateDescriptions() {
  
    }
}
