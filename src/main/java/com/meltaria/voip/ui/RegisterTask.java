/*
 * Registers an account with a remote web service off the UI thread and applies the outcome to
 * LoginPrepo. register gathers preferences, locale, phone number, app version, device id and Wi-Fi
 * MAC address. It builds one GET query carrying the nickname, the hashed password, the email and
 * the country, and reduces every outcome to a string code. onPostExecute closes the progress
 * dialog; on "0" it saves the account to preferences and CredentialsSaver and switches to SipHome,
 * and on any other code it shows a toast. All input comes from prepo through the
 * RegisterClickListener that created the task.
 */
package com.meltaria.voip.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.CredentialsSaver;
import com.meltaria.voip.toolbox.DeviceIdentity;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.utils.AppLog;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A raw AsyncTask: register runs on a worker thread in doInBackground, and its string code reaches
 * onPostExecute on the UI thread.
 */
final class RegisterTask extends AsyncTask {
    final RegisterClickListener outer;

    RegisterTask(RegisterClickListener registerclicklistener) {
        super();
        outer = registerclicklistener;
    }

    // registers the account at the web service and returns the result code
    private String register() {

        int[] values = new int[2];
        for (int i = 0; i < 2; i++) {
            values[i] = 0;
        }

        String satellite;
        String osVersion;
        String language;
        String deviceId;
        String phoneNumber;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.outer.prepo.context);
            // When the preference is absent, a fixed default satellite host is used.
            satellite = sp.getString("tribapp_satellite", "yul.service.example");
            osVersion = Build.VERSION.RELEASE;
            // Keeps the first two characters of the locale, so "fr_CA" becomes "fr".
            language = Locale.getDefault().toString().substring(0, 2);
            // get phone n
            try {
                TelephonyManager phoneMgr = (TelephonyManager) this.outer.prepo.context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // The result may be null; the checks below turn null, and any failure here, into
                // an empty string.
                phoneNumber = phoneMgr.getLine1Number();
            } catch (Exception e) {
                AppLog.debug(LoginPrepo.TAG, "cant extract pn");
                phoneNumber = "";
            }
            // A leading plus is dropped, so "+4412345" becomes "4412345". An empty number is left
            // alone, so substring(0, 1) never runs on it.
            if (phoneNumber == null) {
                phoneNumber = "";
            } else if ((phoneNumber != null)
                    && (!phoneNumber.equals(""))
                    && (phoneNumber.substring(0, 1).equals("+"))) {
                phoneNumber = phoneNumber.substring(1, phoneNumber.length());
            }

