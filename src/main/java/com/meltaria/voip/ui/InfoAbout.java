/*
 * Shows the about screen: a support text whose email addresses are made clickable, the installed
 * version name, and FAQ and website buttons that open their pages through listeners. A missing
 * resource during setup closes the screen, and any action bar item returns to SipHome.
 */
package com.meltaria.voip.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;

public class InfoAbout extends SherlockFragmentActivity {

	static String TAG = "InfoAbout";

	/**
	 * Returns true only when the system reports an active network that is connected; with no
	 * network, or a disconnected one, it logs a warning and returns false.
	 */
	boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		boolean connected;
		if (networkInfo != null && networkInfo.isConnected()) {
			connected = true;
		} else {
			AppLog.warn(TAG, "No internet connection");
			connected = false;
		}
		return connected;
	}

	/**
	 * Reads versionName from this app's own package info; if the package lookup fails, the empty
	 * string is returned and the version label shows only its prefix text.
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.error(TAG, "Package name not found: " + e.toString());
		}
		return versionName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.verbose(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_about);
		LinearLayout ll = (LinearLayout) findViewById(R.id.lin_main);
		if (ll != null) ll.setBackgroundResource(R.drawable.dialpad_background);
		// A Resources.NotFoundException from any lookup in this block ends the activity rather
		// than leaving a half-filled screen.
		try {
			TextView tv = (TextView) findViewById(R.id.txt_infoabout);
			tv.setText(getString(R.string.about_text_var, "support@company.example"));
			Linkify.addLinks(tv, Linkify.EMAIL_ADDRESSES);
			TextView tv2 = (TextView) findViewById(R.id.txt_version);
			tv2.setText(getResources().getText(R.string.version) +" "+ getVersionName());
			Button btnfaq = (Button) findViewById(R.id.but_faq);
			String faqUrl = "http://www.company.example/faq.rhtml";
			// An empty URL hides the button with INVISIBLE, which unlike GONE still keeps its
			// space in the layout.
			if(faqUrl.equals("")){
				btnfaq.setVisibility(View.INVISIBLE);
			}else{
				btnfaq.setOnClickListener(new OpenWebPageListener(this, faqUrl, btnfaq));
			}
			Button butWebsite = (Button) findViewById(R.id.but_web);
			String butWebsitename = "http://www.company.example";
			if(butWebsitename .equals("")){
				butWebsite.setVisibility(View.INVISIBLE);
			}else{
				butWebsite.setText(butWebsitename);
				butWebsite.setOnClickListener(new OpenIndexPageListener(this, butWebsitename, butWebsite));
			}
		} catch (Resources.NotFoundException e) {
			finish();
		}
		AppLog.debug(TAG, "create");
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Every menu item leads here, including the up arrow enabled in onStart: it starts
		// SipHome, finishes this screen, and returns true to mark the item as handled.
		Intent intent = new Intent(this, SipHome.class);
		startActivity(intent);
		finish();	

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

}
