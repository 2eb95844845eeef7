/*
 * Submits a card payment in the background. submitPayment reads the card, amount, country and
 * province fields from the activity's views and works out Canadian sales taxes. It then posts
 * everything, with the stored login, as a URL-encoded form over HTTPS, and the parsed response
 * body becomes the status string. onPostExecute runs on the UI thread, dismisses the activity's
 * progress dialog and opens a success or failure screen. On failure it also keeps a count of
 * failed attempts in the activity's preferences, reset after 24 quiet hours.
 */
package com.meltaria.voip.ui.buy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.utils.AppLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

final class PaymentSubmitTask extends AsyncTask {
	final BuyVisaMastercard activity;

	PaymentSubmitTask(BuyVisaMastercard activity) {
		this.activity = activity;
	}

	/**
	 * Returns the text read from the server. Two other results are possible: "CANNOT PROCESS" if
	 * building or sending the request throws, and an empty string if the status is not 200 or
	 * reading the views or preferences throws.
	 */
	private String submitPayment() {
		String processStatus = "CANNOT PROCESS";
		
		try {
			/*           
            l=#&p=#&amount=#&firstname=#&lastname=#&address=#&city=#&zipcode=#&tel_number=#&email=#
            &country=#&state=#&card_type=#&card_number=#&card_name=#&exp_month=#&exp_year=#&ccv=#	
            &beforetax=#&total=#&gst=#&hst=#&tvq=#*/
			EditText et_name         = (EditText) activity.findViewById(R.id.cardname);
		    EditText et_num          = (EditText) activity.findViewById(R.id.cardnum);
		    EditText et_ccv          = (EditText) activity.findViewById(R.id.seccode);
		    EditText et_email        = (EditText) activity.findViewById(R.id.email);
		    EditText et_promocode    = (EditText) activity.findViewById(R.id.ed_promocode);
		    Spinner   amountSpin     = (Spinner) activity.findViewById(R.id.samount);
		    // The amount item is cut at its first space, so "25 USD" gives "25". Outside Canada,
		    // beforetax and total both stay equal to it and all three tax fields stay "0".
		    String    amount         = amountSpin.getSelectedItem().toString().split(" ")[0];
		    String    beforetax      = amount;
		    String    total          = amount;
		    String    gst            = "0";
		    String    hst            = "0";
		    String    tvq            = "0";
		    String    name           = et_name.getText().toString();
		    Spinner   countrySpinner = (Spinner) activity.findViewById(R.id.scountry);
		    String    country        = countrySpinner.getSelectedItem().toString();
		    String    state          = "";
		    
		    // Only a country containing United States or Canada reads a province. Any other
		    // country leaves state empty, and it is later sent as "-".
		    if (country.contains("United States")) {
			    Spinner   stateSpinner = (Spinner) activity.findViewById(R.id.sprovince);
				state                  = stateSpinner.getSelectedItem().toString();
		    }
		    
		    if (country.contains("Canada")) {
		    	Spinner stateSpinner = (Spinner) activity.findViewById(R.id.sprovince);
			    state                = stateSpinner.getSelectedItem().toString();			    
			    
			    // TPS/TVQ/GST/HST taxes
			    total = amountSpin.getTag().toString();
				
				AppLog.debug(BuyVisaMastercard.TAG, "gettag " + total.toString());
			    	
				// Each check below is independent and matches by substring, so "British" covers
				// any name that contains it. A province matching none keeps all taxes at "0".
				// Example with amount 25: Ontario gives hst from 3.25, and Quebec gives gst from
				// 1.25 and tvq from 2.49375, each passed through roundTwoDecimals.
				if (state.contains("Alberta")) {		        	
		        	gst = Double.toString(BuyVisaMastercard.roundTwoDecimals
		    		                                 (Double.valueOf(amount) * 0.05));
				}

				if (state.contains("Ontario")) {		        	
		        	hst = Double.toString(BuyVisaMastercard.roundTwoDecimals
		    		                                 (Double.valueOf(amount) * 0.13));
				}
				
				if (state.contains("Quebec")) {		        	
		        	gst = Double.toString(BuyVisaMastercard.roundTwoDecimals
					                                 (Double.valueOf(amount) * 0.05));
		        	                      
					tvq = Double.toString(BuyVisaMastercard.roundTwoDecimals
				                                     (Double.valueOf(amount) * 0.09975));
				}
				
				if (state.contains("Nova Scotia")) {
					hst = Double.toString(BuyVisaMastercard.roundTwoDecimals
                            (Double.valueOf(amount) * 0.15));				
				}
				
				if (state.contains("New Brunswick")) {			
					hst = Double.toString(BuyVisaMastercard.roundTwoDecimals
                            (Double.valueOf(amount) * 0.13));				
				}
				
				if (state.contains("Manitoba")) {
					gst = Double.toString(BuyVisaMastercard.roundTwoDecimals
                            (Double.valueOf(amount) * 0.05));										
				}
				
				if (state.contains("British")) {
					hst = Double.toString(BuyVisaMastercard.roundTwoDecimals
                            (Double.valueOf(amount) * 0.12));										
				}
				
				if (state.contains("Prince Edward Island")) {
					gst = Double.toString(BuyVisaMastercard.roundTwoDecimals
                            (Double.valueOf(amount) * 0.05));										
				}
				
				if (state.contains("Saskatchewan")) {
					gst = Double.toString(BuyVisaMastercard.roundTwoDecimals
                            (Double.valueOf(amount) * 0.05));										
				}
				
				if (state.contains("Newfoundland")) {
					hst = Double.toString(BuyVisaMastercard.roundTwoDecimals
                            (Double.valueOf(amount) * 0.13));										
				}
				
				if (state.contains("Northwest")) {
					gst = Double.toString(BuyVisaMastercard.roundTwoDecimals
                            (Double.valueOf(amount) * 0.05));										
				}
				
				if (state.contains("Yukon")) {
					gst = Double.toString(BuyVisaMastercard.roundTwoDecimals
                            (Double.valueOf(amount) * 0.05));										
				}
				
				if (state.contains("Nunavut")) {
					gst = Double.toString(BuyVisaMastercard.roundTwoDecimals
                            (Double.valueOf(amount) * 0.05));										
				}
		    }
		    
		    String number   = et_num.getText().toString();
		    String  email   = et_email.getText().toString();
		    String  month   = ((Spinner) activity.findViewById(R.id.smonth))
                                                 .getSelectedItem().toString();
		    String  card    = ((Spinner) activity.findViewById(R.id.scardtype))
		                                         .getSelectedItem().toString();		    
		    String  year    = ((Spinner) activity.findViewById(R.id.syear))
		                                         .getSelectedItem().toString();
		    String  seccode = et_ccv.getText().toString();
		    String  promo   = et_promocode.getText().toString();
		    
		    HttpClient httpclient = new DefaultHttpClient();
	        HttpPost   httppost   = new HttpPost
	        		                ("https://www.voipservice.example/pay_by_https.rhtml");
	        
	        SharedPreferences prefs = activity.prefs;
			String p_l = prefs.getString("username", "");
			String p_p = prefs.getString("password", "");
			// The stored password is hashed and upper-cased before it is sent as p, and the stored
			// username is sent as l.
			p_p        = PasswordHasher.hashPassword(p_p);
			p_p        = p_p.toUpperCase();
	        
			try {
	        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
	        params.add(new BasicNameValuePair("l", p_l));	
			params.add(new BasicNameValuePair("p", p_p));
			params.add(new BasicNameValuePair("amount", amount));
			// The name, address, city, zip code and phone fields are always sent as "-".
			params.add(new BasicNameValuePair("firstname", "-"));
			params.add(new BasicNameValuePair("lastname", "-"));
			params.add(new BasicNameValuePair("address", "-"));
			params.add(new BasicNameValuePair("city", "-"));
			params.add(new BasicNameValuePair("zipcode", "-"));
			params.add(new BasicNameValuePair("tel_number", "-"));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("country", country));

			// A state shorter than two characters, including the empty one left for other
			// countries, is sent as "-".
			if (state.length() < 2) {
				state = "-";
			}
			
			params.add(new BasicNameValuePair("state", state));			
			params.add(new BasicNameValuePair("card_type", card));
			params.add(new BasicNameValuePair("card_number", number));
			params.add(new BasicNameValuePair("card_name", name));
			params.add(new BasicNameValuePair("exp_month", month));
			params.add(new BasicNameValuePair("exp_year", year));
			params.add(new BasicNameValuePair("ccv", seccode));
			
			params.add(new BasicNameValuePair("beforetax", beforetax));
			params.add(new BasicNameValuePair("total", total));
			params.add(new BasicNameValuePair("gst", gst));
			params.add(new BasicNameValuePair("hst", hst));
			params.add(new BasicNameValuePair("tvq", tvq));
			
			// The promo field is added only when the user typed a code, so an empty box sends no
			// promo key at all.
			if (!(promo.equals(""))) 
				params.add(new BasicNameValuePair("promo", promo));
			
			// The log lines mask the password, card number and security code with "***".
			AppLog.debug(BuyVisaMastercard.TAG, p_l + "/" + "***" + "/" + amount + "/" + "-" + "/" + "-" + "/" + "-"
		             + "/" + "-" + "/" + "-" + "/" + "-");
		             
		    AppLog.debug(BuyVisaMastercard.TAG, email + "/" + country + "/" + state + "/" + card + "/" + "***" + "/" + name
		                  + "/" + month + "/" + year + "/" + "***");
		    
		    AppLog.debug(BuyVisaMastercard.TAG, amount + "/" + total + "/" + gst + "/" + hst + "/" + tvq + "/" + promo);
		    
            httppost.setEntity(new UrlEncodedFormEntity(params));         
            HttpResponse response = httpclient.execute(httppost);
            StatusLine statusin = response.getStatusLine();
            int statuscode = statusin.getStatusCode();    
            
            // Only a 200 response is read. Its body goes through readStream, and the returned text
            // is the status that onPostExecute searches for SUCCESS.
            if (statuscode == HttpStatus.SC_OK) {
            	InputStream istream = response.getEntity().getContent();
            	JsonParser jsonPar = new JsonParser();
		    	processStatus = jsonPar.readStream(istream);
            } else {
            	processStatus = "";
            }
			} catch (Exception e) {
				// the status stays "CANNOT PROCESS"
			}
            
		} catch (Exception e) {
			// Failures while reading views or hashing the password land here and give an empty
			// status, which onPostExecute treats as a failed payment.
			processStatus = "";
		}
		
