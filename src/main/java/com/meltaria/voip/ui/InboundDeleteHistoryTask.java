/*
 * Deletes call history in the background. It forgets the last dialed number, removes locally
 * stored calls up to the current time, sends a delete request carrying the stored account
 * credentials and reads the server's result code. It then starts SipHome.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;

/**
 * Runs the history delete off the UI thread: clears local state, then asks the server to delete.
 * Both history lists (inbound and outbound) use it.
 */
final class InboundDeleteHistoryTask extends AsyncTask {
   /**
    * Typed as the support Fragment so that either history fragment can be passed in.
    */
   final Fragment owner;

   InboundDeleteHistoryTask( Fragment historyFragment) {
      owner = historyFragment;
   }

   /**
    * Returns true only when the server answers HTTP 200 with a code field equal to "0". Any
    * exception returns false and skips starting SipHome.
    */
   private Boolean deleteHistoryRemotely() {
      boolean success = false;
      try {
         DatabaseSync dbSync = new DatabaseSync(owner.getActivity());
         
         // Current epoch time in seconds: 1700000123456 ms becomes 1700000123.
         long now = System.currentTimeMillis()/1000L;
         
         SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
         String username = sPrefs.getString("username", "");
         // The stored password is hashed before it is put in the request.
         String userpass = PasswordHasher.hashPassword(sPrefs.getString("password", ""));
         
         SharedPreferences.Editor edit = sPrefs.edit();
         edit.remove("lastdialed");
         // commit() writes synchronously; this method runs on the task's background thread.
         edit.commit();
         dbSync.deleteOldCalls(now);
         
         String dPath = "https://api.voipservice.example";
         dPath += "/deleteHistory?pName=" + "PARTNER_NAME" + "&pPwd=" + "PARTNER_PASSWORD" + "&username=";
         dPath += username;
         dPath += "&userpwd="+userpass;
         
         DefaultHttpClient httpClient = new DefaultHttpClient();
         HttpGet httpGet = new HttpGet(dPath);
         HttpResponse connection = httpClient.execute(httpGet);

         // Any other status leaves success false but still reaches the activity start below.
         if (connection.getStatusLine().getStatusCode() == 200) {
            InputStream fieldsStream = connection.getEntity().getContent();
            JsonParser jp = new JsonParser();
            String[] fields = { "code" };
            String[] ans = jp.parseFields(fieldsStream, fields);
            String code = ans[0];
            success =  code.equals("0") ? true : false;
         }
         
         // Started whenever no exception occurred, whatever the server answered.
         Intent refreshIntent = new Intent(owner.getActivity(), SipHome.class);
         owner.startActivity(refreshIntent);
         
      }  catch (Exception e) { }
      return success;
    }

   @Override
   protected final Object doInBackground(Object[] params) {
      // The params are not read; callers pass an empty array.
      return deleteHistoryRemotely(); 
   }
}
