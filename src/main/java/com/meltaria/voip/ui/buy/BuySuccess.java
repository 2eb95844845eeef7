/*
 * Confirms a completed purchase and offers a rate button and a button back to the main screen. On
 * each resume it starts a background thread that calls Login.updateUserBalance.
 */
package com.meltaria.voip.ui.buy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meltaria.voip.R;
import com.meltaria.voip.service.Login;
import com.meltaria.voip.utils.AppLog;

public class BuySuccess extends Activity {

	private static String logTag = "BuySuccess";
	
	Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.verbose(logTag, "onCreate()");

		super.onCreate(savedInstanceState);		

        setContentView(R.layout.buy_success);

        LinearLayout linear = (LinearLayout) findViewById(R.id.lin_main);
        // Unlike BuyFailure, there is no null check here, so the layout must contain lin_main.
        linear.setBackgroundResource(R.drawable.dialpad_background);
        
        Button cangovote = (Button) this.findViewById(R.id.but_canrate);
   	 	cangovote.setOnClickListener(new SuccessRateClickListener(this));

   	 	Button nextmain = (Button) this.findViewById(R.id.but_nextmain);
   	 	// The next-main button reuses the failure screen's FailureHomeListener.
   	 	nextmain.setOnClickListener(new FailureHomeListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// refreshes the balance and plans that the account tabs show
		new Thread() {
			// A new thread starts on every resume, so the activity does not wait on the update.
			public void run() {
				new Login(BuySuccess.this).updateUserBalance();
			}
		}.start();
	}

}
