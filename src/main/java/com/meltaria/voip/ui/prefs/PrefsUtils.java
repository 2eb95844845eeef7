/*
 * Static lookup from a numeric preference type to its XML screen and to its set-up step.
 */
package com.meltaria.voip.ui.prefs;

import android.content.Context;

import com.meltaria.voip.R;

/**
 * The preference XML and set-up of each preference type (the "preference_type" extra of
 * cupcake.PrefsLoaderActivity).
 */
public final class PrefsUtils {

	private PrefsUtils() {
	}

	/**
	 * Each screen holds the options the program reads on its topic; the codec, audio, keep-alive,
	 * secure transport and SIP protocol types have none, so they show an empty screen.
	 */
	public static int getXmlResourceForType(int type) {
		// Only 0, 20, 40 and 60 have their own screens. Any other value, e.g. 30 or a negative
		// number, falls through to prefs_none.
		switch (type) {
		case 0:
			return R.xml.prefs_media;
		case 20:
			return R.xml.prefs_network_sip;
		case 40:
			return R.xml.prefs_advanced;
		case 60:
			return R.xml.prefs_ui;
		default:
			return R.xml.prefs_none;
		}
	}

	/**
	 * Set-up of a type's entries after its XML is loaded. The entries of every type are plain
	 * check boxes and texts stored as they are, so no type needs more.
	 */
	public static void setupPreferencesForType(Context context, PrefsBaseActivity screen, int type) {
	}
}
