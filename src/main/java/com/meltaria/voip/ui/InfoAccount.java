/*
 * Builds a tabbed account screen in which each tab hosts its own activity, started through an
 * explicit intent. The account tab and the pay-as-you-go tab are always added, and the plan tab
 * appears between them only when plans are enabled in the app configuration.
 */
package com.meltaria.voip.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;

public class InfoAccount extends TabActivity {
	private final String LOGTAG = "InfoAccount";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TLog.v(LOGTAG, "onCreate()");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_wifi_register);

		Resources res = getResources();
		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;
		
		intent = new Intent().setClass(this, InfoMyAccount.class);
		spec = tabHost
				.newTabSpec("myaccount")
				.setIndicator(getText(R.string.myaccount),
						res.getDrawable(R.drawable.tab_myaccount))
				.setContent(intent);
		tabHost.addTab(spec);

		// When plans are off, only two tabs exist and the pay-as-you-go tab moves up to second
		// place.
		if (TribConfig.SUPPORT_PLANS) {
			intent = new Intent().setClass(this, InfoPlan.class);
			spec = tabHost
					.newTabSpec("myplan")
					.setIndicator(getText(R.string.myplan),
							res.getDrawable(R.drawable.tab_myplan))
					.setContent(intent);
			tabHost.addTab(spec);
		}

		// A configured name overrides the default tab label; a null name falls back to the string
		// resource.
		String pag_name = (TribConfig.PAY_AG_YOU_GO_NAME == null ? (String) getText(R.string.payasyougo) : TribConfig.PAY_AG_YOU_GO_NAME);

		intent = new Intent().setClass(this, InfoPayAsYouGo.class);
		spec = tabHost
				.newTabSpec("pag")
				.setIndicator(pag_name, res.getDrawable(R.drawable.tab_pag))
				.setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTabByTag("myaccount");

	}

}
