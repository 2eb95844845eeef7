/*
 * Hosts a single dialer fragment and starts the service-start and home-init threads on every
 * creation. On a fresh launch it shows the SIM offer dialog as long as the "simpub" preference is
 * not true, and each of the three buttons gets its own listener. The static helpers log the init
 * step and keep a launch counter plus the flags that tie the SIP service to the network.
 */
package com.meltaria.voip.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.meltaria.voip.R;
import com.meltaria.voip.ui.dialpad.DialpadState;
import com.meltaria.voip.utils.AppLog;

/**
 * The home screen: hosts the dialer, starts the SIP service and offers the SIM once.
 */
public class SipHome extends SherlockFragmentActivity {
	private static final String TAG = "SipHome";
	private static final String DIALER_TAG = "dialer";

	private DialpadState dialer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug(TAG, "onCreate()");

		// After recreation the fragment manager already holds the dialer under its tag; reusing it
		// avoids adding a second one.
		dialer = (DialpadState) getSupportFragmentManager().findFragmentByTag(DIALER_TAG);
		if (dialer == null) {
			dialer = new DialpadState();
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, dialer, DIALER_TAG).commit();
		}

		// Both threads start on every onCreate, including after a configuration change.
		new ServiceStartThread(this, "StartSip").start();
		new HomeInitThread(this).start();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// savedInstanceState is null only on a fresh start, so a rotation does not show the dialog
		// again.
		if (savedInstanceState == null && !prefs.getBoolean("simpub", false)) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.tribsim_intro)
					.setPositiveButton(android.R.string.ok, new SimPubAcceptListener(this, prefs))
					.setNeutralButton(R.string.other_apps, new SimHelpClickListener(this, prefs))
					.setNegativeButton(R.string.cancel, new DismissClickListener(this))
					.show();
		}
	}

	public Fragment getCurrentFragment() {
		return dialer;
	}

	/** Runs on the home's start-up thread; the home has nothing to prepare off the main thread. */
	static void initInBackground() {
		AppLog.debug(TAG, "init in background");
	}

	/** The SIP service was asked to start: this launch reached the home, so it counts. */
	static void onSipServiceStarted(SipHome home) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		// Read-add-write of the counter with commit, which writes synchronously, so the first
		// launch turns 0 into 1. The flags that follow go to a separate preferences file named
		// "tribapp_nb_launches", not to the default preferences that hold the counter.
		prefs.edit().putInt("tribapp_nb_launches", prefs.getInt("tribapp_nb_launches", 0) + 1).commit();
		// from now on the network brings the SIP service back, until the user disconnects
		home.getSharedPreferences("tribapp_nb_launches", 0).edit().putBoolean("trib_start_with_wifi", true).putBoolean("tribapp_fexited", false).commit();
	}
}