		return processStatus;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return submitPayment();
	}

	@Override
	protected void onPostExecute(Object output) {	
		String processStatus = (String) output;
		
		try {
			activity.progressDialog.dismiss();
			Intent intent;
			// Any status not containing SUCCESS, in any letter case, opens the failure screen.
			// This includes "CANNOT PROCESS" and the empty string.
			if (processStatus.toUpperCase().contains("SUCCESS")) {
				intent = new Intent(activity, BuySuccess.class);
			} else {
				intent = new Intent(activity, BuyFailure.class);
				String nbAttemptsTC = "first";
				Date tcuxtime = new Date();
				
				SharedPreferences prefs = activity.prefs;
				Editor e = prefs.edit();
				// The failure count grows by one per failure but restarts at 1 when the previous
				// failure is more than 86,400,000 ms (24 hours) old. Example: the first failure
				// ever reads lastbuyms as 0, so the gap exceeds a day and the count becomes 1,
				// giving "first"; another failure an hour later makes it 2, giving "many".
				long lastBuyMs = prefs.getLong("lastbuyms", 0);
				int  nbb = prefs.getInt("nbbuyattem", 0);
				nbb++;
				try {
					// if the counter is older than 24 hours
					// it is reseted
					if ((tcuxtime.getTime() - lastBuyMs) > (24*60*60*1000))
						nbb = 1;
					
					// The saved time is that of this failure, so the 24-hour window is measured
					// from the latest failure, not the first one.
					e.putLong("lastbuyms", tcuxtime.getTime());					
					e.putInt("nbbuyattem", nbb);
					e.commit();
					
					if (nbb > 1) {
						nbAttemptsTC = "many";						
					}
				} catch (Exception ex) {
					
				}
    			
				// The failure screen receives "first" or "many" under the extra key attempt. It
				// stays "first" if updating the counter throws.
				intent.putExtra("attempt", nbAttemptsTC);
				
				activity.payButton.setVisibility(View.VISIBLE);
			}
			
			// Both outcomes start the next screen and finish this activity. An exception anywhere
			// in this method, such as from a missing progress dialog, is only logged.
			activity.startActivity(intent);
			activity.finish();
		} catch (Exception e) {
			AppLog.error(BuyVisaMastercard.TAG, "Unable process payment");
		}
	}

}
