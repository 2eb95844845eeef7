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

/**
 * Sends one SMS through the server and records it locally; result "0" means sent and stored, ""
 * means not sent.
 */
final class SendSmsTask extends AsyncTask {

    final SMSChat chat;

    SendSmsTask(SMSChat sMSChat) {
        super();
        chat = sMSChat;
    }

    private String sendSms(String... strings) {
        String string = "";
        try {
            // Numbers of seven characters or fewer are not sent at all and yield "", which shows
            // the error toast.
            if (strings[0].length() > 7) {
                chat.dbHelper = new DatabaseSync(chat);
                String[] strings_0_ = null;
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(chat);
                String string_1_ = preferences.getString("username", "");
                String string_2_ = preferences.getString("password", "");
                String string_3_ = PasswordHasher.hashPassword(string_2_);
                String string_4_ = preferences.getString("isoctry", "");
                String string_5_ = preferences.getString("ctcisoctry", "");
                // The username, number and message body are URL-encoded as UTF-8; the country
                // codes are appended as they are.
                String string_6_ = (new StringBuilder(String.valueOf("https://api.voip-provider.example")))
                        .append("/sendSMS?pName=").append("YOUR_PARTNER_NAME").append("&pPwd=")
                        .append("YOUR_PARTNER_PASSWORD").append("&username=")
                        .append(URLEncoder.encode(string_1_, "utf-8"))
                        .append("&userpwd=").append(string_3_).append("&userCountryIso=")
                        .append(string_4_).append("&contactNumber=")
                        .append(URLEncoder.encode(strings[0], "utf-8"))
                        .append("&contactCountryIso=").append(string_5_).append("&message=")
                        .append(URLEncoder.encode(strings[1], "utf-8")).toString();
                // strings[2] is the contact name, already URL-encoded by SMSChat; an empty string
                // leaves contactName out of the query.
                if (!strings[2].equals("")) {
                    string_6_ = new StringBuilder(String.valueOf(string_6_)).append("&contactName=")
                            .append(strings[2]).toString();
                }
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(string_6_);
                HttpResponse response = httpclient.execute(httpget);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    InputStream instream = entity.getContent();
                    JsonParser parser = new JsonParser();
                    // The parsed fields come back in request order: [0] code, [1] didNumber.
                    strings_0_ = JsonParser.parseFields(instream, new String[] {
                            "code", "didNumber"
                    });
                }
                // On success the contact row gets the didNumber the server returned, then the
                // message is inserted.
                if (strings_0_ != null && strings_0_[0].equals("0")) {
                    string = "0";
                    Uri uri = Uri.parse(SMSChat.contactsUri);
                    ContentResolver resolver = chat.getContentResolver();
                    String[] strings_7_ = new String[] {
                            "didNo"
                    };
                    String[] strings_8_ = new String[] {
                            strings_0_[1]
                    };
                    DatabaseSync databasesync = chat.dbHelper;
                    ContentValues contentvalues = DatabaseSync.toContentValues(strings_7_, strings_8_);
                    resolver.update(uri, contentvalues, "ctcNo =?", new String[] {
                            strings[0]
                    });
                    Uri uri_9_ = Uri.parse(SMSChat.messagesUri);
                    ContentResolver resolver_10_ = chat.getContentResolver();
                    String[] strings_11_ = new String[] {
                            "ctcNo", "msgDate", "message"
                    };
                    String[] strings_12_ = new String[] {
                            strings[0], Long.toString(System.currentTimeMillis() / 1000L),
                            strings[1]
                    };
                    databasesync = chat.dbHelper;
                    contentvalues = DatabaseSync.toContentValues(strings_11_, strings_12_);
                    resolver_10_.insert(uri_9_, contentvalues);
                }
            }
        } catch (Exception e) {
        }
        return string;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // params must be a String[] of number, message and name, in that order.
        return sendSms((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object object) {
        String string = (String) object;
        try {
            // The input box is cleared only on success, so a failed send keeps the typed text.
            if (string.equals("0")) {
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
