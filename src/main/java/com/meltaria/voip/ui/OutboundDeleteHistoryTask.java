package com.meltaria.voip.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.PasswordHasher;

/**
 * Outbound twin of InboundDeleteHistoryTask: clears local state off the UI thread, asks the server
 * to delete the history, then reopens SipHome.
 */
final class OutboundDeleteHistoryTask extends AsyncTask {
   final OutboundDeleteConfirmListener owner;

   OutboundDeleteHistoryTask(OutboundDeleteConfirmListener confirmListener) {
      owner = confirmListener;
   }

   /**
    * Returns true only when the server answers HTTP 200 with JSON code "0".
    */
   private Boolean deleteHistoryRemotely() {
      boolean success = false;
      try {
         DatabaseSync dbSync = new DatabaseSync(owner.owner.getActivity());
         long now = System.currentTimeMillis()/1000L;

         SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(owner.owner.getActivity());
         String username = sPrefs.getString("username", "");
         String userpass = PasswordHasher.hashPassword(sPrefs.getString("password", ""));

         SharedPreferences.Editor edit = sPrefs.edit();
         edit.remove("lastdialed");
         edit.commit();
         dbSync.deleteOldCalls(now);

         String dPath = "https://api.voipservice.example";
         dPath += "/deleteHistory?pName=" + "PARTNER_NAME" + "&pPwd=" + "PARTNER_PASSWORD" + "&username=";
         dPath += username;
         dPath += "&userpwd="+userpass;

         HttpResponse connection = new DefaultHttpClient().execute(new HttpGet(dPath));
         if (connection.getStatusLine().getStatusCode() == 200) {
            InputStream fieldsStream = connection.getEntity().getContent();
            String[] ans = JsonParser.parseFields(fieldsStream, new String[] { "code" });
            success = ans[0].equals("0");
         }

         Intent refreshIntent = new Intent(owner.owner.getActivity(), SipHome.class);
         owner.owner.startActivity(refreshIntent);
      } catch (Exception e) { }
      return success;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return deleteHistoryRemotely();
   }
}
