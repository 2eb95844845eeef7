/*
 * Confirms a purchase, refreshes the user's balance on a background thread each time the screen
 * resumes, and opens SipHome from its button.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.service.Login;
import com.meltaria.voip.toolbox.TLog;

public class BuySuccess extends Activity {

    private static String LOGTAG = "BuySuccess";

    Context context = this;
    /**
     * One Login instance per activity, reused by every refresh thread that onResume starts.
     */
    private final Login login = new Login(this);

    @Override
    protected void onStart() {
    	super.onStart();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }

    @Override
    public void onCreate(Bundle icicle) {

        TLog.v(LOGTAG,"onCreate()");
        super.onCreate(icicle);

        setContentView(R.layout.buy_success);

        // Set the background
		LinearLayout lin_main = (LinearLayout) findViewById(R.id.lin_main);
		lin_main.setBackgroundResource(TribConfig.BG);

        Button gonext = (Button) findViewById(R.id.but_nextmain);

        gonext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View buyphone) {
                        Intent gomain = new Intent(BuySuccess.this, SipHome.class);
                        // This activity is not finished, so going back from SipHome returns here
                        // and resumes it, which starts another refresh.
                        startActivity(gomain);
                }
        });
	
    }

    @Override
    public void onResume() {
    	
    	super.onResume();

		// A new thread runs on every resume, which keeps updateUserBalance off the UI thread.
		Thread thread_login = new Thread(){

		    public void run(){

		        // Any exception is logged and dropped, so a failed refresh leaves the screen
		        // unchanged and does not crash the thread.
		        try {
					login.updateUserBalance();
		        } catch (Exception e) {

				   	TLog.e(LOGTAG, "Unable to do updateUserBalance: " + e.toString());
				   }
		    }
		  };

		  thread_login.start();
    }
}
