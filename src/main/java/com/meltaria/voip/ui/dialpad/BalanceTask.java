/*
 * Fetches the account balance off the UI thread and shows it on the dial pad's wallet button,
 * divided by 1000 and shown to two decimals. GetBalance runs in doInBackground and returns either
 * the parsed server value or the sentinel "??.??". onPostExecute caches a good value in the
 * default shared preferences and otherwise falls back to the cached "lastbal". A parsed value also
 * replaces owner.countryDatabase and calls startCdrUpdate on it.
 */
package com.meltaria.voip.ui.dialpad;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.utils.AppLog;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class BalanceTask
    extends AsyncTask
{

    final DialpadState owner;

    private String GetBalance()
    {
        // Stays the sentinel when no request is made, when the status is not 200, or when anything
        // throws before parsing; the empty catch turns every failure into a plain return.
        String balanceValue = "??.??";
        DefaultHttpClient httpClient = null;
        try
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
            String username = sharedPref.getString("username", "");
            String lastUsername = sharedPref.getString("deviceid", "");
            // The request needs "username" and "deviceid" both set and different; unset
            // preferences read as empty, so in that case the call is skipped.
            if(!username.equals("") && !lastUsername.equals("") && !username.equals(lastUsername))
            {
                String userpwd = sharedPref.getString("password", "");
                // The hash goes into the query string here and is reused for the update below.
                userpwd = PasswordHasher.hashPassword(userpwd);
                String request = (new StringBuilder("https://api.voip-service.example")).append("/getBalance?pName=").append("YOUR_PARTNER_NAME").append("&pPwd=").append("YOUR_PARTNER_PASSWORD").append("&username=").append(username).append("&userpwd=").append(userpwd).toString();
                httpClient = new DefaultHttpClient();
                HttpGet get = new HttpGet(request);
                HttpResponse response = httpClient.execute(get);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if(statusCode == 200)
                {
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    JsonParser jsonParser = new JsonParser();
                    balanceValue = jsonParser.parseBalance(inputStream);
                    if(!balanceValue.equals("??.??"))
                    {
                        owner.countryDatabase = new DatabaseSync(owner.getActivity());
                        // Unless the stored marker is 99, a balance above 4000 sets the
                        // "smscontacts" marker to "9". parseInt needs a whole number: "2500.5"
                        // throws, the catch skips the update below, and "2500.5" is still returned
                        // because balanceValue was already set.
                        long lastUpdate = owner.countryDatabase.getLastUpdate("smscontacts");
                        if(lastUpdate!=99L)
                        {
                            Integer balance = Integer.parseInt(balanceValue);
                            if(balance > 4000)
                                owner.countryDatabase.setLastUpdate("smscontacts", "9");
                        }
                        owner.countryDatabase.startCdrUpdate("https://api.voip-service.example", "YOUR_PARTNER_NAME", "YOUR_PARTNER_PASSWORD", username, userpwd);
                    }
                }
            }
        }
        catch(Exception e) { }
        return balanceValue;
    }

    protected Object doInBackground(Object p[])
    {
        return GetBalance();
    }

    protected void onPostExecute(Object res)
    {
        String result = (String)res;
        try
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
            SharedPreferences.Editor editor = sharedPref.edit();
            // "noreg" records the account as unregistered and warns the user, then falls through
            // to the cached-balance fallback below.
            if(result.equals("noreg"))
            {
                editor.putString("accregistered", "noreg");
                editor.commit();
                Toast.makeText(owner.getActivity(), R.string.acct_regerror, Toast.LENGTH_LONG).show();
            } else
            {
                if(!result.equals("??.??")) {
                    try {
                        // The raw value and the time in seconds are committed before formatting,
                        // so "12340" is stored as is and shown as "12.34". String.format uses the
                        // default locale, so the decimal mark may be a comma.
                        long timeInMilisec = System.currentTimeMillis();
                        long timeInSeconds = timeInMilisec / 1000L;
                        editor.putString("lastbal", result);
                        editor.putString("accregistered", "reg");
                        editor.putLong("lastupdatebal", timeInSeconds);
                        editor.commit();
                        result = String.format("%.2f", new Object[] {
                            Float.valueOf(Float.valueOf(result).floatValue() / 1000F)
                        });
                    } catch(Exception e) { }
                }
            }
            // With no fresh value the last stored balance is shown; if none was ever stored,
            // "??.??" or "noreg" itself reaches the button.
            if(result.equals("??.??") || result.equals("noreg"))
            {
                String lastbal = sharedPref.getString("lastbal", "");
                if(!lastbal.equals(""))
                {
                    AppLog.debug("DialerFragment", "last bal");
                    result = String.format("%.2f", Float.valueOf(Float.valueOf(lastbal).floatValue() / 1000F));
                }
            }
            owner.walletButton.setText((new StringBuilder()).append("$").append(result).append("\n").append(" USD").toString());
        }
        catch(Exception e) { }
    }

    BalanceTask(DialpadState owner)
    {
        this.owner = owner;
    }
}
