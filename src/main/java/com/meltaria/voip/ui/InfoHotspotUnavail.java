/*
 * Shows a static screen whose background and logo are taken from resources configured in
 * TribConfig.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;

public class InfoHotspotUnavail extends Activity {
	
	private static String LOGTAG = "InfoHotspotUnavail";
	 
	@Override
	public void onCreate(Bundle icicle) {
		TLog.v(LOGTAG, "onCreate()");
		super.onCreate(icicle);
		setContentView(R.layout.info_hotspotunavail);
		
		LinearLayout lin_main = (LinearLayout)findViewById(R.id.lin_main);
		// Both resources come from TribConfig rather than the layout, so changing the configured
		// branding changes this screen.
		lin_main.setBackgroundResource(TribConfig.BG);
		ImageView img_logo = (ImageView)findViewById(R.id.account_logo);		
		img_logo.setImageDrawable(getResources().getDrawable(TribConfig.LOGO));
		
	}
}
