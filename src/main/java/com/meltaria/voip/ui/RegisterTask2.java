/*
 * Sends a new account's details to the register endpoint in the background and handles the reply
 * on the UI thread. doRegister reads the form values from the owner's Register, which must be set
 * before the task starts. It adds device details from preferences and system services, then
 * returns the reply's code field or a local failure code. onPostExecute closes the progress dialog
 * and restores registerButton unless registration succeeded. On code "0" it saves the account and
 * opens SipHome, and other codes become toasts.
 */
package com.meltaria.voip.ui;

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
import com.meltaria.voip.toolbox.DeviceIdentity;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.CredentialsSaver;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.utils.AppLog;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class RegisterTask2 extends AsyncTask {
    final RegisterClickListener2 owner;

    RegisterTask2(RegisterClickListener2 owner) {
        super();
        this.owner = owner;
        return;
    }

    /**
     * Returns the server's code, or "-4" for a non-200 status or an unparsable body. It returns
     * "1100" when the parsed array is empty and "9000" for any other exception, such as a network
     * failure.
     */
    private String doRegister() {
        // scratch array, never read
        int[] counters = new int[2];
        for (int i = 0; i < 2; i++) {
            counters[i] = 0;
        }
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner.register.context);
            // When the satellite preference is unset, a fixed host is used.
            String satellite = prefs.getString("tribapp_satellite", "yul.voipservice.example");
            String osVersion = Build.VERSION.RELEASE;
            // Keeps the first two characters of the locale string, so "de_AT" gives "de". A locale
            // string shorter than two characters throws, and the result is "9000".
            String language = Locale.getDefault().toString().substring(0, 2);
            String phoneNumber;
            try {
                // If the lookup throws or returns null, phoneNumber ends as an empty string and is
                // left out of the query.
                phoneNumber = ((TelephonyManager) this.owner.register.context.getSystemService("phone")).getLine1Number();
            }
            catch(Exception e) {
                AppLog.debug(Register.logTag, "cant extract pn");
                phoneNumber = "";
            }

            if(phoneNumber == null) {
                phoneNumber = "";
            }
            else {
                // drop the leading "+" of the number
                if((phoneNumber != null) && ((!phoneNumber.equals(""))) && (phoneNumber.substring(0, 1).equals("+"))) {
                    // For example, "+4912345" becomes "4912345". The emptiness check keeps
                    // substring(0, 1) from running on an empty string.
                    phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                }
            }

            // "0" is sent as the version when the package cannot be found.
            String versionName = "0";
            try {
                PackageManager packageManager = this.owner.register.context.getPackageManager();
                String packageName = this.owner.register.context.getPackageName();
                versionName = packageManager.getPackageInfo(packageName, 0).versionName;
            }
            catch(PackageManager.NameNotFoundException e) {
                AppLog.error(Register.logTag, "Pkg n not found");
            }

            // A stored deviceid is preferred, and DeviceIdentity supplies one only when it is
            // empty. This method does not save that value back.
            String deviceId = prefs.getString("deviceid", "");
            if(deviceId.equals("")) {
                AppLog.debug(Register.logTag, "was unable to get dev id from sp");
                deviceId = new DeviceIdentity().getClientId(this.owner.register.context);
            }

            // The address stays empty when Wi-Fi info throws, is null or matches one of the two
            // fixed values below. Empty means newDeviceId is not sent.
            String macAddress = "";
            try {
                macAddress = ((WifiManager) this.owner.register.context.getSystemService("wifi")).getConnectionInfo().getMacAddress();
                if(macAddress == null) {
                    macAddress = "";
                }
                else {
                    if((macAddress.equals("02:00:00:00:00:00")) || (macAddress.equals("02.00.00.00.00.00"))) {
                        macAddress = "";
                    }
                    else {
                        // For example, "0a:1b:2c:3d:4e:5f" becomes "21_0AX1BX2CX3DX4EX5F". The
                        // colons are replaced before upper-casing, so the X separators stay upper
                        // case.
                        macAddress = macAddress.replaceAll(":", "X");
                        StringBuilder builder = new StringBuilder("21").append("_");
                        macAddress = builder.append(macAddress.toUpperCase()).toString();
                    }
                }
            }
            catch(Exception e) {
                AppLog.debug(Register.logTag, "prob dev");
            }

            // The password is sent as PasswordHasher's output in upper case. Username, OS version
            // and satellite are appended as they are, and only the email below goes through
            // URLEncoder.
            String url = "https://api.voipservice.example" + "/register?pName=" + "YOUR_PARTNER_NAME"
                    + "&pPwd=" + "YOUR_PARTNER_PASSWORD"
                    + "&username=" + this.owner.register.loginText
                    + "&userpwd=" + PasswordHasher.hashPassword(this.owner.register.passwordText).toUpperCase()
                    + "&deviceId=" + deviceId
                    + "&device=ANDROID&deviceVersion=" + osVersion
                    + "&protocol=SIP&language=" + language
                    + "&version=" + versionName
                    + "&satellite=" + satellite
                    + "&userCountry=" + this.owner.register.countryIso;
            if(!phoneNumber.equals("")) {
                url = url + "&phoneNumber=" + phoneNumber;
            }

            // An empty email is still sent as an empty email parameter, while a non-empty one is
            // URL-encoded.
            String email = this.owner.register.emailText;
            if(!this.owner.register.emailText.equals("")) {
                email = URLEncoder.encode(this.owner.register.emailText, "utf-8");
            }

            url = url + "&email=" + email;
            if(!macAddress.equals("")) {
                url = url + "&newDeviceId=" + macAddress;
            }

            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
            // Any status other than 200 gives "-4" before the body is read.
            if(response.getStatusLine().getStatusCode() != 200) {
                return "-4";
            }

            InputStream content = response.getEntity().getContent();
            // The array indexes follow this order. Index 3 is the deposit field, and it is cached
            // under lastbal below.
            String[] fields = new String[]{"code", "userkey", "message", "deposit"};
            String[] values = new JsonParser().parseFields(content, fields);
            // A null parse result counts as a bad reply, the same as a non-200 status.
            if(values == null) {
                return "-4";
            }

            String code;
            try {
                // This read throws only for an empty array, and that becomes "1100".
                code = values[0];
            }
            catch(Exception e) {
                AppLog.error(Register.logTag, "reg ko");
                return "1100";
            }

            try {
                SharedPreferences.Editor editor = prefs.edit();
                // Storing the deposit is best-effort. If index 3 is missing or the write throws,
                // the code is still returned.
                editor.putString("lastbal", values[3]);
                editor.commit();
            }
            catch(Exception e) {
            }

            return code;
        }
        catch(Exception e) {
            // Every other exception, including encoding and connection errors, becomes "9000",
            // which onPostExecute shows as nonet.
            return "9000";
        }
    }

    /**
     * Runs on the worker thread and ignores the execute parameters.
     */
    protected final Object doInBackground(Object[] params) {
        return this.doRegister();
    }

    protected final void onPostExecute(Object result) {
        // Runs on the UI thread. Exceptions from here on are caught and ignored, so the screen
        // stays as it was.
        String code = ((String) result);
        try {
            // Dismissed first, so the progress dialog closes whatever the result.
            owner.register.progressDialog.dismiss();
            // The button returns for any failure code so the user can try again, and stays hidden
            // on success.
            owner.registerButton.setVisibility(code.equals("0") ? View.INVISIBLE : View.VISIBLE);
            // On "0" the form values become the stored account, the buy counters restart from now,
            // and accregistered is set to "reg".
            if (code.equals("0")) {
                Date now = new Date();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner.register.context).edit();
                editor.putString("username", this.owner.register.loginText);
                editor.putString("password", this.owner.register.passwordText);
                editor.putString("email", this.owner.register.emailText);
                editor.putString("isoctry", this.owner.register.countryIso);
                editor.putBoolean("info_just_changed", true);
                editor.putString("dbvers", "1");
                editor.putLong("lastbuyms", now.getTime());
                editor.putInt("nbbuyattem", 0);
                // Removes the temporary form copies that FlagClickListener3 saves before the
                // country is chosen.
                editor.remove("usertmp");
                editor.remove("pswtmp");
                editor.remove("emailtmp");
                editor.putString("accregistered", "reg");
                editor.commit();
                // CredentialsSaver receives the credentials only after the preferences are
                // committed.
                new CredentialsSaver().saveCredentials(this.owner.register.loginText, this.owner.register.passwordText, this.owner.register.context);
                Intent intent = new Intent(this.owner.register.context, SipHome.class);
                // CLEAR_TOP brings back an existing SipHome and drops the activities above it.
                // Finishing Register keeps the back key from returning to the form.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.owner.register.startActivity(intent);
                this.owner.register.finish();
            }
            else {
                if (code.equals("7")) {
                    // Code "7" shows reg_nickunavail. The duration 1 equals Toast.LENGTH_LONG.
                    Toast.makeText(this.owner.register.context, R.string.reg_nickunavail, 1).show();
                }
                else {
                    if (code.equals("9000")) {
                        Toast.makeText(this.owner.register.context, R.string.nonet, 1).show();
                    }
                    else {
                        // All other codes, including "-4" and "1100", share the generic
                        // registration error.
                        Toast.makeText(this.owner.register.context, R.string.acct_regerror, 1).show();
                    }
                }
            }
        }
        catch(Exception e) {
        }
    }
}
