/*
 * Activity that only logs its creation and shows the weird_wc layout; HelpMenuDialog starts it for
 * action 6.
 */
package com.meltaria.voip.ui.help;

import android.app.Activity;
import android.os.Bundle;

import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;

/**
 * Shows the information about regular calls.
 */
public class WeirdWC extends Activity{
	/**
	 * Log tag used for the debug message in onCreate.
	 */
	private static String TAG = "WeirdWC";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		AppLog.debug(TAG, "onCreate()");
		setContentView(R.layout.weird_wc);	
	}
}
