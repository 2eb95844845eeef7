/*
 * Fetches a list of payment records for the stored user in the background and caches up to five of
 * their amounts in default shared preferences. doInBackground runs the HTTP request and JSON
 * parsing off the main thread; onPostExecute then writes the first column of each record under
 * keys built from BuyAmex.amountsPrefKey. A missing credential, a non-OK response or any exception
 * yields null, and then nothing is written.
 */
package com.meltaria.voip.ui.buy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;

final class PromoCodeFetchTask extends AsyncTask {
    
    final Context amex;
    
    PromoCodeFetchTask(Context amex) {
        this.amex = amex;
    }

    private String[][] fetchPromoCodes() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.amex);
            String username = prefs.getString("username", "");
            String deviceid = prefs.getString("deviceid", "");
            // No request is made when either preference is empty or when the two are equal.
            if (username.equals("") || deviceid.equals("") || username.equals(deviceid)) {
                return null;
            }
            // The password is hashed before it is sent; only the username and the hash are
            // URL-encoded, while the fixed name and API values are appended as they are.
            String passwd = PasswordHasher.hashPassword(prefs.getString("password", ""));

            StringBuilder sb = new StringBuilder();
            sb.append("https://api.voipcarrier.example");
            sb.append("/validatePromoCode?pName=").append("VOIP4tablets");
            sb.append("&pPwd=").append("YOUR_API_PASSWORD");
            sb.append("&username=").append(URLEncoder.encode(username, "utf-8"));
            sb.append("&userpwd=").append(URLEncoder.encode(passwd, "utf-8"));
            String url = sb.toString();
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);
            HttpResponse response = httpclient.execute(httpget);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                InputStream instream = entity.getContent();
                String payMountsKeys[] = { "amount", "type", "bonus" };
                JsonParser parser = new JsonParser();
                // Keys are passed in the order amount, type, bonus; onPostExecute keeps only
                // column 0 of each row.
                String amounts[][] = parser.parseRecordsFromStream(
                    instream, payMountsKeys,
                    "paymentsCount",
                    "payments"
                );
                return amounts;
            }
        }
        catch(Exception e) {
            return null;
        }
        return null;
    }
    
    @Override
    protected final Object doInBackground(Object... args) {
        return fetchPromoCodes();
    }

    @Override
    protected final void onPostExecute(Object result) {
        String[][] records = (String[][]) result;
        try {
            if (records != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.amex);
                SharedPreferences.Editor edit = prefs.edit();
                
                int size = records.length;

                // When the list is empty nothing is written, so previously cached amounts and size
                // stay as they were.
                if (size > 0) {
                    // Caps the cache at five entries: 7 records store size 5 and keys _0 to _4.
                    if (size > 4) {
                        size = 5;
                    }
                    edit.putInt(BuyAmex.amountsPrefKey + "_size", size);
                    for (int i = 0; i < size; i++) {
                        edit.putString(BuyAmex.amountsPrefKey + "_" + i, records[i][0]);
                    }
                    // commit writes synchronously on the main thread.
                    edit.commit();
                }
            }
        }
        catch (Exception expt) {
        }
    }
}
