/*
 * Explains a failed purchase and offers next steps; the text and the retry button depend on the
 * "attempt" string extra.
 */
package com.meltaria.voip.ui.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;

public class BuyFailure extends Activity {

	private static String logTag = "BuyFailure";
	
	Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.verbose(logTag, "onCreate()");

		super.onCreate(savedInstanceState);		
        
        setContentView(R.layout.buy_failure);
        
        ScrollView linear = (ScrollView) findViewById(R.id.scr_main);
        // The background is set only when the layout contains the scroll view.
        if (linear!= null) {
        	linear.setBackgroundResource(R.drawable.dialpad_background);
        } 
        
        Button retry = (Button) findViewById(R.id.but_retry);
        Button buypaypal = (Button) findViewById(R.id.but_buy_debit);

        Intent setupIntent = getIntent();

        String attempt_num;
        if (setupIntent.getStringExtra("attempt") != null) {
        	attempt_num = setupIntent.getStringExtra("attempt").toString(); 
        }
        else {
        	// A missing extra becomes "unknown", which takes the later-attempt branch.
        	attempt_num = "unknown";
        }

        String fail_message;

        // Only "first" shows the retry prompt and button; every other value points to PayPal and
        // hides retry.
        if (attempt_num.equals("first")) {
        	fail_message = getResources().getString(R.string.plz_retry_make_sure_credit_card_info_correct);
        	fail_message += "\n"+getResources().getString(R.string.however_can_buy_with_paypal_no_pp_account);
        	retry.setVisibility(View.VISIBLE);
        }
        else {
        	fail_message = getResources().getString(R.string.use_paypal_option_no_pp_account);
        	// INVISIBLE keeps the button's space in the layout, unlike GONE.
        	retry.setVisibility(View.INVISIBLE);        	
        }

        TextView failinfo = (TextView) findViewById(R.id.tex_failure);
        failinfo.setText(fail_message);
 		        
        // Retry and the next-main button share FailureHomeListener.
        retry.setOnClickListener(new FailureHomeListener(this)); 
       	buypaypal.setOnClickListener(new FailurePaypalListener(this));
       	findViewById(R.id.but_nextmain).setOnClickListener(new FailureHomeListener(this));
	}
}
