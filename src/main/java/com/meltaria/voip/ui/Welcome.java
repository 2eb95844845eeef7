/*
 * First-run screen: it sets the background, logo and an introduction text picked from the service
 * name, and wires three buttons. The buttons open, in turn, the how-it-works pages (flagged as a
 * first run), the terms screen and the registration screen.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;

/**
 * Screen for showing the Welcome screens - 
 *  */
public class Welcome extends Activity {

	/**
	 * TAG for Logging
	 */
	private static String LOGTAG=Welcome.class.getSimpleName();
	

	/**
	 * Click listeners use this field because inside them `this` refers to the listener.
	 */
	Context thiscontext = this;

	private static final TribConfig notForUse = new TribConfig();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TLog.v(LOGTAG, "onCreate()");
		setContentView(R.layout.welcome0);

		LinearLayout lin_main = (LinearLayout) findViewById(R.id.lin_main);
		lin_main.setBackgroundResource(TribConfig.BG);

		final TextView txt = (TextView) findViewById(R.id.txt_welcome_intro);
		try {
			// For a service name of "Foo" this looks up the string "intro_foo"; when that string
			// is missing, getIdentifier gives 0, setText throws, and the catch shows
			// intro_default.
			txt.setText(
					getResources().getIdentifier(
							"intro_"+TribConfig.SERVICE_NAME.toLowerCase(),
							"string",
							"com.meltaria.voip"));		
		} catch (Exception e) {
			txt.setText(
					getResources().getIdentifier(
							"intro_default",
							"string",
							"com.meltaria.voip"));
		}

		ImageView logo = (ImageView) findViewById(R.id.ima_hiwlogo);
		logo.setImageDrawable(getResources().getDrawable(TribConfig.LOGO));

		Button howitworks = (Button) findViewById(R.id.but_howitworks);
		// The how-it-works button is hidden entirely when the configuration turns those pages off.
		howitworks.setVisibility(TribConfig.HOW_IT_WORKS_PAGES ? Button.VISIBLE : Button.GONE);
		howitworks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gonext = new Intent(thiscontext, Welcome_x.class);
				// Marks the welcome pages as a first run, so their last page returns to this
				// screen instead of SipHome.
				gonext.putExtra("firstime", true);
				startActivity(gonext);
			}
		});

		Button setup = (Button) findViewById(R.id.but_ihaveanaccount);
		setup.setBackgroundResource(TribConfig.BUTTON_BG);	
		setup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gonext = new Intent(thiscontext, AcceptTerms.class);
				startActivity(gonext);
			}
		});

		Button iwant = (Button) findViewById(R.id.but_create_account);
		iwant.setBackgroundResource(TribConfig.BUTTON_BG);
		iwant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gonext = new Intent(thiscontext, Register.class);
				startActivity(gonext);
			}
		});
		iwant.setBackgroundResource(TribConfig.BUTTON_BG);
		setup.setBackgroundResource(TribConfig.BUTTON_BG);
		// The how-it-works button gets the shared button background only here.
		howitworks.setBackgroundResource(TribConfig.BUTTON_BG);
	}

}
