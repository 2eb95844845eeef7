/*
 * Shows the PayPal-account purchase form, built the same way as the card form: amount, country and
 * province spinners, an info icon and a send button, each with a PayPal-specific listener. Amounts
 * come from up to five stored preference values in thousandths. When none are stored the form
 * falls back to AmountDefaults and also starts a PromoCodeFetchTask. Static helpers give the
 * two-decimal provincial tax and the network state, and the PayPal fields hold the request values
 * and base URL.
 */
package com.meltaria.voip.ui.buy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.utils.AmountDefaults;
import com.meltaria.voip.utils.AppLog;

import java.text.DecimalFormat;

public class BuyPaypalAccount extends Activity {

	static String logTag = "BuyPaypalAccount";

	static String paypalCommand = "_xclick";
	static String paypalBusinessId = "YOUR_PAYPAL_MERCHANT_ID";
	static String currencyCode = "USD";	
	static String amountsPrefKey = "apiamounts";
	String paypalUrl = "https://www.paypal.com/cgi-bin/webscr?";

	// sales tax on the amount for the given province, rounded to two decimals
	static Double computeTax(String province, double amount) {
		// Provinces are matched by substring in this order and the first hit wins; an unknown
		// label yields 0.0. The result is boxed to a Double. Example: amount 20 in "British
		// Columbia" gives 2.4, and amount 10 in "Nova Scotia" gives 1.5.
		double tax = 0.0;
		if (province.contains("Ontario")) {
			tax = amount * 0.13;
		}
		else if (province.contains("Quebec")) {
			tax = 0.14975 * amount;
		}
		else if (province.contains("Nova Scotia")) {
			tax = 0.15 * amount;
		}
		else if (province.contains("New Brunswick")) {
			tax = amount * 0.13;
		}
		else if (province.contains("Manitoba")) {
			tax = amount * 0.05;
		}
		else if (province.contains("British")) {
			tax = 0.12 * amount;
		}
		else if (province.contains("Prince Edward Island")) {
			tax = amount * 0.05;
		}
		else if (province.contains("Saskatchewan")) {
			tax = amount * 0.05;
		}
		else if (province.contains("Alberta")) {
			tax = amount * 0.05;
		}
		else if (province.contains("Newfoundland")) {
			tax = amount * 0.13;
		}
		else if (province.contains("Yukon Territory")) {
			tax = amount * 0.05;
		}
		else if (province.contains("Northwest Territories")) {
			tax = amount * 0.05;
		}
		else if (province.contains("Nunavut")) {
			tax = amount * 0.05;
		}
		return roundTwoDecimals(tax);
	}

	static boolean isOnline(BuyPaypalAccount activity) {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo means no active network, so it is tested before isConnected.
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}
		AppLog.warn(logTag, "No internet connection");
		return false;
	}

	static double roundTwoDecimals(double d) {
		// DecimalFormat follows the default locale, so a comma separator is turned into a dot
		// before parsing. Example: 1.4975 is formatted as "1.5" and parsed back as 1.5.
		DecimalFormat toTwoDigits = new DecimalFormat("#.##");
		return Double.valueOf(toTwoDigits.format(d).replaceAll(",","."));
	}
	
	private String[] loadAmountOptions() {
		String[] amounts = null;
	
		try {			
	     	SharedPreferences prepreferences = PreferenceManager.getDefaultSharedPreferences(this);
	     	// Stored amount count; zero or an absent key means no list, so the caller uses the
	     	// defaults.
	     	int pre_size = prepreferences.getInt(amountsPrefKey+"_size", 0);
	     	if (pre_size > 0) {
	     		int i_size = pre_size;
	     		// Counts over four become five, so the array never has more than five entries.
	     		if (pre_size > 4) { i_size = 5; }
	     		amounts = new String[i_size];	         
	     		for (int i = 0; i < i_size; i++) {
	     			String amount = prepreferences.getString(amountsPrefKey+"_"+i, "10000");
	     			// Stored values are thousandths: "5000" gives 5.0 and the label "5.0". A
	     			// missing entry falls back to "10000", which gives 10.0.
	     			float famount = Float.valueOf(amount.trim())/1000;
	     			amounts[i] = Float.toString(famount); 
	     		}
	         }
		 }
		 catch (Exception e) {
			 // on any error, return null so the defaults are used
			 amounts = null;
		 }
		 // When parsing fails, null is returned instead of a partly filled array.
		 return(amounts);
	 }	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.verbose(logTag, "onCreate()");

		super.onCreate(savedInstanceState);		
        
        setContentView(R.layout.buy_paypal_account);
        
        // Hides the soft keyboard while the form is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                   	
    	// load amount options from preferences, when available
      
    	String[] api_amounts = loadAmountOptions();

    	ArrayAdapter<String> aadapter_amt = null;
        Spinner amount = (Spinner) findViewById(R.id.samount);
   	 		
        // if can't retrieve amount preferences, use defaults 

        if (api_amounts != null) {
        	aadapter_amt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, api_amounts);
        }
        else {
        	aadapter_amt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, AmountDefaults.defaultAmounts());        	
         	// also look up amounts from backend for next time 		    	        	
        	new PromoCodeFetchTask(this).execute();
        }
        aadapter_amt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        amount.setAdapter(aadapter_amt);
        // Starts on the second amount entry.
        amount.setSelection(1);
 
        Spinner country = (Spinner) findViewById(R.id.scountry);
        ArrayAdapter<CharSequence> aadapter_cou = ArrayAdapter.createFromResource(
                this, R.array.countries, android.R.layout.simple_spinner_item);
        aadapter_cou.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        country.setAdapter(aadapter_cou);

        Spinner province = (Spinner) findViewById(R.id.sprovince);
        ArrayAdapter<CharSequence> aadapter_pro = ArrayAdapter.createFromResource(
                this, R.array.provinces, android.R.layout.simple_spinner_item);
        aadapter_pro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        province.setAdapter(aadapter_pro);
        
    	amount.setOnItemSelectedListener(new PaypalAmountSelectedListener(this));  
        
        // The country listener also gets the province spinner.
        country.setOnItemSelectedListener(new PaypalCountrySelectedListener(this, province));
        
        province.setOnLongClickListener(new PaypalProvinceLongClickListener (this));
        
        province.setOnItemSelectedListener(new PaypalProvinceSelectedListener(this)); 
        
        ImageView exp6 = (ImageView)findViewById(R.id.expinsixmonths);
        exp6.setOnClickListener(new PaypalInfoClickListener(this));    
 
        TextView subtitle = (TextView) findViewById(R.id.tex_paypal_acc);
        String pacc_title = getResources().getString(R.string.choose_pay_with_my_paypal_account);
        pacc_title += "\n"+getResources().getString(R.string.login_in_your_account_and_make_your_payment);
        subtitle.setText(pacc_title);            
            
        Button send = (Button) this.findViewById(R.id.send);
        // The button is passed to its own listener too.
        send.setOnClickListener(new PaypalPurchaseListener(this, send));
	}
}
