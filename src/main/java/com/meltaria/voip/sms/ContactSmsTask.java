/*
 * Runs one contact action against the provider's web API in the background and reports the outcome
 * to the chat screen as a short string code. The caller passes the contact number first and the
 * API action name second; "deleteContactSMS" is the only action given its own codes.
 * requestContactAction builds an authenticated GET request from the stored username and hashed
 * password and reads the "code" field of the JSON reply. When a delete succeeds it also removes
 * the number's local data through DatabaseSync. onPostExecute uses the code to pick which progress
 * dialog to close and whether to return to SMSContactList or show an error.
 */
package com.meltaria.voip.sms;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class ContactSmsTask extends AsyncTask {

    final SMSChat chat;

    ContactSmsTask(SMSChat sMSChat) {
        super();
        chat = sMSChat;
    }

    /**
     * Codes are "9" for failure, "99" for a failed delete, "0" for success and "00" for a
     * successful delete. The failure code is set first, so an exception, a non-200 status or a
     * non-zero server code all leave it unchanged. For example, {"5551234", "deleteContactSMS"}
     * with a server code of "0" returns "00".
     */
    private String requestContactAction(String... strings) {
        String code = "9";
        if (strings[1].equals("deleteContactSMS")) {
            code = "99";
        }
        String[] fields = null;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(chat);
            String username = preferences.getString("username", "");
            String password = preferences.getString("password", "");
            String hashedPass = PasswordHasher.hashPassword(password);
            // The action name goes into the path as given. The username, the hashed password and
            // the contact number are URL-encoded as UTF-8.
            String request = (new StringBuilder("https://api.voip-provider.example"))
                    .append("/").append(strings[1]).append("?pName=").append("YOUR_PARTNER_NAME")
                    .append("&pPwd=").append("YOUR_PARTNER_PASSWORD").append("&username=")
                    .append(URLEncoder.encode(username, "UTF-8")).append("&userpwd=")
                    .append(URLEncoder.encode(hashedPass, "UTF-8"))
                    .append("&contactNumber=").append(URLEncoder.encode(strings[0], "UTF-8")).toString();
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(request);
            HttpResponse response = httpclient.execute(httpget);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Any status other than 200 leaves fields null, so the failure code is returned.
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                InputStream instream = entity.getContent();
                fields = JsonParser.parseFields(instream, new String[] {
                        "code"
                });
            }
            if (fields != null && fields[0].equals("0")) {
                code = "0";
                if (strings[1].equals("deleteContactSMS")) {
                    code = "00";
                    // The local delete runs only after the server has confirmed with code "0". The
                    // code is already "00" at this point, so an exception in these two calls still
                    // returns success.
                    chat.dbHelper = new DatabaseSync(chat);
                    chat.dbHelper.deleteSmsByNumber(strings[0]);
                }
            }
        } catch (Exception e) {
        }
        return code;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The cast works because callers pass a String[] to execute, and Java hands that array
        // over as params itself.
        return requestContactAction((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object object) {
        String code = (String) object;
        try {
            // Which dialog is dismissed depends on the code: delete results close
            // sendProgressDialog, others close syncProgressDialog.
            if (code.equals("99") || code.equals("00")) {
                chat.sendProgressDialog.dismiss();
            } else if (code.equals("9") || code.equals("0")) {
                chat.syncProgressDialog.dismiss();
            }
            // Only "0" and "00" go back to the contact list; "9" and "99" show the chat_error
            // toast.
            if (code.equals("0") || code.equals("00")) {
                Intent intent = new Intent(chat, SMSContactList.class);
                // returning to the contact list drops activities above it
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                chat.startActivity(intent);
            } else {
                Toast.makeText(chat, R.string.chat_error, Toast.LENGTH_LONG)
                        .show();
            }
        } catch (Exception e) {

        }
    }
}
