/*
 * Fetches the user's payment amounts from the server in the background and, on the UI thread,
 * caches up to five of them in default shared preferences. fetchPayments sends the stored username
 * and hashed password to the validatePromoCode endpoint with no promo parameter. It parses rows of
 * amount, type and bonus, and only the amount column is kept. The keys are AMOUNTS_PREF_KEY plus
 * "_size", and AMOUNTS_PREF_KEY plus "_0" onward.
 */
package com.meltaria.voip.ui.buy;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class SavedPaymentsTask extends AsyncTask {
	final BuyVisaMastercard activity;

	SavedPaymentsTask(BuyVisaMastercard activity) {
		this.activity = activity;
	}

	/**
	 * Returns null unless username and deviceid are both set and differ and the server answers
	 * 200. Any exception also yields null.
	 */
	private String[][] fetchPayments() {
		String[][] fetchedPayments = null;
		
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			String username = prefs.getString("username", "");
			String deviceId = prefs.getString("deviceid", "");
			
			if (!username.equals("") && !deviceId.equals("") && !username.equals(deviceId)) {
			String password = prefs.getString("password", "");
			password = PasswordHasher.hashPassword(password);
			
			String url = "https://api.voipservice.example" + "/validatePromoCode" + 
			             "?pName=" + "YOUR_PARTNER_NAME" + "&pPwd="
			             + "YOUR_API_PASSWORD" + "&username=" + URLEncoder.encode(username, "UTF-8")
			             + "&userpwd=" + URLEncoder.encode(password, "UTF-8");
			
		    HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			HttpResponse responseGet = client.execute(get);
			StatusLine Statusline = responseGet.getStatusLine();
			int statusCode = Statusline.getStatusCode();
		
			if (statusCode == HttpStatus.SC_OK) {
				InputStream istream = responseGet.getEntity().getContent();
				JsonParser jparser = new JsonParser();
				fetchedPayments = jparser.parseRecordsFromStream(istream,
						new String[] { "amount", "type", "bonus" },
						"paymentsCount",
						"payments");
			}
			}
		} catch (Exception e) {
		}

		return fetchedPayments;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchPayments();
	}

	@Override
	protected void onPostExecute(Object output) {	
		String[][] fetchedPayments = (String[][]) output;
		try {
			if (fetchedPayments != null) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				Editor e = prefs.edit();
				int size = fetchedPayments.length;
				
				// A null or empty result writes nothing, so amounts cached earlier remain.
				// Example: seven rows store size 5 under _0 to _4, while three rows store size 3
				// and _0 to _2 and leave any older _3 and _4 keys untouched.
				if (size > 0) {
					// At most 5 amounts are stored
					if (size > 4) {
						size = 5;
					}
					
					e.putInt(BuyVisaMastercard.AMOUNTS_PREF_KEY + "_size", size);
				
					for (int i = 0; i < size; i++) {
						// The amount string is stored exactly as received, without the division by
						// 1000 that the promo check applies.
						e.putString(BuyVisaMastercard.AMOUNTS_PREF_KEY + "_" + i, fetchedPayments[i][0]);
					}
					
					e.commit();
				}
			}
		} catch (Exception e) {
			
		}
	}
}
