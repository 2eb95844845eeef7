/*
 * Builds a tab bar of 26 tabs, one for each letter A to Z. Each tab hosts an InfoRatesDID activity
 * whose "letter" extra limits its list to countries starting with that letter; tab A opens first.
 */
package com.meltaria.voip.ui.rates;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.meltaria.voip.R;

public class InfoTabRates extends TabActivity {
	@Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    setContentView(R.layout.info_account);

		final TabHost tabHost = getTabHost();

		// Tabs for Rates

		Intent intent;

		int i;
		for(i=0; i<26; i++) {
			intent = new Intent().setClass(this, InfoRatesDID.class);
			// 65 + i runs 'A' to 'Z'; the same letter is the tab tag, label and extra.
			String letter = "" + (char) (65 + i);
			intent.putExtra("letter", letter);
			tabHost.addTab(tabHost.newTabSpec(letter).setIndicator(letter).setContent(intent));
		}
		tabHost.setCurrentTabByTag("A");
	}
}
