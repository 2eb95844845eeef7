/*
 * Shows one preference screen chosen by the integer "preference_type" intent extra. The base
 * activity's hooks turn that type into an XML resource, hide entries and run type-specific setup
 * through PrefsUtils. onCreate picks the matching title and turns on the action-bar up button,
 * which closes the screen.
 */
package com.meltaria.voip.ui.prefs.cupcake;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.meltaria.voip.R;
import com.meltaria.voip.ui.prefs.PrefsBaseActivity;
import com.meltaria.voip.ui.prefs.PrefsUtils;

public class PrefsLoaderActivity extends PrefsBaseActivity {

	private int getPreferenceType() {
		// Without the extra the type is 0, which onCreate titles as the media screen.
		return getIntent().getIntExtra("preference_type", 0);
	}

	/**
	 * @return the preference resource corresponding to the current preference
	 *         type
	 */
	@Override
	protected final int getPreferenceResource() {
		return PrefsUtils.getXmlResourceForType(getPreferenceType());
	}

	@Override
	protected final void addDefaultPreferences() {
		switch (getPreferenceType()) {
		// Type 20 is titled as the network screen; its stun_server entry is hidden.
		case 20:
			hidePreference("stun_server");
			break;
		default:
			break;
		}
	}

	@Override
	protected final void setupPreferences() {
		// Base setup runs first, then PrefsUtils adds the wiring for this type.
		super.setupPreferences();
		PrefsUtils.setupPreferencesForType(this, this, getPreferenceType());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int resId = 0;
		int type = getPreferenceType();
		switch (type) {
		case 0:
			resId = R.string.prefs_media;
			break;
		case 1:
			resId = R.string.codecs_band_types;
			break;
		case 2:
			resId = R.string.audio_troubleshooting;
			break;
		case 20:
			resId = R.string.prefs_network;
			break;
		case 21:
			resId = R.string.keep_alive_interval;
			break;
		case 22:
			resId = R.string.secure_transport;
			break;
		case 23:
			resId = R.string.sip_protocol;
			break;
		case 40:
			resId = R.string.prefs_calls;
			break;
		case 60:
			resId = R.string.prefs_ui;
			break;

		}
		setTitle(resId);

		// Home back
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		int menuItemId = item.getItemId();
		// Up finishes the activity; every other item returns false so it is not treated as
		// handled.
		if (menuItemId == android.R.id.home) {
			finish();				
			return true;
		}
		return res;
	}
}