            String versionName;
            try {
                versionName = outer.prepo.context.getPackageManager()
                        .getPackageInfo(outer.prepo.context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException _ex) {
                AppLog.e(LoginPrepo.TAG, "Pkg n not found");
                versionName = "0";
            }
            // A device id stored in preferences is preferred; only when it is empty does
            // DeviceIdentity derive one from the context.
            deviceId = sp.getString("deviceid", "");
            if (deviceId.equals("")) {
                AppLog.debug(LoginPrepo.TAG, "was unable to get dev id from sp");
                new DeviceIdentity();
                deviceId = DeviceIdentity.getClientId(outer.prepo.context);
            }

            // get the mac address of the phone
            String newDeviceId = "";
            try {
                WifiManager wm = (WifiManager) outer.prepo.context.getSystemService(Context.WIFI_SERVICE);
                // get the mac address
                newDeviceId = wm.getConnectionInfo().getMacAddress();
                if (newDeviceId == null) {
                    newDeviceId = "";
                } else if (newDeviceId.equals("02:00:00:00:00:00")
                        || newDeviceId.equals("02.00.00.00.00.00")) {
                    newDeviceId = "";
                } else {
                    // replace :
                    newDeviceId = newDeviceId.replaceAll(":", "X");
                    // formatting: prefix is device type
                    newDeviceId = "21_" + newDeviceId.toUpperCase();
                }
            } catch (Exception e) {
                AppLog.debug(LoginPrepo.TAG, "prob dev");
            }

            // The password goes out only as the upper-cased PasswordHasher hash of pendingText.
            // phoneNumber and newDeviceId are appended only when non-empty, while the email
            // parameter is always present, possibly empty.
            String getAddress = "https://api.service.example" + "/initLogin?pName="
                    + "YOUR_PARTNER_NAME" + "&pPwd=" + "YOUR_PARTNER_PASSWORD" +
                    "&username=" + outer.prepo.nickName + "&userpwd=" +
                    PasswordHasher.hashPassword(outer.prepo.pendingText).toUpperCase()
                    + "&deviceId=" + deviceId
                    + "&device=ANDROID&deviceVersion=" + osVersion + "&protocol=SIP&language="
                    + language + "&version=" + versionName + "&satellite=" + satellite + "&userCountry=" +
                    outer.prepo.countryCode;
            if (!phoneNumber.equals("")) {
                getAddress = getAddress + "&phoneNumber=" + phoneNumber;
            }
            String tmpEmail = outer.prepo.pendingHint;
            if (!outer.prepo.pendingHint.equals("")) {
                // Only the email is URL-encoded here, so "@" becomes "%40". An empty hint yields
                // "&email=" with nothing after it.
                tmpEmail = URLEncoder.encode(outer.prepo.pendingHint, "utf-8");
            }
            getAddress = getAddress + "&email=" + tmpEmail;
            if (!newDeviceId.equals("")) {
                getAddress = getAddress + "&newDeviceId=" + newDeviceId;
            }
            HttpGet htmlGet = new HttpGet(getAddress);
            DefaultHttpClient Client = new DefaultHttpClient();
            // Network and parse failures throw into the outer catch, which makes register return
            // "9000".
            HttpResponse getResponse = Client.execute(htmlGet);
            int httpCode = getResponse.getStatusLine().getStatusCode();
            String instreambuffer = "";
            // Any status other than 200, or a null parse result, returns "-4".
            if (httpCode == 200) {
                InputStream instream = getResponse.getEntity().getContent();
                // parse the json response
                new JsonParser();
                String[] keys = {
                        "code", "userkey", "message", "balance"
                };
                // resp[0] is then read as the result code and resp[3] as the balance, following
                // the order of the keys.
                String[] resp = JsonParser.parseFields(instream, keys);
                if (resp != null) {
                    try {
                        // If reading the code throws, the result is reported as "1100".
                        instreambuffer = resp[0];
                    } catch (Exception e2) {
                        AppLog.e(LoginPrepo.TAG, "reg ko");
                        return "1100";
                    }
                    // keep the last balance
                    try {
                        // Storing the balance is best effort; a failure here does not change the
                        // returned code.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("lastbal", resp[3]);
                        editor.commit();
                    } catch (Exception e3) {
                    }
                } else {
                    return "-4";
                }
            } else {
                return "-4";
            }
            // The server's code string is returned unchanged; onPostExecute treats only "0" as
            // success.
            return instreambuffer;
        } catch (Exception e) {
        }
        // Reached only when an exception escapes the steps above.
        return "9000";
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        // This runs off the UI thread, which is why all view work waits for onPostExecute.
        return register();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        String message = (String) obj;
        try {
            // The dialog is dismissed before any branching, so the spinner closes whatever the
            // result.
            outer.prepo.progressDialog.dismiss();
            // The button stays hidden on success because LoginPrepo is finished below. For any
            // other code it returns so the user can retry.
            outer.butNext.setVisibility(message.equals("0") ? View.INVISIBLE : View.VISIBLE);
            // if success registration
            if (message.equals("0")) {
                Date currentDate = new Date();
                SharedPreferences sharedPref = PreferenceManager
                        .getDefaultSharedPreferences(outer.prepo.context);
                SharedPreferences.Editor editor = sharedPref.edit();
                // The entered values move to the permanent keys, and the temporary keys written by
                // FlagClickListener are removed in the same commit.
                editor.putString("username", outer.prepo.nickName);
                editor.putString("password", outer.prepo.pendingText);
                editor.putString("email", outer.prepo.pendingHint);
                editor.putString("isoctry", outer.prepo.countryCode);
                // flag that the account info just changed
                editor.putBoolean("info_just_changed", true);
                editor.putString("dbvers", "1");
                // lastbuyms is set to the current time in milliseconds and nbbuyattem is reset to
                // zero.
                editor.putLong("lastbuyms", currentDate.getTime());
                editor.putInt("nbbuyattem", 0);
                editor.remove("usertmp");
                editor.remove("pswtmp");
                editor.remove("emailtmp");
                editor.putString("accregistered", "reg");
                editor.commit();
                // The credentials are passed to CredentialsSaver only after the preferences
                // commit.
                CredentialsSaver credSaver = new CredentialsSaver();
                // keep the credentials
                credSaver.saveCredentials(outer.prepo.nickName, outer.prepo.pendingText,
                        outer.prepo.context);
                Intent smsConfirmation = new Intent(outer.prepo.context, SipHome.class);
                // CLEAR_TOP removes any activities above an existing SipHome in the task before it
                // is shown.
                smsConfirmation.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                outer.prepo.startActivity(smsConfirmation);
                outer.prepo.finish();
            }
            // else
            else {
                // set error message
                if (message.equals("7")) {
                    Toast.makeText(outer.prepo.context, R.string.reg_nickunavail,
                            Toast.LENGTH_LONG).show();
                } else if (message.equals("9000")) {
                    Toast.makeText(outer.prepo.context, R.string.nonet, Toast.LENGTH_LONG)
                            .show();
                } else {
                    // set account as not registered
                    if (message.equals("22")) {
                        SharedPreferences sharedPref = PreferenceManager
                                .getDefaultSharedPreferences(outer.prepo.context);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("accregistered", "noreg");
                        editor.commit();
                    }
                    Toast.makeText(outer.prepo.context, R.string.acct_regerror,
                            Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception _ex) {
            // Any exception during result handling is only logged.
            AppLog.e(LoginPrepo.TAG, "reg post handling failed: " + _ex);
        }
    }
}
