package com.meltaria.voip.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.meltaria.voip.R;

public class CountryCodeTab extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_account);
		String letter;
		TabHost tabHost = getTabHost();  // The activity TabHost
		TabHost.TabSpec spec;   // Resusable TabSpec for each tab
		Intent intent;

		Intent caller = getIntent();
		String source = caller.getStringExtra("from");
		// Create an Intent to launch an Activity for each tab
		for (int i= 0; i<26 ;i++){
			intent = new Intent().setClass(this, CountryCode.class);
			letter = "" + (char)(65+i);
			intent.putExtra("letter", letter);
			// Passing "from" on lets CountryCode's back button return to the screen that opened
			// this picker.
			if(source != null) {
				intent.putExtra("from", source);
			}
			// Initialize a TabSpec for each tab and add it to the TabHost
			spec = tabHost.newTabSpec(letter).setIndicator(letter).setContent(intent);
			tabHost.addTab(spec);
		}

		// Tab tags are the letters themselves, so "A" selects the first tab.
		tabHost.setCurrentTabByTag("A");


	}

}
