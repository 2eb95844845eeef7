/*
 * Clears call history on a background thread and returns whether the remote delete succeeded. It
 * drops the lastdialed preference and calls DatabaseSync.deleteOldCalls with the current time. It
 * then sends a deleteHistory request to the remote API. Username and password come from default
 * shared preferences, and the password is hashed before it enters the query string.
 */
package com.meltaria.voip.ui.calllog;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DeleteHistoryTask extends AsyncTask<String, Void, Boolean> {
    final ConfirmDeleteClickListener listener;
    
    DeleteHistoryTask(ConfirmDeleteClickListener paramConfirmDeleteClickListener) {this.listener = paramConfirmDeleteClickListener;}
    
    private Boolean requestDeleteHistory() {
        boolean s = false;
        try
        {
            DatabaseSync paramDatabaseSync = new DatabaseSync(this.listener.fragment.getActivity());
            // Current time in whole seconds, e.g. 1700500 ms becomes 1700.
            long l = System.currentTimeMillis() / 1000L;
            SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.listener.fragment.getActivity());
            String str1 = localSharedPreferences.getString("username", "");
            String hasedPasword = PasswordHasher.hashPassword(localSharedPreferences.getString("password", ""));
            android.content.SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            localEditor.remove("lastdialed");
            // commit writes synchronously, which is acceptable because this method runs inside
            // doInBackground.
            localEditor.commit();
            paramDatabaseSync.deleteOldCalls(l);
            String away_api_url = "https://api.voipservice.example";
            String s2 = away_api_url + "/deleteHistory?pName=" + "YOUR_PARTNER_NAME" + "&pPwd=" + "YOUR_PARTNER_PASSWORD";
            // Both user values are URL-encoded as UTF-8, so characters such as & or = cannot split
            // the query.
            s2 = s2 + "&username=" + URLEncoder.encode(str1, "UTF-8") + "&userpwd=" + URLEncoder.encode(hasedPasword, "UTF-8");
            HttpResponse s1 = new DefaultHttpClient().execute(new HttpGet(s2));
            // Any status other than 200 leaves s false.
            if (s1.getStatusLine().getStatusCode() != 200) {
            }
            else {
                InputStream content = s1.getEntity().getContent();
                new JsonParser();
                String[] arrayOfString = { "code" };
                // Succeeds only when the parsed code field is the string 0.
                boolean bool = JsonParser.parseFields(content, arrayOfString)[0].equals("0");
                s = bool;
            }
        } catch (Exception e) {
        }
        // Every exception lands in the empty catch with s still false, so any failure is returned
        // as FALSE instead of thrown.
        return Boolean.valueOf(s);
    }
    
    @Override
    protected final Boolean doInBackground(String... params) {
        return this.requestDeleteHistory();
    }
}
