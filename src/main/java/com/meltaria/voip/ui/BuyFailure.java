/*
 * Displays the failure reason passed in the reason extra and offers a button that opens SipHome.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;

import java.util.HashMap;

/**
 * Shows why a purchase failed and leads back to the home screen.
 */
public class BuyFailure extends Activity{

	private static String LOGTAG = "BuyFailure";
	Context context = this;

	@Override
	public void onCreate(Bundle icicle) {

		TLog.v(LOGTAG,"onCreate()");
		super.onCreate(icicle);

		setContentView(R.layout.buy_failure);

		// Set the background
		LinearLayout lin_main = (LinearLayout) findViewById(R.id.lin_main);
		// The background comes from the shared TribConfig.BG resource rather than from the layout.
		lin_main.setBackgroundResource(TribConfig.BG);

		Intent i = getIntent();

		// When no reason extra is present, the screen shows the word unknown.
		String reason = "unknown";
		if(i.getStringExtra("reason")!=null)
			reason = i.getStringExtra("reason").toString();

		HashMap<String,String> userdata = new HashMap<String,String>();
		userdata.put("reasond", reason);

		TextView failure = (TextView) findViewById(R.id.tex_failure);
		// The reason string is shown exactly as received, with no lookup or formatting.
		failure.setText(reason);

		Button gonext = (Button) findViewById(R.id.but_nextmain);

		gonext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View buyphone) {

				// SipHome is started without finishing this activity, so back returns to it.
				Intent gomain = new Intent(BuyFailure.this, SipHome.class);
				startActivity(gomain);
			}
		});
	} // onCreate
}
