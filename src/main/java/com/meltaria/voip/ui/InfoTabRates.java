/*
 * Builds a tab bar with one tab per letter from A to Z. Each tab hosts an InfoRates activity
 * started with that letter as its "letter" extra, and the screen opens on tab A.
 */
package com.meltaria.voip.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.meltaria.voip.R;

public class InfoTabRates extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.info_account);

	    TabHost tabHost = getTabHost();

        // loop through whole alphabet
	    for (int i = 0; i < 26; i++) {
            // Create an Intent to launch an Activity for the tab
            Intent intent = new Intent().setClass(this, InfoRates.class);
            // 65 is the character code of 'A', so i from 0 to 25 yields titles "A" through "Z",
            // which also serve as the tab tags.
            String tabTitle = ""+(char) (65+i);
            intent.putExtra("letter", tabTitle);
            TabHost.TabSpec spec = tabHost
            .newTabSpec(tabTitle)
            .setIndicator(tabTitle)
            .setContent(intent);
            tabHost.addTab(spec);
	    }
        tabHost.setCurrentTabByTag("A");
	}

}
