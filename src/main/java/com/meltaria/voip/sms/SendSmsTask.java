/*
 * Sends one SMS through the provider's web API in the background and records it locally if the
 * send succeeds. The arguments are the contact number, the message text and an already-encoded
 * contact name. sendSms adds the user's country ISO ("isoctry") and the contact's country ISO
 * ("ctcisoctry", saved by ContactItemClickListener) to an authenticated GET request. It reads
 * "code" and "didNumber" from the JSON reply. On code "0" it stores the didNumber on the contact
 * row and inserts the message into the messages provider. onPostExecute then clears the input
 * field and reloads the messages, or shows an error toast.
 */
package com.meltaria.voip.sms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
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

final class SendSmsTask extends AsyncTask {

    final SMSChat chat;

    SendSmsTask(SMSChat sMSChat) {
        super();
        chat = sMSChat;
    }

    /**
     * Returns "0" only when the server answers 200 with code "0"; every other outcome, including
     * an exception, returns "".
     */
    private String sendSms(String... strings) {
        String result = "";
        try {
            // Numbers of seven characters or fewer are never sent. For example, "5551234" returns
            // "" without any request, and the user sees the error toast.
            if (strings[0].length() > 7) {
                chat.dbHelper = new DatabaseSync(chat);
                String[] fields = null;
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(chat);
                String username = preferences.getString("username", "");
                String password = preferences.getString("password", "");
                String hashedPass = PasswordHasher.hashPassword(password);
                String userCountryIso = preferences.getString("isoctry", "");
                String contactCountryIso = preferences.getString("ctcisoctry", "");
                // The username, number and message body are URL-encoded as UTF-8; the country
                // codes are appended as they are.
                String request = (new StringBuilder("https://api.voip-provider.example"))
                        .append("/sendSMS?pName=").append("YOUR_PARTNER_NAME").append("&pPwd=")
                        .append("YOUR_PARTNER_PASSWORD").append("&username=")
                        .append(URLEncoder.encode(username, "utf-8"))
                        .append("&userpwd=").append(hashedPass).append("&userCountryIso=")
                        .append(userCountryIso).append("&contactNumber=")
                        .append(URLEncoder.encode(strings[0], "utf-8"))
                        .append("&contactCountryIso=").append(contactCountryIso).append("&message=")
                        .append(URLEncoder.encode(strings[1], "utf-8")).toString();
                // strings[2] is the contact name, already URL-encoded by SMSChat; an empty string
                // leaves contactName out of the query.
                if (!strings[2].equals("")) {
                    request = new StringBuilder(request).append("&contactName=")
                            .append(strings[2]).toString();
                }
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(request);
                HttpResponse response = httpclient.execute(httpget);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    InputStream instream = entity.getContent();
                    // fields[1] is used below as the didNo value for the contact.
                    fields = JsonParser.parseFields(instream, new String[] {
                            "code", "didNumber"
                    });
                }
                if (fields != null && fields[0].equals("0")) {
                    result = "0";
                    Uri uri = Uri.parse(SMSChat.contactsUri);
                    ContentResolver resolver = chat.getContentResolver();
                    String[] contactColumns = new String[] {
                            "didNo"
                    };
                    String[] contactValues = new String[] {
                            fields[1]
                    };
                    ContentValues contentvalues = DatabaseSync.toContentValues(contactColumns, contactValues);
                    // The contact row is matched on ctcNo equal to the sent number. If no row
                    // matches, nothing is updated, but the message is still inserted.
                    resolver.update(uri, contentvalues, "ctcNo =?", new String[] {
                            strings[0]
                    });
                    Uri messagesUri = Uri.parse(SMSChat.messagesUri);
                    String[] messageColumns = new String[] {
                            "ctcNo", "msgDate", "message"
                    };
                    String[] messageValues = new String[] {
                            strings[0], Long.toString(System.currentTimeMillis() / 1000L),
                            strings[1]
                    };
                    contentvalues = DatabaseSync.toContentValues(messageColumns, messageValues);
                    resolver.insert(messagesUri, contentvalues);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The cast holds because callers pass a String[] to execute, and that array arrives here
        // as params.
        return sendSms((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object object) {
        String result = (String) object;
        try {
            if (result.equals("0")) {
                // inputField is static on SMSChat; it is cleared only after a confirmed send, so a
                // failed message stays in the field for another try.
                SMSChat.inputField.setText("");
                chat.loadMessages();
            } else {
                Toast.makeText(chat, R.string.chat_error, Toast.LENGTH_LONG)
                        .show();
            }
        } catch (Exception e) {

        }
    }
}
