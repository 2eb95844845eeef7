/*
 * Shows the terms text on a screen that the back button cannot leave, and records the user's
 * answer. Accepting stores a flag of 1 under TERMSOK in its own preferences file. It then opens
 * SipHome when the starting intent carried from_register set to true, otherwise LoginNewDevice,
 * and closes. Declining blanks the stored username and password in the default preferences and
 * sends the user to the launcher.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;
import com.meltaria.voip.toolbox.TermsAndConditions;

public class AcceptTerms extends Activity {

    private final static TribConfig notForUse = new TribConfig();

    /**
     * Holds the activity itself so the anonymous click listeners below can pass it as the Intent
     * context.
     */
    Context thiscontext = this;

    private static final String LOGTAG = "AcceptTerms";

    // Don't allow hardware back button
    @Override
    public void onBackPressed() {
    	// do nothing
    }

    protected void onCreate(Bundle savedInstanceState) {

		TLog.v(LOGTAG,"onCreate()");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.accept_terms);

		// Set background
		ImageView img_main = (ImageView) findViewById(R.id.img_bg);
		// The background, logo and button look come from TribConfig resource ids, so the layout's
		// own images are replaced at runtime.
		img_main.setImageResource(TribConfig.BG);

		ImageView ima_logo = (ImageView) findViewById(R.id.ima_hiwlogo);
		ima_logo.setImageDrawable(getResources().getDrawable(TribConfig.LOGO));

		TextView txt_terms = (TextView) findViewById(R.id.txt_termstext);
		txt_terms.setText(TermsAndConditions.get(this));
		
		Button but_accept = (Button) findViewById(R.id.but_acceptterms);
		but_accept.setBackgroundResource(TribConfig.BUTTON_BG);
		// If the user accepts the terms, close the window and set the termsok to 1
        but_accept.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {

        		TLog.d(LOGTAG, "onClick() accept");

        		Toast.makeText(AcceptTerms.this, R.string.registering2, Toast.LENGTH_SHORT).show();

        		// Mode 0 is MODE_PRIVATE. The flag lives in a preferences file named TERMSOK,
        		// which is separate from the default preferences that the decline button edits.
        		SharedPreferences termsok = AcceptTerms.this.getSharedPreferences("TERMSOK",0);
        		SharedPreferences.Editor editor = termsok.edit();
        		editor.putInt("TERMSOK", 1);
        		// commit() writes synchronously, so the flag is on disk before the next screen
        		// starts and can read it.
        		editor.commit();

        		// Check if this is from register or not
        		Bundle bundle = getIntent().getExtras();

        		// A missing extras bundle and a missing flag both count as not from register,
        		// because getBoolean defaults to false.
        		if(bundle != null && bundle.getBoolean("from_register", false)) {

        			TLog.d(LOGTAG, "from register");
                    Intent intent_gonext = new Intent(thiscontext, SipHome.class);
                    startActivity(intent_gonext);
        		}
        		else {

        			TLog.d(LOGTAG, "not from register");
                    Intent intent_gonext = new Intent(thiscontext, LoginNewDevice.class);
                    startActivity(intent_gonext);
        		}
    			// Finishing removes this screen from the back stack after either route has been
    			// started.
    			finish();
        	}
        });

        Button but_decline = (Button) findViewById(R.id.but_declineterms);
        // If the user declines the terms, delete username and password
        but_decline.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {

        		TLog.d(LOGTAG, "onClick() decline");

        		final SharedPreferences prefs = PreferenceManager
        		.getDefaultSharedPreferences(thiscontext);

        		// The TERMSOK flag is not touched here, so declining leaves any earlier value as
        		// it was.
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putString("username", "");
        		editor.putString("password", "");
        		editor.commit();

        		// ACTION_MAIN with CATEGORY_HOME opens the launcher; this activity is not
        		// finished, so it stays below the home screen.
        		Intent intent = new Intent();
        		intent.setAction(Intent.ACTION_MAIN);
        		intent.addCategory(Intent.CATEGORY_HOME);
        		startActivity(intent);
        	}
        });
    }
}
