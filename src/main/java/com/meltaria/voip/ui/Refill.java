package com.meltaria.voip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;

/**
 * Screen showing the refill layout over the configured background.
 */
public class Refill extends Activity {
	
	/**
	 * Lifecycle management method - called when activity is created
	 * Sets the view and its background
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refill);
		
		// Set background image
		LinearLayout lin_main = (LinearLayout) findViewById(R.id.lin_main);
		// Assumes the layout defines lin_main; a missing view throws here.
		lin_main.setBackgroundResource(TribConfig.BG);
	}
}
