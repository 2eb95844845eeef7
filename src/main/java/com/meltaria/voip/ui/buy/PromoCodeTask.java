/*
 * Checks a promo code with the server in the background, then, on the UI thread, turns the first
 * record that fits the selected amount into a bonus that the activity shows. fetchPromo sends a
 * GET request with the stored username, hashed password and the code, and parses the response into
 * rows of amount, type and bonus. onPostExecute also sets the activity's noPromo flag from whether
 * any rows came back.
 */
package com.meltaria.voip.ui.buy;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.utils.AppLog;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class PromoCodeTask extends AsyncTask {
	final BuyVisaMastercard activity;

	PromoCodeTask(BuyVisaMastercard activity) {
		this.activity = activity;
	}

	/**
	 * Returns null when username or deviceid is empty, or when they are equal. It also returns
	 * null when the status is not 200 or anything throws. params[0] is the code to check.
	 */
	private String[][] fetchPromo(String... params) {
		String[][] fetchedPromos = null;
		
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
		             + "&userpwd=" + URLEncoder.encode(password, "UTF-8")
		             + "&promo=" + URLEncoder.encode(String.valueOf(params[0]), "UTF-8");
		
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			HttpResponse responseGet = client.execute(get);
			StatusLine status = responseGet.getStatusLine();
			int statusCode = status.getStatusCode();
		
			if (statusCode == HttpStatus.SC_OK) {
				InputStream istream = responseGet.getEntity().getContent();
				JsonParser jparser = new JsonParser();			
				fetchedPromos = jparser.parseRecordsFromStream(istream, 
						new String[] { "amount", "type", "bonus" },
						"paymentsCount", 
						"payments");
			}
			}
		} catch (Exception e) {
		}
		
		return fetchedPromos;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchPromo((String[]) params);
	}

	@Override
	protected void onPostExecute(Object output) {	
		String[][] fetchedPromos = (String[][]) output;
		float bonus = 0;
		try {
			if (fetchedPromos != null) {
				if (fetchedPromos.length > 0) {
					// noPromo is set true when rows exist and false for an empty result. A null
					// result leaves it unchanged.
					activity.noPromo = true;
					for (String[] promo : fetchedPromos) {
						try {
							Spinner amountSpin = (Spinner) 
									             activity.findViewById(R.id.samount);
							String amount = amountSpin.getSelectedItem().toString().
									        split(" ")[0].trim();
							String amountPromo = promo[0].trim();
							
							AppLog.debug(BuyVisaMastercard.TAG, "amountPromo: " + amountPromo + ", amount: " + amount);
							
							// A record applies only if its amount, in thousandths, equals the
							// selected amount and its type equals flagValue. The first match wins.
							if (Float.valueOf(amountPromo) / 1000f == Float.valueOf(amount) && 
								promo[1].equals(BuyVisaMastercard.flagValue)) {
								// Example: a record with amount "10000" matches a "10 USD"
								// selection, because 10000/1000 = 10, and a bonus of "2500" then
								// becomes 2.5.
								String bonusStr = promo[2].trim();
								bonus = Float.valueOf(bonusStr) / 1000f;
								break;
							}
						} catch (Exception e) {
						}
					}
					
					// showBonus runs even when no record matched, and then receives a bonus of 0.
					// A record that fails to parse is simply skipped.
					BuyVisaMastercard.showBonus(activity, bonus);	
				} else {
					activity.noPromo = false;					
				}
			}
		} catch (Exception e) {
		}
	}	
}
